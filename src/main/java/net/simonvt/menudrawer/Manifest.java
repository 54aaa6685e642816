package net.simonvt.menudrawer;

public final class Manifest {
    /**
     * Permission names prefixed with the application package com.sysanor.max.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.sysanor.max.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.sysanor.max.permission.MAPS_RECEIVE";
    }
}
