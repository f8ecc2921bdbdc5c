/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.quavavel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quavavel.permission.C2D_MESSAGE";
    }
}
