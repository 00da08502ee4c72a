/*
 * Checks that ListUtils.removeSameElement drops repeated values and keeps the order first seen, so
 * a, a, b, c becomes a, b, c.
 */
package com.pelvolio.ad.sdk.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ListUtilsTest {

    @Test
    public void removeSameElementKeepsOneOfEachValue() {
        assertEquals(Arrays.asList("a", "b", "c"), ListUtils.removeSameElement(new ArrayList<>(Arrays.asList("a", "a", "b", "c"))));
    }
}
