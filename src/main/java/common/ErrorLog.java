package common;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

/**
 * Reports errors to the user and logs them.
 */
public class ErrorLog {
  /**
   * Shows the error in a dialog, or on stderr when there is no display.
   */
  public static void report(String title, Exception ex) {
    log(title, ex);
    if (!GraphicsEnvironment.isHeadless())
      JOptionPane.showMessageDialog(null, String.valueOf(ex.getMessage()), title, JOptionPane.ERROR_MESSAGE);
  }

  public static void log(String title, Exception ex) {
    System.err.println(title + ": " + ex);
  }
}
