/*
 * Throws NullPointerException with the caller's message when a reference is null.
 */
package com.ralsadex.wink.util;

public class Checks {

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
