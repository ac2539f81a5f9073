/*
 * Holds a custom permission name as a constant, shaped like Android's generated Manifest class.
 */
package com.dorrara.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvalor.casinodream.permission.C2D_MESSAGE";
    }
}
