/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.mivivan.DrAgon.Awake;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.mivivan.DrAgon.Awake.permission.C2D_MESSAGE";
    }
}
