package alveVio.exporter;

import alveVio.DxSynth;
import common.ErrorLog;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFrame;

/**
 * Writes a DX7 document to a file in one of the export forms.
 */
public abstract class ExportTask {
  /**
   * The file's contents.
   */
  protected abstract byte[] build(DxSynth synth, File libraryFile) throws Exception;

  public void export(JFrame parent, DxSynth synth, File outputFile, File libraryFile) {
    try (FileOutputStream out = new FileOutputStream(outputFile)) {
      out.write(build(synth, libraryFile));
    } catch (Exception e) {
      ErrorLog.report("Export Error", e);
    }
  }
}
