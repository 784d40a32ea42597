/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.renvibex.mdb.preserve;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renvibex.mdb.preserve.permission.C2D_MESSAGE";
    }
}
