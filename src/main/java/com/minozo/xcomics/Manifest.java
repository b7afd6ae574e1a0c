/*
 * Holds this package's C2D_MESSAGE permission name.
 */
package com.minozo.xcomics;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.minozo.xcomics.permission.C2D_MESSAGE";
  }
}
