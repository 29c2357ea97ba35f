/*
 * Builds the shared librarian window: a menu bar, main and edit toolbars, an optional desktop of
 * DocumentFrames and a five-part status bar. Every menu item and button is routed to abstract
 * hooks that a program subclass fills in. Edits from any document are posted to undoManager, whose
 * listener undoHistory backs Undo and Redo. Cut, copy and paste are fired as Swing TransferHandler
 * actions on the selected document's tree. One file chooser serves Open and every export, and
 * startUp is queued on the event thread from the constructor.
 */
package common;

import common.synth.Synth;
import common.synth.SynthSettings;
import common.synth.library.SynthLibrary;
import common.synth.port.SynthPort;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * The main window both librarians share: a desktop of document windows, the menus, the toolbars
 * and the status bar. The programs fill in the hooks.
 */
public abstract class LibrarianApp extends JFrame {
  /**
   * Default size for new document frames; DocumentFrame overwrites both when it is resized with
   * setDefaults on.
   */
  public static int frameWidth = 420;
  public static int frameHeight = 360;

  /**
   * Edits are posted here; Edit > Undo and Redo work through the history behind it.
   */
  public final UndoableEditSupport undoManager = new UndoableEditSupport();
  protected final UndoManager undoHistory = new UndoManager();
  protected final JDesktopPane desktop = new JDesktopPane();
  protected final StatusBar statusBar = new StatusBar();
  protected final MainToolBar mainToolBar = new MainToolBar();
  protected final EditToolBar editToolBar = new EditToolBar();
  /**
   * The open synth and library windows, or null; each DocumentFrame sets the matching field back
   * to null when it closes, and exit relies on libraryFrame to decide whether to flush the
   * library.
   */
  protected DocumentFrame synthFrame;
  protected DocumentFrame libraryFrame;
  private final JFileChooser chooser = new JFileChooser();
  private final JMenuItem undoItem;
  private final JMenuItem redoItem;
  private final JMenuItem cutItem;
  private final JMenuItem copyItem;
  private final JMenuItem pasteItem;

  protected LibrarianApp(String title, String appName) {
    super(title);
    // Registers the history as listener, so every edit a DocumentFrame posts to undoManager lands
    // in undoHistory.
    undoManager.addUndoableEditListener(undoHistory);
    // The lock is read once here; Features then answers every copy, cut and edit check from it.
    Features.setLocked(isLocked());
    // The primary format's files: "syx", or "t01" and on for the numbered SY files.
    String primary = getPrimaryFormat().name().toLowerCase();
    // For example SY77_TNN gives "sy77_tnn", which ends in "nn", so its charAt(5), 't', plus "01"
    // makes "t01"; SYX stays "syx".
    chooser.addChoosableFileFilter(new FileNameExtensionFilter(FileFormat.describe(getPrimaryFormat()), primary.endsWith("nn") ? primary.charAt(5) + "01" : primary));
    // The all-files filter stays selected, so the format filter is only an extra choice.
    chooser.setFileFilter(chooser.getAcceptAllFileFilter());

    JMenuBar bar = new JMenuBar();
    JMenu file = menu(bar, "File");
    item(file, "New", this::newDocument);
    item(file, "Open...", this::open);
    JMenu export = new JMenu("Export");
    file.add(export);
    // Each export goes through export, which needs a selected window and an approved save dialog;
    // the library file passed on is the document's own file, or the chosen output when the
    // document has none.
    item(export, "Export File...", () -> export((d, f) -> exportToFile(this, d.getSynth(), f, ownFile(d, f))));
    item(export, "Export Bulk File...", () -> export((d, f) -> exportToBulkFile(this, d.getSynth(), f, ownFile(d, f))));
    item(export, "Export Dump File...", () -> export((d, f) -> exportToDumpFile(this, d.getSynth(), f, ownFile(d, f))));
    item(export, "Export Sequence...", () -> export((d, f) -> exportToSequence(this, d.getSynth(), f, ownFile(d, f))));
    item(export, "Export SysEx...", () -> export((d, f) -> exportToSysEx(this, d.getSynth(), f, ownFile(d, f))));
    item(export, "Export SQ...", () -> export((d, f) -> exportToSq(this, d.getSynth(), f, ownFile(d, f))));
    file.addSeparator();
    item(file, "Preferences...", () -> showPreferences(0));
    item(file, "Settings...", this::openSettings);
    file.addSeparator();
    item(file, "Exit", this::exit);

    JMenu edit = menu(bar, "Edit");
    // Enabled only when the history can undo or redo, as updateEditItems sets it each time the
    // menu opens.
    undoItem = item(edit, "Undo", () -> reloadAfter(undoHistory::undo));
    redoItem = item(edit, "Redo", () -> reloadAfter(undoHistory::redo));
    edit.addSeparator();
    // The labels come from the program; the actions are Swing's standard TransferHandler actions,
    // so they act through the selected tree's SynthTransferHandler.
    cutItem = item(edit, getCutLabel(), () -> transfer(TransferHandler.getCutAction()));
    copyItem = item(edit, getCopyLabel(), () -> transfer(TransferHandler.getCopyAction()));
    pasteItem = item(edit, getPasteLabel(), () -> transfer(TransferHandler.getPasteAction()));
    // Enabled states are recomputed each time the Edit menu opens, so they follow the current
    // history and lock rather than the state at build time.
    edit.addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(MenuEvent e) {
        updateEditItems();
      }

      @Override
      public void menuDeselected(MenuEvent e) {
      }

      @Override
      public void menuCanceled(MenuEvent e) {
      }
    });

    JMenu synth = menu(bar, getSynthShortName() + " Synth");
    // Stores the new frame in synthFrame before showing its status; the Library item below does
    // the same with libraryFrame.
    item(synth, getSynthName() + " Synth Window", () -> updateStatus(synthFrame = createSynthFrame(SynthSettings.maximiseWindows, SynthSettings.iconifyWindows, SynthSettings.considerDefaults, SynthSettings.setDefaults)));
    item(synth, "Transfer", () -> withSelected(d -> transferToSynth(d.getSynth(), SynthPort.PRIMARY)));
    item(synth, "Apply", () -> withSelected(d -> applyToSynth(d.getSynth(), SynthPort.PRIMARY)));
    item(synth, "Send All", this::sendAllToSynth);
    synth.addSeparator();
    synth.add(portMenu("Primary Port", SynthPort.PRIMARY, true));
    // Without secondary support this menu shows only a disabled item.
    synth.add(portMenu("Secondary Port", SynthPort.SECONDARY, supportsSecondary()));

    JMenu library = menu(bar, "Library");
    item(library, "Library Window", () -> updateStatus(libraryFrame = createLibraryFrame(SynthSettings.maximiseWindows, SynthSettings.iconifyWindows, SynthSettings.considerDefaults, SynthSettings.setDefaults)));
    item(library, "Library Tools...", this::openLibraryTools);

    JMenu help = menu(bar, "Help");
    item(help, "Contents", this::showHelp);
    // The wizard has no method of its own; it is sent to onAction as an ActionEvent with the
    // command "wizard".
    item(help, "Wizard...", () -> onAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "wizard")));
    item(help, "Tips...", () -> showTips(this));
    item(help, "About", () -> JOptionPane.showMessageDialog(this, getAboutText() + getBuildInfo() + "\nBuild id " + getBuildId(), "About " + getAppName(), JOptionPane.INFORMATION_MESSAGE));
    setJMenuBar(bar);

    JPanel tools = new JPanel(new GridLayout(1, 2));
    tools.add(mainToolBar);
    tools.add(editToolBar);
    add(tools, BorderLayout.NORTH);
    // The desktop is only laid out when allowsDesktop is true; getSelectedDocument and reloadAfter
    // still read it either way.
    if (allowsDesktop())
      add(desktop, BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);
    // Closing is left to the listener so the close box takes the same path as File > Exit:
    // preferences saved, library flushed, then the VM exits.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        exit();
      }
    });
    setSize(1000, 700);
    // startUp is queued on the event thread rather than run inside the constructor.
    EventQueue.invokeLater(this::startUp);
  }

  /**
   * Shows the window once the program is built, with its placeholder window, the auto-load and the
   * tips.
   */
  private void startUp() {
    setVisible(true);
    // The placeholder window is optional; only a non-null one updates the status bar.
    DocumentFrame placeholder = createPlaceholderFrame(SynthSettings.maximiseWindows, SynthSettings.iconifyWindows, SynthSettings.considerDefaults, SynthSettings.setDefaults);
    if (placeholder != null)
      updateStatus(placeholder);
    // Auto-load pushes the primary synth to the primary port only when the program supports it and
    // the setting is on.
    if (supportsAutoLoad() && SynthSettings.autoLoad)
      applyToSynth(getPrimarySynth(), SynthPort.PRIMARY);
    if (SynthSettings.showTipsOnStartup)
      showTips(this);
  }

  private static JMenu menu(JMenuBar bar, String label) {
    JMenu menu = new JMenu(label);
    bar.add(menu);
    return menu;
  }

  private static JMenuItem item(JMenu menu, String label, Runnable action) {
    JMenuItem item = new JMenuItem(label);
    item.setName(label);
    item.addActionListener(e -> action.run());
    menu.add(item);
    return item;
  }

  /**
   * The port's choice of MIDI output, at most getMaxSlots of them.
   */
  private JMenu portMenu(String label, SynthPort port, boolean supported) {
    JMenu menu = new JMenu(label);
    if (!supported) {
      JMenuItem none = new JMenuItem(getNoSecondaryLabel());
      none.setEnabled(false);
      menu.add(none);
      return menu;
    }
    // Only the first getMaxSlots device names are listed: with five devices and a limit of 3, the
    // first three appear. The one matching the port's current device starts selected, and the
    // group keeps the choice exclusive.
    ButtonGroup group = new ButtonGroup();
    Vector names = SynthPort.getDeviceNames();
    for (int i = 0; i < names.size() && i < getMaxSlots(); i++) {
      String name = (String) names.get(i);
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(name, name.equals(port.getDeviceName()));
      // Choosing an item only changes the port's device name.
      item.addActionListener(e -> port.setDeviceName(name));
      group.add(item);
      menu.add(item);
    }
    return menu;
  }

  public DocumentFrame getSelectedDocument() {
    return (DocumentFrame) desktop.getSelectedFrame();
  }

  /**
   * Does nothing when no window is selected, so every menu item and button that needs a document
   * does nothing without one.
   */
  private void withSelected(java.util.function.Consumer<DocumentFrame> action) {
    if (getSelectedDocument() != null)
      action.accept(getSelectedDocument());
  }

  private void newDocument() {
    DocumentFrame document = createNewDocument();
    if (document != null)
      updateStatus(document);
  }

  private void open() {
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      DocumentFrame document = openFile(chooser.getSelectedFile(), SynthSettings.maximiseWindows, SynthSettings.iconifyWindows, SynthSettings.considerDefaults, SynthSettings.setDefaults);
      if (document != null)
        updateStatus(document);
    }
  }

  /**
   * A document opened from a file passes that file; a new document without a file passes the
   * chosen output file instead.
   */
  private static File ownFile(DocumentFrame document, File output) {
    return document.getFile() != null ? document.getFile() : output;
  }

  private void export(java.util.function.BiConsumer<DocumentFrame, File> exporter) {
    DocumentFrame document = getSelectedDocument();
    if (document != null && chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
      exporter.accept(document, chooser.getSelectedFile());
  }

  private void transfer(Action action) {
    // The event's source is the selected document's tree, which lets the standard action find that
    // tree's transfer handler; its command is the action's own name.
    withSelected(d -> action.actionPerformed(new ActionEvent(d.getTree(), ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.NAME))));
  }

  /**
   * Undoes or redoes, then shows every document window's current contents and state.
   */
  private void reloadAfter(Runnable change) {
    change.run();
    // Every internal frame on the desktop is cast to DocumentFrame, so only DocumentFrames may be
    // added to it.
    for (JInternalFrame frame : desktop.getAllFrames())
      ((DocumentFrame) frame).reload();
  }

  private void updateEditItems() {
    undoItem.setEnabled(undoHistory.canUndo());
    redoItem.setEnabled(undoHistory.canRedo());
    cutItem.setEnabled(canCut());
    copyItem.setEnabled(canCopy());
    // Paste is enabled by isEditEnabled alone, not by whether anything has been cut or copied.
    pasteItem.setEnabled(isEditEnabled());
  }

  private void showHelp() {
    try {
      // Any failure to find or load the help set is caught and reported in a dialog instead of
      // opening a help window.
      URL url = HelpSet.findHelpSet(getClass().getClassLoader(), getHelpPath());
      JFrame frame = new JFrame(getAppName() + " Help");
      frame.add(new JHelp(new HelpSet(getClass().getClassLoader(), url)));
      frame.setSize(700, 500);
      frame.setVisible(true);
    } catch (Exception e) {
      ErrorLog.report("Help not found", e);
    }
  }

  private void exit() {
    // Preferences are saved first; the library is flushed only while a library window is open,
    // before the window is disposed and the VM ends with status 0.
    savePreferences();
    if (libraryFrame != null)
      getSynthLibrary().flush();
    dispose();
    System.exit(0);
  }

  /**
   * Shows the state of the given window, or clears the status bar when there is none.
   */
  public void updateStatus(DocumentFrame document) {
    // The subclass draws the status; per the doc comment, a null document clears it.
    showStatus(document);
  }

  /**
   * Called by every DocumentFrame constructor to get its own tree model.
   */
  public abstract SynthModel createModel();

  protected abstract DocumentFrame createNewDocument();

  public abstract DocumentFrame openFile(File targetFile, boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults);

  protected abstract DocumentFrame createSynthFrame(boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults);

  protected abstract DocumentFrame createLibraryFrame(boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults);

  protected abstract void initLibrary();

  public abstract boolean showPreferences(int tab);

  /**
   * canCut, canCopy and isEditEnabled drive both the Edit menu items and the EditToolBar buttons.
   */
  protected abstract boolean canCut();

  protected abstract boolean canCopy();

  protected abstract boolean allowsDesktop();

  protected abstract boolean isEditEnabled();

  public abstract void savePreferences();

  protected abstract void transferToSynth(Synth synth, SynthPort port);

  public abstract void exportToFile(JFrame parent, Synth synth, File outputFile, File libraryFile);

  public abstract void exportToBulkFile(JFrame parent, Synth synth, File outputFile, File libraryFile);

  public abstract void exportToDumpFile(JFrame parent, Synth synth, File outputFile, File libraryFile);

  public abstract void exportToSequence(JFrame parent, Synth synth, File outputFile, File libraryFile);

  public abstract void exportToSysEx(JFrame parent, Synth synth, File outputFile, File libraryFile);

  public abstract void exportToSq(JFrame parent, Synth synth, File outputFile, File libraryFile);

  public abstract String getAboutText();

  public abstract String getAppName();

  public abstract String getBuildInfo();

  public abstract String getCopyLabel();

  public abstract String getCutLabel();

  public abstract FileFormat getPrimaryFormat();

  public abstract FileFormat getSynthType();

  public abstract String getHelpPath();

  /**
   * Caps the number of MIDI devices each port menu lists.
   */
  public abstract int getMaxSlots();

  public abstract String getPasteLabel();

  public abstract Synth getPrimarySynth();

  public abstract boolean supportsSecondary();

  public abstract String getSynthName();

  public abstract String getNoSecondaryLabel();

  protected abstract void applyToSynth(Synth synth, SynthPort port);

  public abstract void openSettings();

  /**
   * Read once in the constructor to set Features' lock.
   */
  public abstract boolean isLocked();

  public abstract void showTips(JFrame parent);

  protected abstract void showStatus(DocumentFrame document);

  public abstract void sendAllToSynth();

  public abstract SynthLibrary getSynthLibrary();

  public abstract String getSynthShortName();

  protected abstract DocumentFrame createPlaceholderFrame(boolean maximise, boolean iconify, boolean considerDefaults, boolean setdefaults);

  protected abstract boolean supportsAutoLoad();

  public abstract void openLibraryTools();

  public abstract void onAction(ActionEvent e);

  public abstract String getBuildId();

  /**
   * The program's signature key data; nothing verifies it.
   */
  public abstract String getSignatureKey();

  /**
   * The selected window, its synth's name and state and the ports it sends to.
   */
  public class StatusBar extends JPanel {
    private final JLabel window = label();
    private final JLabel device = label();
    private final JLabel state = label();
    private final JLabel primary = label();
    private final JLabel secondary = label();

    /**
     * One row of five equal etched labels: window, device, state, primary port and secondary port.
     */
    StatusBar() {
      super(new GridLayout(1, 5));
      add(window);
      add(device);
      add(state);
      add(primary);
      add(secondary);
    }

    /**
     * Labels start as a single space, as clear leaves them, rather than with empty text.
     */
    private JLabel label() {
      JLabel label = new JLabel(" ");
      label.setBorder(BorderFactory.createEtchedBorder());
      return label;
    }

    public void showWindowName(String text) {
      window.setText(text);
    }

    public void showDeviceName(String text) {
      device.setText(text);
    }

    public void showDeviceState(String text) {
      state.setText(text);
    }

    public void showPrimaryPort(String text) {
      primary.setText(text);
    }

    public void showSecondaryPort(String text) {
      secondary.setText(text);
    }

    public void clear() {
      for (JLabel label : new JLabel[] {window, device, state, primary, secondary})
        label.setText(" ");
    }

    public String getText() {
      // Joins the five labels in order with '|'; a cleared bar gives " | | | | ".
      return window.getText() + "|" + device.getText() + "|" + state.getText() + "|" + primary.getText() + "|" + secondary.getText();
    }
  }

  /**
   * New, Open, Transfer and Send; Transfer needs a selected window.
   */
  public class MainToolBar extends JToolBar {
    private final JButton transfer;

    MainToolBar() {
      add(button("New", LibrarianApp.this::newDocument));
      add(button("Open", LibrarianApp.this::open));
      transfer = button("Transfer", () -> withSelected(d -> transferToSynth(d.getSynth(), SynthPort.PRIMARY)));
      add(transfer);
      add(button("Send All", LibrarianApp.this::sendAllToSynth));
    }

    /**
     * Only the Transfer button depends on a selected window; New, Open and Send All stay enabled.
     */
    public void refresh() {
      transfer.setEnabled(getSelectedDocument() != null);
    }
  }

  /**
   * Cut, Copy and Paste, enabled as the program allows.
   */
  public class EditToolBar extends JToolBar {
    private final JButton cut = button("Cut", () -> transfer(TransferHandler.getCutAction()));
    private final JButton copy = button("Copy", () -> transfer(TransferHandler.getCopyAction()));
    private final JButton paste = button("Paste", () -> transfer(TransferHandler.getPasteAction()));

    EditToolBar() {
      add(cut);
      add(copy);
      add(paste);
    }

    /**
     * Same checks as the Edit menu, applied to the buttons when update is called.
     */
    public void update() {
      cut.setEnabled(canCut());
      copy.setEnabled(canCopy());
      paste.setEnabled(isEditEnabled());
    }
  }

  /**
   * Shared by both toolbars: each button runs its action on click and carries its label as its
   * component name.
   */
  private static JButton button(String label, Runnable action) {
    JButton button = new JButton(label);
    button.setName(label);
    button.addActionListener(e -> action.run());
    return button;
  }
}
