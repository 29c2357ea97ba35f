package alveVio.exporter;

import alveVio.DxSynth;

import java.io.File;

/**
 * The names of the voices as text, one line each, headed by the document's file.
 */
public class ExportDumpTask extends ExportTask {
  @Override
  protected byte[] build(DxSynth synth, File libraryFile) {
    StringBuilder text = new StringBuilder(libraryFile.getName()).append(System.lineSeparator());
    for (int i = 0; i < synth.voices().size(); i++)
      text.append(synth.voices().get(i)).append(System.lineSeparator());
    return text.toString().getBytes();
  }
}
