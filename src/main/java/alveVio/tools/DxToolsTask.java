package alveVio.tools;

import alveVio.AlveVio;
import library.LibraryFileTools;

import javax.swing.JOptionPane;

/**
 * The library tools: reads the library again and removes the entries that appear twice.
 */
public class DxToolsTask {
  public void open(AlveVio app) {
    LibraryFileTools library = app.getLibrary();
    library.createLibrary();
    if (!library.connect()) {
      JOptionPane.showMessageDialog(app, "The library folder cannot be used.", app.getAppName(), JOptionPane.ERROR_MESSAGE);
      return;
    }
    library.readLibrary();
    int removed = library.removeDuplicates();
    library.refreshView();
    JOptionPane.showMessageDialog(app, removed + " duplicate entries removed.", app.getAppName(), JOptionPane.INFORMATION_MESSAGE);
  }
}
