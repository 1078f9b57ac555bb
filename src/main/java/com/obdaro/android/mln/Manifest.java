/*
 * Holds one custom permission name as a constant for code to reference.
 */
package com.obdaro.android.mln;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.obdaro.id3035.permission.C2D_MESSAGE";
  }
}
