/*
 * Holds the app's GCM message permission name as a constant.
 */
package com.seldefen.eview;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.seldefen.eview.permission.C2D_MESSAGE";

    }
}
