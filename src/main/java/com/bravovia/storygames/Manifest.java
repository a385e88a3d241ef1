/*
 * Holds the app's package-scoped message permission name as a compile-time constant.
 */
package com.bravovia.storygames;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE =
        "com.bravovia.storygames.permission.C2D_MESSAGE";
  }
}
