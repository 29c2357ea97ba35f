package common;

/**
 * Which editing features the program allows: cut, copy and edit only when it is not locked.
 */
public class Features {
  private static boolean locked = false;

  static void setLocked(boolean isLocked) {
    locked = isLocked;
  }

  public static boolean isCopyAllowed() {
    return !locked;
  }

  public static boolean isCutAllowed() {
    return !locked;
  }

  public static boolean isEditAllowed() {
    return !locked;
  }
}
