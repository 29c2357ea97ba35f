package alveVio.exporter;

import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;
import dx.formats.midiquest.Dx7SqFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * A MIDI Quest SQ file: its header, then the bulk dump.
 */
public class ExportSqTask extends ExportTask {
  @Override
  protected byte[] build(DxSynth synth, File libraryFile) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(Dx7SqFormat.HEADER.getBytes());
    out.writeBytes(SyxFormat.voiceBulk(synth, synth.getChannel()));
    return out.toByteArray();
  }
}
