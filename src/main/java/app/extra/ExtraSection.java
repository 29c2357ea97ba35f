package app.extra;

import common.synth.SynthCollection;
import common.synth.SynthElement;
import synth.recording.MidiRecording;

/**
 * The MIDI data recordings that follow the wave data of an SY99 file.
 */
public class ExtraSection extends SynthCollection<MidiRecording> {
  public ExtraSection(SynthElement parent) {
    super(parent, 0);
    name = "MIDI Recordings";
  }

  public final boolean hasContent() {
    return size() > 0;
  }
}
