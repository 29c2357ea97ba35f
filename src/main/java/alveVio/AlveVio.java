/*
 * Main window of the DX librarian. It owns two shared static objects, the DxSynth editor synth and
 * the library, and builds document frames for patch files, the synthesizer and the library. Menu
 * commands are routed to background tasks and exporter objects. The constructor's order matters:
 * configuration, then the settings flag and preferences, then synth creation, and only then the
 * optional auto-load. SynthEditTask and LibraryLoadTask read and replace the two static fields
 * directly, and the accessors create them lazily when they are still null.
 */
package alveVio;

import common.DocumentFrame;
import common.Features;
import common.FileFormat;
import common.LibrarianApp;
import common.PreferencesManager;
import common.SynthModel;
import common.TipsDialog;
import common.synth.Synth;
import common.synth.SynthSettings;
import common.synth.library.SynthLibrary;
import common.synth.port.SynthPort;

import alveVio.exporter.ExportSqTask;
import alveVio.exporter.ExportSysExTask;
import alveVio.ui.DxDocument;
import alveVio.ui.DxLibraryFrame;
import alveVio.ui.DxModel;
import alveVio.ui.DxOptionsDialog;
import alveVio.ui.DxPathDialog;
import alveVio.ui.DxSettingsFrame;
import alveVio.ui.DxWelcomeDialog;

import library.LibraryFileTools;
import util.AppConfig;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

/**
 * Primary Application frame for the dx.factory application.
  */
public class AlveVio extends LibrarianApp
{

    /**
     * Shared editor synth that every apply or transfer writes into. It is created by initSynth or
     * adopted from the first synthesizer document, and SynthEditTask reads it as the target of its
     * edit.
     */
    static DxSynth dxSynth = null;
    /**
     * Shared library object, assigned by initLibrary. LibraryLoadTask dereferences this static
     * field without a null check, so it must be set before that task starts.
     */
    static LibraryFileTools library = null;


    /**
     * Replaces dxSynth unconditionally, so calling this when a synth already exists discards the
     * old instance. In app mode 0 the last three constructor flags are false; in any other mode
     * they are all true.
     */
    static void initSynth()
    {
        if (SynthSettings.appMode == 0) {
            dxSynth = new DxSynth(null, FileFormat.DX_SYNTHESIZER, true, false, false);
        } else {
            dxSynth = new DxSynth(null, FileFormat.DX_SYNTHESIZER, true, true, true);
        }
    }

    /**
     * Lazy accessor: the first call creates the synth and later calls return the same instance,
     * unless initSynth runs again or createSynthFrame replaces it.
     */
    static public DxSynth getDxSynth()
    {
        if (dxSynth == null) {
            initSynth();
        }
        return dxSynth;
    }



    /**
     * The start of the dx.factory application.
     * @param args                 Command line arguments (not used)
     */
    public static void main(String[] args)
    {
        try {
            //Create a top-level window.
            new AlveVio();
        } catch (Exception e) {
            // Any exception thrown while building the window is reported through the error log
            // instead of propagating, so main returns normally.
            common.ErrorLog.report("Unhandled Exception", e);
        }
    }



    /**
     * Create the dx.factory application
     */
    public AlveVio()
    {
        super("dx.factory 2.9.01 - Yamaha DX7/DX7II Visual Librarian", "dx.factory");

        // Configuration is initialised first, before any settings or preferences are touched.
        AppConfig.init();

        // Additional initialisation needed by the DX Factory app.
        SynthSettings.isAlveVio = true;
        // Preferences are loaded before initSynth runs, and initSynth reads SynthSettings.appMode
        // to choose its flags.
        PreferencesManager.load("dx.factory");	// Notify the Preferences Manager, which preferences file to load.
        initSynth();

        // Attempt auto load.
        if ((SynthSettings.autoLoad) && (Features.isCopyAllowed())) {
            // Auto-load pushes the newly created synth through applyToSynth only when the setting
            // is on and copying is allowed. applyToSynth ignores the port argument.
            applyToSynth(dxSynth, SynthPort.PRIMARY);
        }
    }


    @Override
    public final SynthModel createModel()
    {
        return new DxModel();
    }


    /**
     * Do the menuItem "new" patch source command
     */
    @Override
    protected final DocumentFrame createNewDocument()
    {
        // Defaults used outside mode 1: program change on, channels off, nothing forced onto a
        // channel.
        boolean usedProgramChange = true;
        boolean allowChannels = false;
        boolean forceOnChannel = false;

        // In mode 1 the user chooses these three options. Cancelling the dialog returns null, so
        // no document is created.
        if (SynthSettings.appMode == 1) {
            DxOptionsDialog optionsDialog = new DxOptionsDialog();
            optionsDialog.showDialog(this);

            if (optionsDialog.isCancelled()) {
                return null;
            }
            usedProgramChange = optionsDialog.isProgramChangeUsed();
            allowChannels = optionsDialog.isChannelsAllowed();
            forceOnChannel = optionsDialog.isForceOnChannel();
        }
        return new DxDocument(this, null, FileFormat.SYX, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, usedProgramChange, allowChannels, forceOnChannel, SynthSettings.maximiseWindows, SynthSettings.iconifyWindows, SynthSettings.considerDefaults, SynthSettings.setDefaults);
    }


    /**
     * Open a patch source for editing
     */
    @Override
    public final DocumentFrame openFile(File targetFile, boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults)
    {
        // The check only fires when assertions are enabled; otherwise a null file reaches the
        // format probes below.
        assert (targetFile != null);
        // Attempt decode the source file using our Codecs
        // If it can decode the file properly then open the window.
        try {
            // The probes run in this order and the first match wins. For example, a file accepted
            // by both the SYX and the bulk probe opens as SYX. Only SYX documents get channels
            // allowed and forced; the other three formats pass false for both.
            if (alveVio.sysex.SyxFormat.isFormat(targetFile)) {
                return new DxDocument(this, targetFile, FileFormat.SYX, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, true, true, true, maximise, iconify, considerDefaults, setdefaults);
            } else
                if (common.DxBulkFormat.isFormat(targetFile)) {
                return new DxDocument(this, targetFile, FileFormat.DX7_BULK, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, true, false, false, maximise, iconify, considerDefaults, setdefaults);
            } else if (dx.formats.midiquest.Dx7SqFormat.isFormat(targetFile)) {
                return new DxDocument(this, targetFile, FileFormat.DX7_SQ, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, true, false, false, maximise, iconify, considerDefaults, setdefaults);
            } else if (dx.formats.midiquest.Dx7SqlFormat.isFormat(targetFile)) {
                return new DxDocument(this, targetFile, FileFormat.DX7_SQL, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, true, false, false, maximise, iconify, considerDefaults, setdefaults);
            }

            // Otherwise - report back to the user.
            JOptionPane.showMessageDialog(this, targetFile.getName() + ": Is not a DX7 File", "dx.factory", JOptionPane.ERROR_MESSAGE);
            // The exception is caught just below. After the error dialog the failure is also
            // logged and the method falls through to return null.
            throw new IOException("Unrecognised file type");

        } catch (IOException e) {
            common.ErrorLog.report("Application Error", e);
        }
        // Reached only after an IOException, whether from the unrecognised-file path or from a
        // probe that failed to read the file.
        return null;
    }



    @Override
    protected final DocumentFrame createSynthFrame(boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults)
    {
        boolean allowChannels = false;
        boolean forceChannels = false;

        // Override default values in application mode 1.
        if (SynthSettings.appMode == 1) {
            // Mode 1 turns on both channel options for the synthesizer frame; other modes keep
            // them off.
            allowChannels = true;
            forceChannels = true;
        }

        // Check for an existing instance.
        if (dxSynth == null) {
            // When no shared synth exists yet, the document builds its own and that synth becomes
            // the shared dxSynth. Later calls wrap the existing instance through the other
            // DxDocument constructor.
            DxDocument document = new DxDocument(this, null, FileFormat.DX_SYNTHESIZER, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, true, allowChannels, forceChannels, maximise, iconify, considerDefaults, setdefaults);	// Synthesizer
            // Keep the synth created by the document.
            dxSynth = (DxSynth) document.getSynth();
            return document;
        } else {
            return new DxDocument(dxSynth, this, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, maximise, iconify, considerDefaults, setdefaults);
        }
    }


    @Override
    protected final DocumentFrame createLibraryFrame(boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults)
    {
        // Create the library if it does not exist
        if (library == null) {
            // The library is created on first use; after that the same object is reused for every
            // library frame.
            initLibrary();
        }
        return new DxLibraryFrame(library, this, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, maximise, iconify, considerDefaults, setdefaults);
    }


    @Override
    protected final void initLibrary()
    {
        // The field is assigned before the task starts because LibraryLoadTask.runTask reads
        // AlveVio.library directly.
        library = new LibraryFileTools();
        LibraryLoadTask createTask = new LibraryLoadTask(this, this);
        // Creating, connecting and reading the library happen in the task, while getLibrary
        // returns the new object as soon as the task has been started.
        createTask.start();
    }


    /**
     * Display the preferences dialog
     */
    @Override
    public final boolean showPreferences(int tab)
    {
        // The old path is captured to detect a change. Because equals is called on it,
        // SynthSettings.libraryPath must not be null when the dialog opens.
        String oldLibraryPath = SynthSettings.libraryPath;

        DxPathDialog prefs = new DxPathDialog(this);
        prefs.selectTab(tab);
        prefs.setVisible(true);

        // The restart message appears only when the dialog was confirmed and the path differs from
        // the one captured before it opened.
        if (!prefs.isCancelled() && !oldLibraryPath.equals(SynthSettings.libraryPath)) {
            JOptionPane.showMessageDialog(this, "The Library path has changed. Please restart dx.factory.");
        }
        // Returns true when the dialog was confirmed and false when it was cancelled.
        return (prefs.isCancelled() ? false : true);
    }


    @Override
    protected final boolean canCut()
    {
        // Cut is refused when there is no desktop and when the synth or library frame is selected.
        // With no selected frame, or with a patch document selected, the feature flag decides.
        if (desktop != null) {
            DocumentFrame frame = (DocumentFrame) desktop.getSelectedFrame();

            if (frame == null) {
                return Features.isCutAllowed();
            }

            if (frame != synthFrame && frame != libraryFrame) {
                return Features.isCutAllowed();
            }
            return false;
        }
        return false;
    }


    @Override
    protected final boolean canCopy()
    {
        // Unlike cut, copy is refused only for the library frame, so the synth frame can be copied
        // from when the feature flag allows it.
        if (desktop != null) {
            DocumentFrame frame = (DocumentFrame) desktop.getSelectedFrame();

            if (frame == libraryFrame) {
                return false;
            }
            return Features.isCopyAllowed();
        }
        return false;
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


    @Override
    protected final void transferToSynth(Synth synth, SynthPort port)
    {
        // The port is not used. Transfer starts the same SynthEditTask as applyToSynth, so both
        // commands behave identically here.
        assert (synth != null);

        // Do the actual transfer.
        SynthEditTask transferTask = new SynthEditTask(this, this, synth);
        transferTask.start();
    }


    @Override
    public final void exportToFile(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        assert (parent != null);
        assert (synth != null);
        assert (outputFile != null);
        // This export asserts only three arguments, so libraryFile may be null here, unlike in the
        // other exports that check all four.
        new alveVio.exporter.ExportSyxTask().export(parent, (DxSynth) synth, outputFile, libraryFile);
    }


    @Override
    public final void exportToBulkFile(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        assert (parent != null);
        assert (synth != null);
        assert (outputFile != null);
        assert (libraryFile != null);
        new alveVio.exporter.ExportBulkTask().export(parent, (DxSynth) synth, outputFile, libraryFile);
    }


    @Override
    public final void exportToDumpFile(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        assert (parent != null);
        assert (synth != null);
        assert (outputFile != null);
        assert (libraryFile != null);
        new alveVio.exporter.ExportDumpTask().export(parent, (DxSynth) synth, outputFile, libraryFile);
    }


    @Override
    public final void exportToSequence(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        // No argument checks are made before the sequence exporter is called.
        new alveVio.exporter.ExportSequenceTask().export(parent, (DxSynth) synth, outputFile, libraryFile);
    }


    @Override
    public final void exportToSysEx(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        assert (parent != null);
        assert (synth != null);
        assert (outputFile != null);
        assert (libraryFile != null);
        new ExportSysExTask().export(parent, (DxSynth) synth, outputFile, libraryFile);
    }


    @Override
    public final void exportToSq(JFrame parent, Synth synth, File outputFile, File libraryFile)
    {
        assert (parent != null);
        assert (synth != null);
        assert (outputFile != null);
        assert (libraryFile != null);
        new ExportSqTask().export(parent, (DxSynth) synth, outputFile, libraryFile);
    }


    @Override
    public final String getAboutText()
    {
        return "dx.factory: the Yamaha DX7/DX7II Librarian\nBuild 2.9.01 (C) 2004-2022 Jordan Hale\n";
    }


    @Override
    public final String getAppName()
    {
        return "dx.factory";
    }


    @Override
    public final String getBuildInfo()
    {
        return "Build 2.9.01 (C) 2004-2022 Jordan Hale";
    }


    @Override
    public final String getCopyLabel()
    {
        // The label is the Name value of Swing's shared copy action, so menus show the same text
        // as the standard action.
        return (String) TransferHandler.getCopyAction().getValue("Name");
    }


    @Override
    public final String getCutLabel()
    {
        return (String) TransferHandler.getCutAction().getValue("Name");
    }


    @Override
    public final FileFormat getPrimaryFormat()
    {
        return FileFormat.SYX;
    }


    @Override
    public final FileFormat getSynthType()
    {
        return FileFormat.DX_SYNTHESIZER;
    }


    @Override
    public final String getHelpPath()
    {
        return "help/dx.hs";
    }


    @Override
    public final int getMaxSlots()
    {
        // Fixed maximum slot count reported to the shared framework.
        return 5;
    }


    @Override
    public final String getPasteLabel()
    {
        return (String) TransferHandler.getPasteAction().getValue("Name");
    }


    @Override
    public final Synth getPrimarySynth()
    {
        // Same lazy creation as getDxSynth, returned through the generic Synth type.
        if (dxSynth == null) {
            initSynth();
        }
        return dxSynth;
    }


    @Override
    public final boolean supportsSecondary()
    {
        return false;
    }


    @Override
    public final String getSynthName()
    {
        return "DX";
    }


    @Override
    public final String getNoSecondaryLabel()
    {
        return "** No Secondary Synth";
    }


    @Override
    protected final void applyToSynth(Synth synth, SynthPort port)
    {
        assert (synth != null);

        // This local shadows the static field, so the task receives the argument rather than the
        // shared editor synth.
        DxSynth dxSynth = (DxSynth) synth;

        // Do the actual apply.
        SynthEditTask editTask = new SynthEditTask(this, this, dxSynth);
        // SynthEditTask applies the edit to the shared synth, sends it on the primary port and may
        // record an undo entry.
        editTask.start();
    }


    @Override
    public final void openSettings()
    {
        DxSettingsFrame dxSettings = new DxSettingsFrame(this);
        dxSettings.setVisible(true);
    }


    @Override
    public final boolean isLocked()
    {
        return false;
    }


    @Override
    public final void showTips(JFrame parent)
    {
        assert (parent != null);

        TipsDialog dialog = new TipsDialog(this, "dx.factory Tips and Tricks", SynthSettings.showTipsOnStartup, SynthSettings.currentTip);
        dialog.setVisible(true);
        // After the dialog returns, the current tip and the show-on-startup choice are copied back
        // into SynthSettings so the next opening resumes from them.
        SynthSettings.currentTip = dialog.getCurrentTip();
        SynthSettings.showTipsOnStartup = dialog.isShowOnStartup();
    }


    @Override
    protected final void showStatus(DocumentFrame frame)
    {
        if (frame != null) {
            // Only update the status bar if the reported window is the selected one.
            if (desktop.getSelectedFrame() == frame) {
                // Status fields change only for the frame currently selected on the desktop; a
                // report from a background frame leaves them as they are.
                statusBar.showWindowName(frame.getWindowName(true));
                statusBar.showDeviceName(frame.getSynth().getDeviceName());
                statusBar.showDeviceState(frame.getSynth().getDeviceState());

                if (!frame.isPrimaryDisabled()) {
                    // A port id is shown only when its link is enabled, and a single space is
                    // shown otherwise. The secondary port also requires that the frame has a
                    // secondary link.
                    statusBar.showPrimaryPort(frame.getPrimaryLink().getPort().getId().toString());
                } else {
                    statusBar.showPrimaryPort(" ");
                }

                if (frame.hasSecondary() && !frame.isSecondaryDisabled()) {
                    statusBar.showSecondaryPort(frame.getSecondaryLink().getPort().getId().toString());
                } else {
                    statusBar.showSecondaryPort(" ");
                }
            }
            // Now update the toolbars
            mainToolBar.refresh();
            // Toolbars are refreshed for any non-null frame, even when that frame is not the
            // selected one.
            editToolBar.update();
        } else {
            // Clear the status bar
            statusBar.clear();
        }
    }


    /**
     * Send all frames to the synthesizer
     */
    @Override
    public final void sendAllToSynth()
    {
        // Only the shared editor synth is sent, on the primary port. Nothing is sent if it has not
        // been created yet.
        if (dxSynth != null) {
            dxSynth.send(this, SynthPort.PRIMARY);
        }
    }


    public final LibraryFileTools getLibrary()
    {
        // Same lazy creation as createLibraryFrame. The first caller starts the background load.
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
    public final String getSynthShortName()
    {
        return "DX";
    }


    @Override
    protected final DocumentFrame createPlaceholderFrame(boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults)
    {
        // Returns null because this application creates no placeholder frame.
        return null;
    }


    @Override
    protected final boolean supportsAutoLoad()
    {
        return false;
    }


    @Override
    public final void openLibraryTools()
    {
        alveVio.tools.DxToolsTask tools = new alveVio.tools.DxToolsTask();
        tools.open(this);
    }


    public final void openSynthFrame(DxSynth synth)
    {
        // The document wraps the given synth and takes its window options from the global
        // settings, then the status bar is updated for it.
        DxDocument document = new DxDocument(synth, this, undoManager, desktop, LibrarianApp.frameWidth, LibrarianApp.frameHeight, SynthSettings.maximiseWindows, SynthSettings.iconifyWindows, SynthSettings.considerDefaults, SynthSettings.setDefaults);
        updateStatus(document);
    }


    @Override
    public final void onAction(ActionEvent e)
    {
        // Every action event opens the welcome wizard on the primary port, whatever its source or
        // command.
        DxWelcomeDialog wizard = new DxWelcomeDialog();
        wizard.open(this, SynthPort.PRIMARY);
    }


    /**
     * The build identification number.
     *
     * @return          The build id
     */
    @Override
    public final String getBuildId()
    {
        return "1398445098381";
    }


    /**
     * The signature key data of the application.
     *
     * @return          The key data
     */
    @Override
    public final String getSignatureKey()
    {
        String sig =
                "30819f300d06092a864886f70d010101050003818d003081893032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e0004a500d942a4f89f746981b79301016a0b310d60a3182761860a9fbb6eG02818100d83204ce562180381e55392fd2388b79ca610fd11b3479cd7d42b056f9839cd1cb8521077b6a8204045f8a1ccf040cba065b213e7fa30e61632b7c198939154a48e61104b8c141fc8edc06183b0b08bf7c95d5c5e39a247a3591e50ab3c8b5fa03RSA4102413SHA512withRSA63b81d2e97441265a2d6bb93ded9d0e0a23b6b96eb6c43dffaceaefac01669950203010001";

        return sig;
    }
}
