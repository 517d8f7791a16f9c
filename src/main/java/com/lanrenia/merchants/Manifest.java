/*
 * Holds the app's custom permission name as a string constant.
 */
package com.lanrenia.merchants;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.lanrenia.merchants.permission.JPUSH_MESSAGE";
    }
}
