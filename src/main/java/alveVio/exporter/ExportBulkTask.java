package alveVio.exporter;

import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;

import java.io.File;
import java.util.Arrays;

/**
 * The 32 voices as a raw bulk file: the dump's 4096 data bytes.
 */
public class ExportBulkTask extends ExportTask {
  @Override
  protected byte[] build(DxSynth synth, File libraryFile) {
    return Arrays.copyOfRange(SyxFormat.voiceBulk(synth, 0), 6, 4102);
  }
}
