/*
 * Lets the user pick, from the MIDI outputs present now, the one a given port sends to, and stores
 * that choice on the port.
 */
package alveVio.ui;

import common.synth.port.SynthPort;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * The welcome wizard: chooses the MIDI output the synthesizer of a port listens on.
 */
public class DxWelcomeDialog {
  public void open(Frame owner, SynthPort port) {
    Object devices[] = SynthPort.getDeviceNames().toArray();
    // With no outputs there is nothing to choose, so a warning is shown and the port is left as it
    // is.
    if (devices.length == 0) {
      JOptionPane.showMessageDialog(owner, "No MIDI output is connected.", "Welcome", JOptionPane.WARNING_MESSAGE);
      return;
    }
    // The port's current output is offered as the initial choice; Cancel returns null and changes
    // nothing.
    Object choice = JOptionPane.showInputDialog(owner, "Welcome. Choose the MIDI output your synthesizer is connected to:", "Welcome", JOptionPane.QUESTION_MESSAGE, null, devices, port.getDeviceName());
    if (choice != null)
      port.setDeviceName((String) choice);
  }
}
