/*
 * Holds the custom permission name used for cloud-to-device messages.
 */
package teltenia.tvschedule;

/* Manifest permission constants. */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "teltenia.tvschedule.permission.C2D_MESSAGE";
  }
}
