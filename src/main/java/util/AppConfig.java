package util;

import java.io.File;

/**
 * Where the programs keep their preferences: a folder in the user's home directory.
 */
public class AppConfig {
  public static File getDirectory() {
    return new File(System.getProperty("user.home"), ".yamaha-librarian");
  }

  /**
   * Makes the settings folder if it is missing.
   */
  public static void init() {
    getDirectory().mkdirs();
  }
}
