package com.pelvolio.ad.sdk.core.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * 是否是空list
     *
     * @param list List
     * @return True for NULL, False for not NULL
     */
    public static boolean equalsNull(List<?> list) {
        // Null and empty are treated alike.
        return list == null || list.size() <= 0;
    }

    public static boolean equalsNull(SparseArray<?> sp) {
        return sp == null || sp.size() <= 0;
    }

    /**
     * Null or empty input returns null, and a single element returns the same list. Otherwise the
     * passed list itself is modified in place and returned.
     */
    public static ArrayList removeSameElement(ArrayList arrayList) {
        if (ListUtils.equalsNull(arrayList)) {
            return null;
        }

        int size = arrayList.size();

        if (size == 1) {
            return arrayList;
        }
        // Elements are compared from this snapshot, so removals from arrayList do not shift the
        // values being compared.
        ArrayList tmp = (ArrayList) arrayList.clone();
        size--;
        try {
            for (int i = 0; i < size; i++) {
                for (int j = i + 1; j < (size + 1); j++) {

                    if (arrayList.size() == 1) {
                        return arrayList;
                    }

                    if (tmp.get(i).equals(tmp.get(j))) {
                        // The first copy of the value goes, once for each element that has a
                        // later copy, so the last copy of every value stays.
                        arrayList.remove(tmp.get(i));
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return arrayList;
    }
}
