/*
 * Modal preferences dialog with two tabs. It writes the library folder and the primary port's MIDI
 * output into the shared settings only when OK is pressed; Cancel or closing the window leaves
 * them as they were. The caller builds it, may pick a tab with selectTab, shows it, then reads
 * isCancelled.
 */
package alveVio.ui;

import common.synth.SynthSettings;
import common.synth.port.SynthPort;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The preferences: the library folder and the MIDI output of the primary port.
 */
public class DxPathDialog extends JDialog {
  private final JTabbedPane tabs = new JTabbedPane();
  /**
   * Starts from the stored library path; editing it changes nothing until OK.
   */
  private final JTextField libraryPath = new JTextField(SynthSettings.libraryPath, 30);
  /**
   * Device names are read once when the dialog is built, so outputs connected later are not
   * listed.
   */
  private final JComboBox<Object> device = new JComboBox<>(SynthPort.getDeviceNames());
  private boolean cancelled = true;

  public DxPathDialog(Frame owner) {
    super(owner, "Preferences", true);
    JPanel library = new JPanel();
    library.add(new JLabel("Library folder:"));
    library.add(libraryPath);
    JButton browse = new JButton("Browse...");
    browse.addActionListener(e -> {
      // Opens at the path typed so far and lets only folders be chosen.
      JFileChooser chooser = new JFileChooser(libraryPath.getText());
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        libraryPath.setText(chooser.getSelectedFile().getPath());
    });
    library.add(browse);
    tabs.addTab("Library", library);
    JPanel ports = new JPanel();
    ports.add(new JLabel("Primary port MIDI output:"));
    // Preselects the current output; a name that is not in the list leaves the selection as it
    // was.
    device.setSelectedItem(SynthPort.PRIMARY.getDeviceName());
    ports.add(device);
    tabs.addTab("MIDI Ports", ports);
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> {
      cancelled = false;
      SynthSettings.libraryPath = libraryPath.getText();
      // With no selection, as when no device is listed, the port keeps its current output.
      if (device.getSelectedItem() != null)
        SynthPort.PRIMARY.setDeviceName((String) device.getSelectedItem());
      dispose();
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> dispose());
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    add(tabs, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(owner);
  }

  /**
   * By the order the tabs were added, 0 is Library and 1 is MIDI Ports.
   */
  public void selectTab(int tab) {
    tabs.setSelectedIndex(tab);
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
