package alveVio;

import alveVio.sysex.SyxFormat;
import alveVio.ui.DxDocument;
import common.DocumentFrame;
import common.FileFormat;
import common.Gui;
import common.synth.SynthSettings;
import dx.formats.midiquest.Dx7SqFormat;
import dx.formats.midiquest.Dx7SqlFormat;
import dx.voice.DxVoice;
import library.LibraryFileTools;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.SysexMessage;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import static org.junit.Assert.*;

public class AlveVioTest {
  /**
   * Temporary home folder; every file the tests write goes here.
   */
  private static File home;
  private static File standin;
  private static AlveVio app;

  @BeforeClass
  public static void start() throws Exception {
    home = Files.createTempDirectory("alvevio").toFile();
    // user.home is redirected before the app is built, so AppConfig's folder and other home-based
    // paths land in the temporary folder.
    System.setProperty("user.home", home.getPath());
    standin = new File(home, "standin.syx");
    System.setProperty("synth.standin.file", standin.getPath());
    SynthSettings.libraryPath = new File(home, "library").getPath();
    // The wizard test later expects this same device name to be chosen again.
    SynthSettings.primaryDevice = "Synth stand-in";
    // The frame is built on the event thread; idle then lets its queued start-up work run.
    app = Gui.onEdt(AlveVio::new);
    Gui.idle();
  }

  @AfterClass
  public static void stop() throws Exception {
    Gui.onEdt(() -> {
      app.dispose();
      return null;
    });
  }

  @Before
  public void clearStandIn() {
    standin.delete();
  }

  /**
   * Builds a 32-voice synth whose voices differ by name and by byte 110, which is set to the voice
   * index, so equality checks can tell the voices apart.
   */
  static DxSynth bank(String prefix) {
    DxSynth synth = new DxSynth(null, FileFormat.SYX, true, true, true);
    for (int i = 0; i < 32; i++) {
      DxVoice voice = synth.voices().get(i);
      // Edits a clone and hands it back through setData instead of writing into the array that
      // getData returned.
      byte data[] = voice.getData().clone();
      data[110] = (byte) (i % 32);
      voice.setData(data);
      voice.setName(prefix + i);
    }
    return synth;
  }

  /**
   * Concatenates the parts into one file in the temporary home, for example a format header
   * followed by a bulk dump.
   */
  private static File file(String name, byte[]... parts) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte part[] : parts)
      out.write(part);
    File f = new File(home, name);
    Files.write(f.toPath(), out.toByteArray());
    return f;
  }

  private static javax.swing.JDesktopPane desktop() throws Exception {
    return Gui.onEdt(() -> Gui.find(app.getContentPane(), javax.swing.JDesktopPane.class, d -> true));
  }

  private static common.LibrarianApp.StatusBar statusBar() throws Exception {
    return Gui.onEdt(() -> Gui.find(app.getContentPane(), common.LibrarianApp.StatusBar.class, b -> true));
  }

  private static DocumentFrame selected() throws Exception {
    return Gui.onEdt(app::getSelectedDocument);
  }

  private static void assertVoices(DxSynth expected, DocumentFrame document) {
    DxSynth synth = (DxSynth) document.getSynth();
    for (int i = 0; i < 32; i++)
      assertEquals(expected.voices().get(i), synth.voices().get(i));
  }

  /**
   * Opens through the menu and the file dialog; the result is whichever document is selected
   * afterwards, taken to be the new one.
   */
  private static DocumentFrame open(File f) throws Exception {
    Gui.menu(app, "Open...");
    Gui.choose(f);
    return selected();
  }

  private static void select(DocumentFrame document, int voice) throws Exception {
    Gui.onEdt(() -> {
      DxSynth synth = (DxSynth) document.getSynth();
      // Tree path from root to voice: the synth, its voice list, then the voice.
      document.getTree().setSelectionPath(new TreePath(new Object[] {synth, synth.voices(), synth.voices().get(voice)}));
      // Selecting the frame makes later menu actions apply to this document.
      document.setSelected(true);
      return null;
    });
  }

  /**
   * Polls up to 100 times, 100 ms apart (about ten seconds), then checks once more so that a
   * timeout fails the test.
   */
  private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 100 && !done.call(); i++)
      Thread.sleep(100);
    assertTrue(done.call());
  }

  @Test
  public void startsWithDesktopMenusAndStatusBar() throws Exception {
    assertTrue(Gui.onEdt(app::isShowing));
    // Only menus 0, 2 and 4 are checked; the ones between are not.
    String menus[] = Gui.onEdt(() -> new String[] {app.getJMenuBar().getMenu(0).getText(), app.getJMenuBar().getMenu(2).getText(), app.getJMenuBar().getMenu(4).getText()});
    assertArrayEquals(new String[] {"File", "DX Synth", "Help"}, menus);
    assertTrue(Gui.onEdt(() -> desktop().isShowing() && statusBar().isShowing()));
  }

  @Test
  public void newMakesAnEmptyDocumentAndCancelMakesNone() throws Exception {
    Gui.menu(app, "New");
    DxSynth synth = (DxSynth) selected().getSynth();
    // A fresh document holds INIT VOICE in its last voice and has no significant change yet.
    assertEquals("INIT VOICE", synth.voices().get(31).getName());
    assertFalse(synth.hasSignificantChange());

    // In appMode 1, New asks through the New Document dialog; Cancel must add no frame and OK
    // exactly one.
    SynthSettings.appMode = 1;
    int frames = Gui.onEdt(() -> desktop().getAllFrames().length);
    Gui.menu(app, "New");
    Gui.press(Gui.dialog(d -> "New Document".equals(d.getTitle())), "Cancel");
    assertEquals(frames, (int) Gui.onEdt(() -> desktop().getAllFrames().length));
    Gui.menu(app, "New");
    Gui.press(Gui.dialog(d -> "New Document".equals(d.getTitle())), "OK");
    assertEquals(frames + 1, (int) Gui.onEdt(() -> desktop().getAllFrames().length));
    SynthSettings.appMode = 0;
  }

  @Test
  public void openReadsEveryDx7FormatAndRefusesOthers() throws Exception {
    DxSynth bank = bank("OPEN ");
    // One bulk, made with 0 as voiceBulk's second argument; every file below wraps these same
    // bytes in a different way.
    byte bulk[] = SyxFormat.voiceBulk(bank, 0);
    assertVoices(bank, open(file("bank.syx", bulk)));
    // Leaves out the first 6 and the last 2 of the bulk's 4104 bytes, keeping 4096 bytes as a raw
    // file.
    assertVoices(bank, open(file("bank.bin", Arrays.copyOfRange(bulk, 6, 4102))));
    assertVoices(bank, open(file("bank.sq", Dx7SqFormat.HEADER.getBytes(), bulk)));
    DocumentFrame sql = open(file("bank.sql", Dx7SqlFormat.HEADER.getBytes(), bulk));
    assertVoices(bank, sql);
    assertEquals("DX7 SQL file", sql.getSynth().getDeviceName());

    // A text file brings up two messages in turn: the DX7 check first, then the unrecognised file
    // type.
    Gui.menu(app, "Open...");
    Gui.choose(file("notes.txt", "no voices here".getBytes()));
    assertEquals("notes.txt: Is not a DX7 File", Gui.message());
    assertEquals("Unrecognised file type", Gui.message());
  }

  @Test
  public void synthWindowsShareTheEditorSynth() throws Exception {
    // Each use of the menu opens a new frame, yet both frames show the very same editor synth
    // object.
    Gui.menu(app, "DX Synth Window");
    DocumentFrame first = selected();
    Gui.menu(app, "DX Synth Window");
    DocumentFrame second = selected();
    assertNotSame(first, second);
    assertSame(AlveVio.getDxSynth(), first.getSynth());
    assertSame(first.getSynth(), second.getSynth());
  }

  @Test
  public void libraryLoadsInTheBackgroundAndToolsRemoveDuplicates() throws Exception {
    Gui.menu(app, "Library Window");
    LibraryFileTools library = app.getLibrary();
    // The library loads in the background; nothing below may run before isLoaded.
    waitFor(library::isLoaded);
    DocumentFrame frame = selected();
    DxSynth voices = bank("LIB ");
    int entries = library.size();
    Gui.onEdt(() -> {
      // Voice 4 is added twice and voice 5 once, so the tools must report one duplicate and leave
      // voice 5 at index entries + 1, numbered to match its position.
      library.addEntry(voices.voices().get(4));
      library.addEntry(voices.voices().get(4));
      library.addEntry(voices.voices().get(5));
      library.flush();
      return null;
    });
    Gui.menu(app, "Library Tools...");
    assertEquals("1 duplicate entries removed.", Gui.message());
    assertEquals(voices.voices().get(5).getName(), library.get(entries + 1).getName());
    assertEquals(entries + 1, library.get(entries + 1).getNumber());
    // what Exit and the next start do
    Gui.onEdt(() -> {
      library.flush();
      library.readLibrary();
      return null;
    });
    // The reload from disk gives entries + 2, so only the two distinct voices were kept.
    assertEquals(entries + 2, library.size());
    // The library frame's synth is the library object itself.
    assertSame(library, frame.getSynth());

    // an unusable folder: nothing is read, and the progress dialog still closes
    AlveVio.library = new LibraryFileTools();
    String path = SynthSettings.libraryPath;
    // A one-byte plain file is given as the library path, so it cannot be read as a folder.
    SynthSettings.libraryPath = file("not-a-folder", new byte[1]).getPath();
    // Runs the load task directly instead of through the menu.
    new LibraryLoadTask(app, app).start();
    waitFor(AlveVio.library::isLoaded);
    Gui.idle();
    // No dialog may still be showing, which proves the progress dialog closes after the failed
    // load.
    assertFalse(Gui.onEdt(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof javax.swing.JDialog)));
    assertEquals(0, AlveVio.library.size());
    // Restores the path and the loaded library for later tests.
    SynthSettings.libraryPath = path;
    AlveVio.library = library;
  }

  @Test
  public void exportsWriteEveryForm() throws Exception {
    DxSynth bank = bank("EXP ");
    // The source is a bulk made with 3 as voiceBulk's second argument; the exported sequence must
    // carry exactly these bytes.
    DocumentFrame source = open(file("export.syx", SyxFormat.voiceBulk(bank, 3)));
    String items[] = {"Export File...", "Export Bulk File...", "Export SQ...", "Export SysEx...", "Export Dump File...", "Export Sequence..."};
    File out[] = new File[items.length];
    for (int i = 0; i < items.length; i++) {
      // Each export starts with voice 0 of the source selected.
      select(source, 0);
      out[i] = new File(home, "out" + i);
      Gui.menu(app, items[i]);
      Gui.choose(out[i]);
    }
    // The first four outputs are voice files that must open back to the same bank; the fifth is a
    // text dump and the sixth a MIDI file.
    for (int i = 0; i < 4; i++)
      assertVoices(bank, open(out[i]));
    // The text must list the last voice as its number 32 followed by its name.
    assertTrue(new String(Files.readAllBytes(out[4].toPath())).contains("32 EXP 31"));
    // The first event of the first track must hold the whole bulk unchanged.
    SysexMessage dump = (SysexMessage) MidiSystem.getSequence(out[5]).getTracks()[0].get(0).getMessage();
    assertArrayEquals(SyxFormat.voiceBulk(bank, 3), dump.getMessage());
  }

  @Test
  public void transferSendsAndUndoRestores() throws Exception {
    // Copy of the editor synth taken before the transfer; Undo must bring back exactly these
    // voices.
    DxSynth before = (DxSynth) AlveVio.getDxSynth().clone();
    DxSynth bank = bank("XFER ");
    DocumentFrame source = open(file("transfer.syx", SyxFormat.voiceBulk(bank, 3)));
    select(source, 0);
    Gui.menu(app, "Transfer");
    // The transfer runs in the background; the default cursor coming back marks its end.
    waitFor(() -> app.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR);
    assertEquals(bank.voices(), AlveVio.getDxSynth().voices());
    assertArrayEquals(SyxFormat.voiceBulk(bank, 0), Arrays.copyOf(Files.readAllBytes(standin.toPath()), 4104));

    Gui.menu(app, "Undo");
    assertEquals(before.voices(), AlveVio.getDxSynth().voices());

    // appMode 1: the editor synth sends on the channel it takes over, and a new document may send
    // no program change
    SynthSettings.appMode = 1;
    // initSynth is run again so the new appMode takes effect.
    AlveVio.initSynth();
    standin.delete();
    select(source, 0);
    Gui.menu(app, "Transfer");
    // Waits for 4104 bulk bytes plus 2 program-change bytes.
    waitFor(() -> standin.length() >= 4106);
    byte sent[] = Files.readAllBytes(standin.toPath());
    assertArrayEquals(SyxFormat.voiceBulk(bank, 3), Arrays.copyOf(sent, 4104));
    // Status byte 0xC3 is a program change whose low nibble 3 matches the bulk's argument; program
    // 0 follows.
    assertArrayEquals(new byte[] {(byte) 0xC3, 0}, Arrays.copyOfRange(sent, 4104, 4106));
    Gui.menu(app, "New");
    javax.swing.JDialog options = Gui.dialog(d -> "New Document".equals(d.getTitle()));
    // With this option pressed, the new document must send its bulk alone, exactly 4104 bytes.
    Gui.press(options, "Send a program change after the voices");
    Gui.press(options, "OK");
    standin.delete();
    Gui.menu(app, "Transfer");
    waitFor(() -> standin.length() >= 4104);
    // idle gives any trailing bytes time to arrive before the exact length is checked.
    Gui.idle();
    assertEquals(4104, standin.length());
    SynthSettings.appMode = 0;
    AlveVio.initSynth();

    standin.delete();
    Gui.menu(app, "Apply");
    waitFor(() -> standin.length() >= 4104);
    standin.delete();
    Gui.menu(app, "Send All");
    waitFor(() -> standin.length() >= 4104);
  }

  @Test
  public void autoLoadSendsTheEditorSynthAtStart() throws Exception {
    // With autoLoad set, a second app sends the editor synth while it starts; the flag is cleared
    // before that app is disposed.
    SynthSettings.autoLoad = true;
    AlveVio second = Gui.onEdt(AlveVio::new);
    waitFor(() -> standin.length() >= 4104);
    SynthSettings.autoLoad = false;
    Gui.onEdt(() -> {
      second.dispose();
      return null;
    });
  }

  @Test
  public void cutCopyPasteBetweenDocumentsAndLibrary() throws Exception {
    DxSynth bank = bank("CLIP ");
    DocumentFrame source = open(file("clip.syx", SyxFormat.voiceBulk(bank, 0)));
    Gui.menu(app, "New");
    DocumentFrame target = selected();
    // Copies voice 3 of the source and pastes it into voice 5 of a new document; the paste must
    // mark the target as having a modified voice.
    select(source, 3);
    Gui.menu(app, app.getCopyLabel());
    select(target, 5);
    Gui.menu(app, app.getPasteLabel());
    assertEquals(bank.voices().get(3).getName(), ((DxSynth) target.getSynth()).voices().get(5).getName());
    assertTrue(((DxSynth) target.getSynth()).isVoiceModified());

    Gui.menu(app, "Undo");
    // After Undo, the node the tree shows at voice 5 is read through Gui.shown and must be INIT
    // VOICE again.
    assertEquals("INIT VOICE", ((DxVoice) Gui.shown(target, ((DxSynth) target.getSynth()).voices(), 5)).getName());
    Gui.menu(app, "Redo");
    assertEquals(bank.voices().get(3).getName(), ((DxVoice) Gui.shown(target, ((DxSynth) target.getSynth()).voices(), 5)).getName());

    select(source, 7);
    Gui.menu(app, app.getCutLabel());
    // Cut leaves an INIT VOICE in place of voice 7; Undo restores the whole voice and Redo cuts it
    // again.
    assertEquals("INIT VOICE", ((DxSynth) source.getSynth()).voices().get(7).getName());
    Gui.menu(app, "Undo");
    assertEquals(bank.voices().get(7), ((DxSynth) source.getSynth()).voices().get(7));
    Gui.menu(app, "Redo");

    String status = Gui.onEdt(statusBar()::getText);
    // The status bar joins the file path, the format, the modified state and the primary device
    // with bars.
    assertEquals(source.getFile().getPath() + "|System Exclusive file|modified|Primary: Synth stand-in| ", status);
    Gui.menu(app, "DX Synth Window");
    // Cut is looked up by its name and must stay disabled in the DX Synth window.
    JMenuItem cut = Gui.onEdt(() -> Gui.find(app.getJMenuBar(), JMenuItem.class, i -> app.getCutLabel().equals(i.getName())));
    Gui.menu(app, app.getCutLabel());
    assertFalse(Gui.onEdt(cut::isEnabled));

    Gui.menu(app, "Library Window");
    LibraryFileTools library = app.getLibrary();
    waitFor(library::isLoaded);
    int entries = library.size();
    select(source, 3);
    Gui.menu(app, app.getCopyLabel());
    Gui.onEdt(() -> {
      // Selecting the library frame makes the library the paste target, so the copied voice is
      // appended at index entries.
      Gui.find(desktop(), alveVio.ui.DxLibraryFrame.class, f -> true).setSelected(true);
      return null;
    });
    Gui.menu(app, app.getPasteLabel());
    assertEquals(entries + 1, library.size());
    assertEquals(bank.voices().get(3).getName(), library.get(entries).getName());
  }

  @Test
  public void preferencesSettingsTipsWizardAndAbout() throws Exception {
    Gui.menu(app, "Preferences...");
    javax.swing.JDialog prefs = Gui.dialog(d -> "Preferences".equals(d.getTitle()));
    String path = SynthSettings.libraryPath;
    Gui.onEdt(() -> {
      Gui.find(prefs, JTextField.class, t -> true).setText(new File(home, "other").getPath());
      return null;
    });
    Gui.press(prefs, "OK");
    // Changing the library path only asks for a restart; the setting is then put back by hand.
    assertEquals("The Library path has changed. Please restart dx.factory.", Gui.message());
    SynthSettings.libraryPath = path;

    Gui.menu(app, "Settings...");
    javax.swing.JDialog settings = Gui.dialog(d -> "Settings".equals(d.getTitle()));
    // Pressing this box turns undo of transfers off; the test turns it back on.
    Gui.press(settings, "Keep transfers for undo");
    Gui.press(settings, "OK");
    assertFalse(SynthSettings.undoEnabled);
    SynthSettings.undoEnabled = true;

    Gui.menu(app, "Tips...");
    javax.swing.JDialog tips = Gui.dialog(d -> d.getTitle().contains("Tips"));
    Gui.press(tips, "Next Tip");
    Gui.press(tips, "Close");
    // After one Next Tip and Close, currentTip must be 1.
    assertEquals(1, SynthSettings.currentTip);

    SynthSettings.primaryDevice = "";
    Gui.menu(app, "Wizard...");
    Gui.press(Gui.dialog(d -> "Welcome".equals(d.getTitle())), "OK");
    assertEquals("Synth stand-in", SynthSettings.primaryDevice);

    Gui.menu(app, "About");
    assertTrue(Gui.message().contains("Build id 1398445098381"));

    Gui.menu(app, "Contents");
    // Help contents opens its own frame titled dx.factory Help.
    assertTrue(Gui.onEdt(() -> Arrays.stream(java.awt.Frame.getFrames()).anyMatch(f -> f.isShowing() && "dx.factory Help".equals(f.getTitle()))));
  }
}
