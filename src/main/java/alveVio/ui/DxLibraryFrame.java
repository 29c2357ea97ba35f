/*
 * Shows the library as a document window and turns pasted voices into library entries. The library
 * is both the frame's model and told of this frame as its view.
 */
package alveVio.ui;

import alveVio.AlveVio;
import common.DocumentFrame;
import common.synth.SynthObject;
import dx.voice.DxVoice;
import library.LibraryFileTools;

import javax.swing.JDesktopPane;
import javax.swing.undo.UndoableEditSupport;

/**
 * The library window: voices pasted into it become library entries.
 */
public class DxLibraryFrame extends DocumentFrame {
  private final LibraryFileTools library;

  public DxLibraryFrame(LibraryFileTools library, AlveVio app, UndoableEditSupport undo, JDesktopPane desktop, int width, int height, boolean maximise, boolean iconify, boolean considerDefaults, boolean setDefaults) {
    super(app, library, null, undo, desktop, width, height, maximise, iconify, considerDefaults, setDefaults);
    this.library = library;
    library.setView(this);
  }

  @Override
  protected boolean paste(SynthObject target, SynthObject incoming) {
    // Anything but a DxVoice is refused with false, so performances and other objects never become
    // entries.
    if (!(incoming instanceof DxVoice))
      return false;
    library.addEntry(incoming);
    // The entry is flushed first, then the window reloads so the new entry appears.
    library.flush();
    reload();
    return true;
  }
}
