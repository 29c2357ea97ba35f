package alveVio.exporter;

import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;

import java.io.File;

/**
 * The 32 voices as a bulk dump.
 */
public class ExportSyxTask extends ExportTask {
  @Override
  protected byte[] build(DxSynth synth, File libraryFile) {
    return SyxFormat.voiceBulk(synth, synth.getChannel());
  }
}
