/*
 * Builds a standard MIDI file whose single track holds the voice bulk dump as one sysex event at
 * tick 0. The file is written into memory, and its bytes are returned for ExportTask to save.
 */
package alveVio.exporter;

import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.SysexMessage;

/**
 * A standard MIDI file holding the bulk dump.
 */
public class ExportSequenceTask extends ExportTask {
  @Override
  protected byte[] build(DxSynth synth, File libraryFile) throws Exception {
    // 480 ticks per quarter note; with one event at tick 0, the resolution changes no timing.
    Sequence sequence = new Sequence(Sequence.PPQ, 480);
    byte bulk[] = SyxFormat.voiceBulk(synth, synth.getChannel());
    sequence.createTrack().add(new MidiEvent(new SysexMessage(bulk, bulk.length), 0));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Type 0 is the single-track file type, which matches the one track created above.
    MidiSystem.write(sequence, 0, out);
    return out.toByteArray();
  }
}
