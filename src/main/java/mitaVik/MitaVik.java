/*
 * Starts the SY librarian and supplies the LibrarianApp hooks: how documents, the synth window and
 * the library window are made, which exports run, and the labels and limits the shared frame
 * reads. Two static fields hold state shared by all windows: editorSynth, made by getPrimarySynth
 * on its first call, and library, made by initLibrary on the first getLibrary call. openFile
 * detects a file's type, loads it into a new SyPatchSource and only then builds a SyDocument,
 * returning null when detection or loading fails. File exports go through export, which reports an
 * IOException instead of throwing it.
 */
package mitaVik;

import alveVio.ui.DxPathDialog;
import alveVio.ui.DxSettingsFrame;
import common.DocumentFrame;
import common.ErrorLog;
import common.Features;
import common.FileFormat;
import common.LibrarianApp;
import common.PreferencesManager;
import common.SynthModel;
import common.TipsDialog;
import common.synth.Synth;
import common.synth.SynthObject;
import common.synth.SynthSettings;
import common.synth.library.SynthLibrary;
import common.synth.port.SynthPort;
import dumpfile.MidiDumpFile;
import dumpfile.SyFileCodec;
import dumpfile.SyxDumpFile;
import library.LibraryFileTools;
import mitaVik.dataImport.DxImportOptionsPage;
import mitaVik.dataImport.SyImportOptionsPage;
import mitaVik.export.SpreadsheetExporter;
import mitaVik.export.XmlExporter;
import util.AppConfig;
import util.SyIoUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

/**
 * The SY77/SY99 librarian.
 */
public class MitaVik extends LibrarianApp
{
    /**
     * The one editor synth of the program, which the synth windows show.
     */
    static SyPatchSource editorSynth = null;
    /**
     * Null until initLibrary runs; the library window's paste uses this field directly, after
     * getLibrary has set it.
     */
    static LibraryFileTools library = null;

    public static void main(String[] args)
    {
        try {
            // An exception thrown while the application is being built is reported through
            // ErrorLog instead of leaving main.
            new MitaVik();
        } catch (Exception e) {
            ErrorLog.report("Unhandled Exception", e);
        }
    }

    public MitaVik()
    {
        super("SY Librarian - Yamaha SY77/SY99 Visual Librarian", "SY Librarian");
        AppConfig.init();
        PreferencesManager.load("sy-librarian");
    }

    private DocumentFrame show(Synth synth, File file)
    {
        // Uses the window flags from SynthSettings, whereas openFile and the frame methods pass
        // the caller's flags.
        return new SyDocument(this, (SyPatchSource) synth, file, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, SynthSettings.maximiseWindows, SynthSettings.iconifyWindows, SynthSettings.considerDefaults, SynthSettings.setDefaults);
    }

    @Override
    public final SynthModel createModel()
    {
        return new SynthModel();
    }

    @Override
    protected final DocumentFrame createNewDocument()
    {
        // A new document has no file, the primary format and the same 64 and 99 arguments the
        // editor synth gets.
        return show(new SyPatchSource(null, getPrimaryFormat(), 64, 99), null);
    }

    /**
     * Opens a file of any SY format; voice-bank files start with no slots and add theirs.
     */
    @Override
    public final DocumentFrame openFile(File targetFile, boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults)
    {
        FileFormat type = SyPatchSource.detectType(targetFile);
        // An unrecognised file is reported and gives null, so no window opens.
        if (type == FileFormat.EMPTY) {
            JOptionPane.showMessageDialog(this, targetFile.getName() + ": Is not an SY File", getAppName(), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        SyPatchSource source = new SyPatchSource(targetFile, type, type == FileFormat.SY77_JNN ? 0 : 64, 99);
        // No window is made when load returns false.
        if (!source.load(this, true, false))
            return null;
        return new SyDocument(this, source, targetFile, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, maximise, iconify, considerDefaults, setdefaults);
    }

    @Override
    protected final DocumentFrame createSynthFrame(boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults)
    {
        // Every synth window shows the one object getPrimarySynth returns, so they all edit the
        // same synth.
        return new SyDocument(this, (SyPatchSource) getPrimarySynth(), null, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, maximise, iconify, considerDefaults, setdefaults);
    }

    /**
     * The library window: whatever is pasted into it becomes an entry, unless it is one already.
     */
    @Override
    protected final DocumentFrame createLibraryFrame(boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults)
    {
        DocumentFrame frame = new DocumentFrame(this, getLibrary(), null, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, maximise, iconify, considerDefaults, setdefaults) {
            @Override
            protected boolean paste(SynthObject target, SynthObject incoming)
            {
                // An incoming object equal to an entry is skipped and one with a held name is
                // added under a new name, with no author prompt; flush writes the new entry to
                // disk at once, and true is returned even when nothing was added.
                library.addEntry(MitaVik.this, incoming, false, LibraryFileTools.SKIP, LibraryFileTools.RENAME);
                library.flush();
                reload();
                return true;
            }
        };
        // Links the library to this window.
        library.setView(frame);
        return frame;
    }

    @Override
    protected final void initLibrary()
    {
        library = new LibraryFileTools();
        // createLibrary makes the folder; entries are read only if connect finds a writable
        // folder, otherwise the library stays empty, but notifyLoaded is called either way.
        library.createLibrary();
        if (library.connect()) {
            library.readLibrary();
        }
        library.notifyLoaded();
    }

    public final LibraryFileTools getLibrary()
    {
        // The first call builds and reads the library; later calls return the same object.
        if (library == null) {
            initLibrary();
        }
        return library;
    }

    @Override
    public final SynthLibrary getSynthLibrary()
    {
        return getLibrary();
    }

    @Override
    public final boolean showPreferences(int tab)
    {
        // Kept to detect a change; the library folder is taken from this path only in initLibrary,
        // so a new path has no effect until restart.
        String oldLibraryPath = SynthSettings.libraryPath;
        DxPathDialog prefs = new DxPathDialog(this);
        prefs.selectTab(tab);
        prefs.setVisible(true);
        // A cancelled dialog neither warns nor counts as applied.
        if (!prefs.isCancelled() && !oldLibraryPath.equals(SynthSettings.libraryPath)) {
            JOptionPane.showMessageDialog(this, "The Library path has changed. Please restart " + getAppName() + ".");
        }
        return !prefs.isCancelled();
    }

    @Override
    protected final boolean canCut()
    {
        DocumentFrame frame = (DocumentFrame) desktop.getSelectedFrame();
        // Cut is off in both the synth and library windows, while copy below is off only in the
        // library window.
        return frame != synthFrame && frame != libraryFrame && Features.isCutAllowed();
    }

    @Override
    protected final boolean canCopy()
    {
        return desktop.getSelectedFrame() != libraryFrame && Features.isCopyAllowed();
    }

    @Override
    protected final boolean allowsDesktop()
    {
        return true;
    }

    @Override
    protected final boolean isEditEnabled()
    {
        return Features.isEditAllowed();
    }

    @Override
    public final void savePreferences()
    {
        PreferencesManager.save();
    }

    /**
     * Transfer and apply both send the whole source to the given port.
     */
    @Override
    protected final void transferToSynth(Synth synth, SynthPort port)
    {
        ((SyPatchSource) synth).send(this, port);
    }

    @Override
    protected final void applyToSynth(Synth synth, SynthPort port)
    {
        ((SyPatchSource) synth).send(this, port);
    }

    @Override
    public final void sendAllToSynth()
    {
        // Nothing is sent until getPrimarySynth has made the editor synth.
        if (editorSynth != null) {
            editorSynth.send(this, SynthPort.PRIMARY);
        }
    }

    /**
     * Writes an export; a failure is reported.
     */
    private interface Writing
    {
        void run() throws IOException;
    }

    /**
     * Runs one write and turns an IOException into an error report, so the export methods below
     * throw nothing checked.
     */
    private static void export(Writing writing)
    {
        try {
            writing.run();
        } catch (IOException e) {
            ErrorLog.report("Export Error", e);
        }
    }

    @Override
    public final void exportToFile(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        export(() -> ((SyPatchSource) synth).write(outputFile));
    }

    @Override
    public final void exportToBulkFile(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        export(() -> new SyFileCodec().writeFile(outputFile, (SyPatchSource) synth));
    }

    @Override
    public final void exportToDumpFile(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        // Calls the XML exporter outside export, passing the parent window and the output file's
        // folder.
        new XmlExporter().export(parent, (SyPatchSource) synth, outputFile, outputFile.getAbsoluteFile().getParentFile());
    }

    @Override
    public final void exportToSequence(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        export(() -> new MidiDumpFile((SyPatchSource) synth).writeMidiFile(outputFile));
    }

    @Override
    public final void exportToSysEx(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        export(() -> new SyxDumpFile((SyPatchSource) synth).writeSyxDump(outputFile));
    }

    @Override
    public final void exportToSq(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        // Hands the synth to the spreadsheet exporter, outside export, with the output file's
        // folder.
        new SpreadsheetExporter().export(parent, (SyPatchSource) synth, outputFile, outputFile.getAbsoluteFile().getParentFile());
    }

    @Override
    public final String getAboutText()
    {
        return "SY Librarian: the Yamaha SY77/SY99 Librarian\n";
    }

    @Override
    public final String getAppName()
    {
        return "SY Librarian";
    }

    @Override
    public final String getBuildInfo()
    {
        return "Build 1.0";
    }

    @Override
    public final String getCopyLabel()
    {
        // Menu labels come from the Name values of Swing's standard transfer actions, so they
        // match those actions.
        return (String) TransferHandler.getCopyAction().getValue("Name");
    }

    @Override
    public final String getCutLabel()
    {
        return (String) TransferHandler.getCutAction().getValue("Name");
    }

    @Override
    public final String getPasteLabel()
    {
        return (String) TransferHandler.getPasteAction().getValue("Name");
    }

    /**
     * New documents are all-data files of the SY model set.
     */
    @Override
    public final FileFormat getPrimaryFormat()
    {
        // Only an SY99 synth type gives SY99_TNN; every other type, SY77 or not, gives SY77_TNN.
        return getSynthType() == FileFormat.SY99_SYNTHESIZER ? FileFormat.SY99_TNN : FileFormat.SY77_TNN;
    }

    @Override
    public final FileFormat getSynthType()
    {
        return SyIoUtil.currentSynth();
    }

    @Override
    public final String getHelpPath()
    {
        return "help/sy.hs";
    }

    @Override
    public final int getMaxSlots()
    {
        return 5;
    }

    @Override
    public final Synth getPrimarySynth()
    {
        if (editorSynth == null) {
            // Made once with the synth type current at that call; a later change of type does not
            // remake it.
            editorSynth = new SyPatchSource(null, getSynthType(), 64, 99);
            editorSynth.setName("SY Synth");
        }
        return editorSynth;
    }

    @Override
    public final boolean supportsSecondary()
    {
        return true;
    }

    @Override
    public final String getSynthName()
    {
        return "SY";
    }

    @Override
    public final String getNoSecondaryLabel()
    {
        return "** No Secondary Synth";
    }

    @Override
    public final String getSynthShortName()
    {
        return "SY";
    }

    @Override
    public final void openSettings()
    {
        new DxSettingsFrame(this).setVisible(true);
    }

    @Override
    public final boolean isLocked()
    {
        return false;
    }

    @Override
    public final void showTips(JFrame parent)
    {
        // The tip settings are read before the dialog shows and written back after setVisible
        // returns.
        TipsDialog dialog = new TipsDialog(this, getAppName() + " Tips and Tricks", SynthSettings.showTipsOnStartup, SynthSettings.currentTip);
        dialog.setVisible(true);
        SynthSettings.currentTip = dialog.getCurrentTip();
        SynthSettings.showTipsOnStartup = dialog.isShowOnStartup();
    }

    @Override
    protected final void showStatus(DocumentFrame frame)
    {
        // A null frame clears the status bar and skips the toolbar refresh.
        if (frame == null) {
            statusBar.clear();
            return;
        }
        // Only the selected frame updates the status fields, but the toolbars refresh for any
        // frame given.
        if (desktop.getSelectedFrame() == frame) {
            statusBar.showWindowName(frame.getWindowName(true));
            statusBar.showDeviceName(frame.getSynth().getDeviceName());
            statusBar.showDeviceState(frame.getSynth().getDeviceState());
            // A disabled link shows a single space in place of a port id.
            statusBar.showPrimaryPort(frame.isPrimaryDisabled() ? " " : frame.getPrimaryLink().getPort().getId());
            statusBar.showSecondaryPort(frame.isSecondaryDisabled() ? " " : frame.getSecondaryLink().getPort().getId());
        }
        mainToolBar.refresh();
        editToolBar.update();
    }

    @Override
    protected final DocumentFrame createPlaceholderFrame(boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults)
    {
        // No placeholder window is made.
        return null;
    }

    @Override
    protected final boolean supportsAutoLoad()
    {
        return true;
    }

    /**
     * Library Tools: imports a folder of SY files into the library.
     */
    @Override
    public final void openLibraryTools()
    {
        SyImportOptionsPage.open(this);
    }

    /**
     * Help > Wizard: converts a folder of DX7 files to SY voice banks.
     */
    @Override
    public final void onAction(ActionEvent e)
    {
        // The event is not examined, so every action routed here opens the DX import page.
        DxImportOptionsPage.open(this);
    }

    @Override
    public final String getBuildId()
    {
        return "1";
    }

    /**
     * This program has no signature key.
     */
    @Override
    public final String getSignatureKey()
    {
        return "";
    }
}
