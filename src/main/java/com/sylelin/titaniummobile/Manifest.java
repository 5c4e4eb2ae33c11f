/*
 * Declares one permission name as a compile-time string constant.
 */
package com.sylelin.titaniummobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norbain.viperremote.permission.C2D_MESSAGE";
    }
}
