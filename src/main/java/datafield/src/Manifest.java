/*
 * Permission name constants under the app's package, held as plain strings.
 */
package datafield.src;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="datafield.src.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="datafield.src.permission.MAPS_RECEIVE";
  }
}
