/*
 * Collects three choices for a new document in a modal dialog. The caller shows it, then reads
 * isCancelled and the three getters, which match the usedProgramChange, allowChannels and
 * forceOnChannel arguments of DxSynth.
 */
package alveVio.ui;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Asks for the channel options of a new document.
 */
public class DxOptionsDialog {
  /**
   * Selected by default; the other two boxes start cleared.
   */
  private final JCheckBox programChange = new JCheckBox("Send a program change after the voices", true);
  private final JCheckBox channels = new JCheckBox("Allow other MIDI channels");
  private final JCheckBox forceOnChannel = new JCheckBox("Send on the document's channel");
  /**
   * Starts true, so closing the window by its frame counts as Cancel; only OK clears it.
   */
  private boolean cancelled = true;

  /**
   * Shows the dialog until OK or Cancel.
   */
  public void showDialog(Frame owner) {
    // Modal, so setVisible at the end blocks until OK or Cancel disposes the dialog, and the
    // getters are read afterwards.
    JDialog dialog = new JDialog(owner, "New Document", true);
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(programChange);
    panel.add(channels);
    panel.add(forceOnChannel);
    JPanel buttons = new JPanel();
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> {
      cancelled = false;
      dialog.dispose();
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> dialog.dispose());
    buttons.add(ok);
    buttons.add(cancel);
    panel.add(buttons);
    dialog.add(panel);
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public boolean isProgramChangeUsed() {
    return programChange.isSelected();
  }

  public boolean isChannelsAllowed() {
    return channels.isSelected();
  }

  public boolean isForceOnChannel() {
    return forceOnChannel.isSelected();
  }
}
