/*
 * Stand-in for the synthesizer, which is a device: registers one MIDI output, "Synth stand-in",
 * whose receiver appends every message it gets to a file (system property synth.standin.file,
 * default synth-standin.syx in the working directory).
 */
package standin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

public class SynthStandInProvider extends MidiDeviceProvider {
  static final MidiDevice.Info INFO = new MidiDevice.Info("Synth stand-in", "librarian", "Writes the messages it receives to a file", "1.0") {
  };

  @Override
  public MidiDevice.Info[] getDeviceInfo() {
    return new MidiDevice.Info[] {INFO};
  }

  @Override
  public MidiDevice getDevice(MidiDevice.Info info) {
    if (info != INFO)
      throw new IllegalArgumentException(info.getName());
    return new StandInDevice();
  }

  private static class StandInDevice implements MidiDevice {
    private boolean open;

    @Override
    public Info getDeviceInfo() {
      return INFO;
    }

    @Override
    public void open() {
      open = true;
    }

    @Override
    public void close() {
      open = false;
    }

    @Override
    public boolean isOpen() {
      return open;
    }

    @Override
    public long getMicrosecondPosition() {
      return -1;
    }

    @Override
    public int getMaxReceivers() {
      return -1;
    }

    @Override
    public int getMaxTransmitters() {
      return 0;
    }

    @Override
    public Receiver getReceiver() {
      // Receivers write whether or not the device is open.
      return new Receiver() {
        @Override
        public void send(MidiMessage message, long timeStamp) {
          try (FileOutputStream out = new FileOutputStream(System.getProperty("synth.standin.file", "synth-standin.syx"), true)) {
            out.write(message.getMessage(), 0, message.getLength());
          } catch (IOException e) {
            throw new IllegalStateException(e);
          }
        }

        @Override
        public void close() {
        }
      };
    }

    @Override
    public List<Receiver> getReceivers() {
      // Always empty, though getReceiver hands out receivers; the MidiDevice contract lists the
      // device's open receivers here.
      return Collections.emptyList();
    }

    @Override
    public Transmitter getTransmitter() {
      throw new UnsupportedOperationException("output only");
    }

    @Override
    public List<Transmitter> getTransmitters() {
      return Collections.emptyList();
    }
  }
}
