package alveVio.ui;

import alveVio.AlveVio;
import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;
import common.DocumentFrame;
import common.ErrorLog;
import common.FileFormat;
import dx.formats.midiquest.Dx7SqFormat;
import dx.formats.midiquest.Dx7SqlFormat;

import java.io.File;
import java.io.IOException;

import javax.swing.JDesktopPane;
import javax.swing.undo.UndoableEditSupport;

/**
 * A window listing the 32 voices and 32 performances of a DX7 document.
 */
public class DxDocument extends DocumentFrame {
  /**
   * A document read from file in its format, or a new one when file is null.
   */
  public DxDocument(AlveVio app, File file, FileFormat format, UndoableEditSupport undo, JDesktopPane desktop, int width, int height, boolean usedProgramChange, boolean allowChannels, boolean forceOnChannel, boolean maximise, boolean iconify, boolean considerDefaults, boolean setDefaults) {
    super(app, read(file, new DxSynth(file, format, usedProgramChange, allowChannels, forceOnChannel), format), file, undo, desktop, width, height, maximise, iconify, considerDefaults, setDefaults);
  }

  /**
   * A window on an existing synth.
   */
  public DxDocument(DxSynth synth, AlveVio app, UndoableEditSupport undo, JDesktopPane desktop, int width, int height, boolean maximise, boolean iconify, boolean considerDefaults, boolean setDefaults) {
    super(app, synth, null, undo, desktop, width, height, maximise, iconify, considerDefaults, setDefaults);
  }

  /**
   * Loads the file into the synth; a file that cannot be read is reported.
   */
  private static DxSynth read(File file, DxSynth synth, FileFormat format) {
    try {
      if (file == null)
        return synth;
      if (format == FileFormat.DX7_SQ)
        new Dx7SqFormat().load(file, synth);
      else if (format == FileFormat.DX7_SQL)
        new Dx7SqlFormat().load(file, synth);
      else
        new SyxFormat().load(file, synth, false);
    } catch (IOException e) {
      ErrorLog.report("Error During File Read", e);
    }
    return synth;
  }
}
