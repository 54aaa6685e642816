package antistatic.spinnerwheel;

/**
 * Permission name constants; the strings carry the com.sysanor.max prefix, matching the app
 * package's own Manifest class.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.sysanor.max.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.sysanor.max.permission.MAPS_RECEIVE";
  }
}
