/*
 * Builds a modal dialog of checkboxes, one per exportable kind, whose start state comes from what
 * a document holds, and then answers which kinds the user left ticked. The constructor fills the
 * boxes, show blocks until the dialog closes, and isCancelled and the getters are read afterwards;
 * each getter reads the box at a fixed index of LABELS.
 */
package mitaVik.dialogs;

import mitaVik.SyPatchSource;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Lets the user pick which kinds of item of a document to export; a kind the document does not
 * hold cannot be picked.
 */
public class ExportOptions {
  /**
   * A label's index is also its index in the held array and in the getters, so adding a kind means
   * changing all three together.
   */
  private static final String LABELS[] = {"Voices", "Multis", "Masters", "Pans", "Microtunings", "Waves", "Samples", "Sequencers", "MIDI Data Recordings"};
  private final JCheckBox boxes[] = new JCheckBox[LABELS.length];
  /**
   * Starts true, so closing the window counts as a cancel; only Export clears it.
   */
  private boolean cancelled = true;

  public ExportOptions(SyPatchSource patch) {
    // Masters come from the format, so an SY99 document always offers them.
    boolean held[] = {patch.hasVoices(), patch.hasMultis(), patch.hasMasters(), patch.hasPans(), patch.hasMicrotunings(), patch.hasWaves(), patch.hasSamples(), patch.hasSequencers(), patch.midiRecordings().hasContent()};
    for (int i = 0; i < LABELS.length; i++) {
      boxes[i] = new JCheckBox(LABELS[i], held[i]);
      // A kind the document lacks starts unticked and disabled, so its getter stays false.
      boxes[i].setEnabled(held[i]);
    }
  }

  /**
   * Shows the choice until Export or Cancel.
   */
  public void show(JFrame parent, String formatName) {
    JDialog dialog = new JDialog(parent, "Export " + formatName, true);
    JPanel panel = new JPanel(new GridLayout(0, 1));
    for (JCheckBox box : boxes)
      panel.add(box);
    JButton export = new JButton("Export");
    export.addActionListener(e -> {
      cancelled = false;
      dialog.dispose();
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> dialog.dispose());
    JPanel buttons = new JPanel();
    buttons.add(export);
    buttons.add(cancel);
    panel.add(buttons);
    dialog.add(panel);
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    // The dialog is modal: this call returns only after Export or Cancel disposes it, or after the
    // window is closed.
    dialog.setVisible(true);
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public boolean hasVoices() {
    return boxes[0].isSelected();
  }

  public boolean hasMultis() {
    return boxes[1].isSelected();
  }

  public boolean hasMasters() {
    return boxes[2].isSelected();
  }

  public boolean hasPans() {
    return boxes[3].isSelected();
  }

  public boolean hasMicrotunings() {
    return boxes[4].isSelected();
  }

  public boolean hasWaves() {
    return boxes[5].isSelected();
  }

  public boolean hasSamples() {
    return boxes[6].isSelected();
  }

  public boolean hasSequencers() {
    return boxes[7].isSelected();
  }

  public boolean hasMidiRecordings() {
    return boxes[8].isSelected();
  }
}
