package common.synth.port;

import common.synth.SynthSettings;

import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

/**
 * One of the two MIDI output ports the programs send to. Each sends to the output device named in
 * the settings, or to the first MIDI output there is.
 */
public class SynthPort {
  public static final SynthPort PRIMARY = new SynthPort("Primary");
  public static final SynthPort SECONDARY = new SynthPort("Secondary");

  private final String name;

  private SynthPort(String name) {
    this.name = name;
  }

  /**
   * The names of the MIDI outputs: devices with a receiver that are no sequencer or synthesizer.
   */
  public static Vector getDeviceNames() {
    Vector names = new Vector();
    for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
      try {
        MidiDevice d = MidiSystem.getMidiDevice(info);
        if (d.getMaxReceivers() != 0 && !(d instanceof Sequencer) && !(d instanceof Synthesizer))
          names.add(info.getName());
      } catch (MidiUnavailableException e) {
        // not an output
      }
    }
    return names;
  }

  public String getDeviceName() {
    String device = this == PRIMARY ? SynthSettings.primaryDevice : SynthSettings.secondaryDevice;
    if (device == null || device.isEmpty()) {
      Vector names = getDeviceNames();
      device = names.isEmpty() ? null : (String) names.get(0);
    }
    return device;
  }

  public void setDeviceName(String device) {
    if (this == PRIMARY)
      SynthSettings.primaryDevice = device;
    else
      SynthSettings.secondaryDevice = device;
  }

  /**
   * The port and the device it sends to.
   */
  public String getId() {
    String device = getDeviceName();
    return name + ": " + (device == null ? "no MIDI output" : device);
  }

  /**
   * Sends the messages to the port's device.
   */
  public void send(Vector messages) throws MidiUnavailableException {
    String device = getDeviceName();
    for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
      if (!info.getName().equals(device) || !getDeviceNames().contains(info.getName()))
        continue;
      MidiDevice d = MidiSystem.getMidiDevice(info);
      d.open();
      try (Receiver r = d.getReceiver()) {
        for (Object m : messages)
          r.send((MidiMessage) m, -1);
      } finally {
        d.close();
      }
      return;
    }
    throw new MidiUnavailableException("No MIDI output for the " + name + " port");
  }
}
