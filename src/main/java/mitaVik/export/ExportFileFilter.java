/*
 * Limits a file chooser to folders and XML files.
 */
package mitaVik.export;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and XML files.
 */
public class ExportFileFilter extends FileFilter {
  @Override
  public boolean accept(File f) {
    // The match ignores case, so "Bank.XML" passes.
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
  }

  @Override
  public String getDescription() {
    return "XML files";
  }
}
