/*
 * Holds the package's C2D_MESSAGE permission name as a constant for code.
 */
package com.obvalor.casinodream;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.obvalor.casinodream.permission.C2D_MESSAGE";
    }
}
