/*
 * Holds the permission name string for this app's C2D_MESSAGE permission.
 */
package com.syrivik.sotaysuckhoe;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.syrivik.sotaysuckhoe.permission.C2D_MESSAGE";
  }
}
