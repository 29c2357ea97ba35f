/*
 * Modal dialog that edits static settings in SynthSettings. Each FLAGS row pairs a field name with
 * its box label; reflection reads the field into a checkbox when the dialog opens and writes the
 * box back on OK. Two more boxes map onto appMode (1 when checked, else 0) and onto the model
 * string in currentSynth. Cancel or closing the window writes nothing.
 */
package alveVio.ui;

import common.ErrorLog;
import common.synth.SynthSettings;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The settings of both programs: one box for each of the SynthSettings flags, the application
 * mode and the SY model.
 */
public class DxSettingsFrame extends JDialog {
  /**
   * Each first entry must name a public boolean field of SynthSettings, since getField finds only
   * public fields and getBoolean needs a boolean; a wrong name throws and is logged.
   */
  private static final String FLAGS[][] = {
    {"autoLoad", "Send the editor synth at start"},
    {"maximiseWindows", "Maximise new windows"},
    {"iconifyWindows", "Iconify new windows"},
    {"considerDefaults", "Open windows at the default size"},
    {"setDefaults", "Make a resized window's size the default"},
    {"undoEnabled", "Keep transfers for undo"},
    {"showTipsOnStartup", "Show tips at start"},
    {"applyDefaults", "Give voices converted from DX7 files the default controls"}};

  public DxSettingsFrame(Frame owner) {
    super(owner, "Settings", true);
    JPanel panel = new JPanel(new GridLayout(0, 1));
    JCheckBox boxes[] = new JCheckBox[FLAGS.length];
    try {
      // A failing row ends the loop there, and the error is only logged, not shown.
      for (int i = 0; i < FLAGS.length; i++) {
        boxes[i] = new JCheckBox(FLAGS[i][1], SynthSettings.class.getField(FLAGS[i][0]).getBoolean(null));
        panel.add(boxes[i]);
      }
    } catch (ReflectiveOperationException e) {
      ErrorLog.log("Settings", e);
    }
    // Checked only when appMode is 1; any other value shows it cleared, and OK then writes 0.
    JCheckBox askOptions = new JCheckBox("Ask for the channel options of new documents", SynthSettings.appMode == 1);
    panel.add(askOptions);
    // Checked when the stored model name begins with SY99.
    JCheckBox sy99 = new JCheckBox("Work for the SY99 rather than the SY77", SynthSettings.currentSynth.startsWith("SY99"));
    panel.add(sy99);
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> {
      try {
        for (int i = 0; i < FLAGS.length; i++)
          SynthSettings.class.getField(FLAGS[i][0]).setBoolean(null, boxes[i].isSelected());
      } catch (ReflectiveOperationException ex) {
        ErrorLog.log("Settings", ex);
      }
      SynthSettings.appMode = askOptions.isSelected() ? 1 : 0;
      // The model is stored as one of two fixed strings, so any other earlier value is replaced on
      // OK.
      SynthSettings.currentSynth = sy99.isSelected() ? "SY99_SYNTHESIZER" : "SY77_SYNTHESIZER";
      dispose();
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> dispose());
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    panel.add(buttons);
    add(panel);
    pack();
    setLocationRelativeTo(owner);
  }
}
