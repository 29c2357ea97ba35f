/*
 * Puts a message dialog in front of its owner and lets any thread show, change and close it by
 * queueing each change on the Swing event thread.
 */
package common;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows what a background task is doing. It may be used from any thread.
 */
public class ProgressDialog extends JDialog {
  private final JLabel message;

  public ProgressDialog(Frame owner, String text) {
    super(owner, "Please wait");
    message = new JLabel(text);
    message.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 40, 20, 40));
    add(message);
    pack();
    setLocationRelativeTo(owner);
    SwingUtilities.invokeLater(() -> super.setVisible(true));
  }

  public void setMessage(String text) {
    SwingUtilities.invokeLater(() -> message.setText(text));
  }

  @Override
  public void setVisible(boolean visible) {
    // Changes run on the event thread in call order, so a close right after construction still
    // comes after the queued show. Hiding also disposes the dialog.
    SwingUtilities.invokeLater(() -> {
      super.setVisible(visible);
      if (!visible)
        dispose();
    });
  }
}
