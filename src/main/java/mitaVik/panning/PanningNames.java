package mitaVik.panning;

/**
 * Names of the SY bank files the conversions write.
 */
public class PanningNames {
  /**
   * The path without the extension of its file name.
   */
  public static String stripExtension(String path) {
    int dot = path.lastIndexOf('.');
    return dot > path.lastIndexOf(java.io.File.separatorChar) ? path.substring(0, dot) : path;
  }

  /**
   * The ending of the part file of the given number, with its extension.
   */
  public static String partSuffix(int part) {
    return String.format("_%d.J01", part);
  }
}
