/*
 * Concatenates one single-voice dump per voice slot, each marked with the document's channel.
 */
package alveVio.exporter;

import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The voices as single-voice dumps.
 */
public class ExportSysExTask extends ExportTask {
  @Override
  protected byte[] build(DxSynth synth, File libraryFile) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Every slot is written, including empty ones and any past the first 32.
    for (int i = 0; i < synth.voices().size(); i++)
      out.writeBytes(SyxFormat.singleVoice(synth.voices().get(i), synth.getChannel()));
    return out.toByteArray();
  }
}
