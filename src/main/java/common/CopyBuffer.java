package common;

/**
 * The object last cut or copied and the document it came from, and the paste target in use.
 */
public class CopyBuffer {
  private static Object contents;
  private static Object origin;
  private static boolean cut;
  private static Object target;
  private static Object targetSource;

  /**
   * Keeps the object cut or copied from the origin document.
   */
  public static void copy(Object object, Object originSource, boolean isCut) {
    contents = object;
    origin = originSource;
    cut = isCut;
  }

  /**
   * Names the target of the paste under way and its document.
   */
  public static void lock(Object pasteTarget, Object pasteSource) {
    target = pasteTarget;
    targetSource = pasteSource;
  }

  public static Object contents() {
    return contents;
  }

  public static boolean isCut() {
    return cut;
  }

  /**
   * A move can mix the order of a document's objects only within the document the object came
   * from, and not onto the object itself.
   */
  public static boolean mixAllowed() {
    return origin == targetSource && contents != target;
  }

  public static boolean isOrigin(Object source) {
    return source == origin;
  }
}
