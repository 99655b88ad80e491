/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package au.com.quasavel.OnTapPassenger;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="au.com.quasavel.OnTapPassenger.permission.C2D_MESSAGE";
  }
}
