package common;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.SwingUtilities;

/**
 * Work done away from the event thread: runTask runs in the background, then finishTask runs on
 * the event thread. The owner shows the wait cursor meanwhile.
 */
public abstract class BackgroundTask {
  private final Component owner;

  protected BackgroundTask(Component owner) {
    this.owner = owner;
  }

  public abstract void runTask();

  public abstract void finishTask();

  public void start() {
    owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    new Thread(() -> {
      try {
        runTask();
      } catch (RuntimeException e) {
        ErrorLog.report("Application Error", e);
      }
      SwingUtilities.invokeLater(() -> {
        finishTask();
        owner.setCursor(Cursor.getDefaultCursor());
      });
    }).start();
  }
}
