package synth.recording;

import app.extra.ExtraSection;
import common.synth.SynthObject;

/**
 * A recording of MIDI data kept in a file's extra section.
 */
public class MidiRecording extends SynthObject {
  public MidiRecording(ExtraSection parent, String name, byte data[]) {
    super(parent, 0);
    this.name = name;
    this.nameLength = 8;
    this.data = data;
  }

  public final byte[] getData() {
    return data;
  }
}
