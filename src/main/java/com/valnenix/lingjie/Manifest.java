/*
 * Exposes one constant: the full name of the app's push-message permission.
 */
package com.valnenix.lingjie;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.valnenix.lingjie.permission.JPUSH_MESSAGE";
    }
}
