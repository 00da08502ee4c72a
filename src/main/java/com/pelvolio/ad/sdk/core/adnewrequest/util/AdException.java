/*
 * Checked exception that carries one of the message constants below; getMessage returns the stored
 * text. The same constants also serve as messages for the IllegalArgumentException thrown by
 * AdParameters.
 */
package com.pelvolio.ad.sdk.core.adnewrequest.util;

public class AdException extends Exception {

    public static final String EXCEPTION_NOT_INIT = "Not init error !";

    public static final String EXCEPTION_CONTEXT_NULL = "Context is NULL !";

    public static final String EXCEPTION_ID_NULL = "ID is NULL !";

    public static final String EXCEPTION_VIEW_NULL = "ImageView IS NULL !";

    /**
     * Thrown by AdParameters when an image view's width or height is WRAP_CONTENT.
     */
    public static final String EXCEPTION_VIEW_VALUE_NO_LEGAL = "ImageView 必须为match_parent或指定大小 !";

    public static final String EXCEPTION_REPETITION = "Request id is repetition !";

    public static final String EXCEPTION_APP_ID_NULL = "App id is NULL!";

    /**
     * Kept here instead of being passed to the superclass, whose own message stays null, which is
     * why getMessage is overridden.
     */
    String message;

    @Override
    public String getMessage() {
        return message;
    }

    public AdException(String message) {
        this.message = message;
    }
}
