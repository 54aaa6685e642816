/*
 * Holds two permission name strings as constants, each prefixed with the app package name.
 */
package com.sysanor.max;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.sysanor.max.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.sysanor.max.permission.MAPS_RECEIVE";
  }
}
