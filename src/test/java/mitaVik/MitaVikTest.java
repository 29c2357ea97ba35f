/*
 * Drives the whole application through its Swing interface. start points user.home, the synth file
 * property, the library path and the primary device at a temporary folder, then builds one
 * application that all tests share. The helpers open files through the Open menu, make folders and
 * files under that home, and run wizards through to their summary text. The tests open and resave
 * every supported format, and export XML, spreadsheet and SysEx. They also run the DX conversion
 * wizard, import a folder into the library once, and check the bytes that Transfer sends.
 */
package mitaVik;

import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;
import common.DocumentFrame;
import common.FileFormat;
import common.Gui;
import common.synth.SynthSettings;
import dumpfile.SyContent;
import dumpfile.SyxDumpFile;
import dx.formats.midiquest.Dx7SqFormat;
import dx.formats.midiquest.Dx7SqlFormat;
import dx.voice.DxVoice;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.*;

public class MitaVikTest {
  /**
   * Shared by every test, and nothing is removed between tests, so files and library entries made
   * by one test stay in place for the next.
   */
  private static File home;
  private static File standin;
  private static MitaVik app;

  @BeforeClass
  public static void start() throws Exception {
    home = Files.createTempDirectory("mitavik").toFile();
    // Set before the application is built, so the temporary folder is in effect from the start.
    System.setProperty("user.home", home.getPath());
    standin = new File(home, "standin.syx");
    // transferSendsTheDocumentAsSysex expects to find the bytes sent by Transfer in the file named
    // by this property.
    System.setProperty("synth.standin.file", standin.getPath());
    SynthSettings.libraryPath = new File(home, "library").getPath();
    SynthSettings.primaryDevice = "Synth stand-in";
    app = Gui.onEdt(MitaVik::new);
    Gui.idle();
  }

  private static SyPatchSource document() throws Exception {
    // The selected document's synth is cast to SyPatchSource, so any other kind throws
    // ClassCastException here.
    return (SyPatchSource) Gui.onEdt(app::getSelectedDocument).getSynth();
  }

  private static SyPatchSource open(File f) throws Exception {
    // The file chooser opened by the menu is answered with f, and whatever document is selected
    // afterwards is returned.
    Gui.menu(app, "Open...");
    Gui.choose(f);
    return document();
  }

  private static File folder(String name) {
    File f = new File(home, name);
    f.mkdirs();
    return f;
  }

  /**
   * Writes the parts to f in the given order, replacing any earlier content.
   */
  private static File write(File f, byte[]... parts) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte part[] : parts)
      out.write(part);
    Files.write(f.toPath(), out.toByteArray());
    return f;
  }

  /**
   * Fills the wizard's fields and checks its boxes, presses Finish and returns the summary.
   */
  private static String runWizard(String title, String fields[][], String checks[]) throws Exception {
    // The wizard is found by its title, and its fields and boxes are found by their component
    // names, not their labels.
    JDialog wizard = Gui.dialog(d -> title.equals(d.getTitle()));
    Gui.onEdt(() -> {
      for (String field[] : fields)
        Gui.find(wizard, JTextField.class, t -> field[0].equals(t.getName())).setText(field[1]);
      for (String check : checks)
        Gui.find(wizard, JCheckBox.class, c -> check.equals(c.getName())).setSelected(true);
      return null;
    });
    Gui.press(wizard, "Finish");
    JTextArea summary = Gui.onEdt(() -> Gui.find(wizard, JTextArea.class, t -> true));
    // The summary may fill in only after Finish, so its text is polled every 100 ms up to 100
    // times, about ten seconds, and is read even if it is still empty.
    for (int i = 0; i < 100 && Gui.onEdt(summary::getText).isEmpty(); i++)
      Thread.sleep(100);
    String text = Gui.onEdt(summary::getText);
    Gui.press(wizard, "Close");
    return text;
  }

  @Test
  public void startsWithTheSyMenus() throws Exception {
    assertTrue(Gui.onEdt(app::isShowing));
    // Menu index 2 must be the SY menu.
    assertEquals("SY Synth", Gui.onEdt(() -> app.getJMenuBar().getMenu(2).getText()));
  }

  @Test
  public void opensEveryFormatAndSavesItAgain() throws Exception {
    File dir = folder("open");
    // names and formats are paired by index, so the two arrays must keep the same length and
    // order.
    String names[] = {"ALL.T01", "ALL.T02", "SEQ.K01", "SEQ.K02", "SYALL.B01", "PERF.S77", "PERF.S99", "SYNALL.B02", "REC.RAW", "KICK.W01", "DUMP.SYX", "DUMP.MID"};
    FileFormat formats[] = {FileFormat.SY77_TNN, FileFormat.SY99_TNN, FileFormat.SY77_KNN, FileFormat.SY99_KNN, FileFormat.SY99_BNN, FileFormat.SY77_BULK, FileFormat.SY99_BULK, FileFormat.SY77_SYNALL, FileFormat.SY_RAW, FileFormat.SY99_WAVE, FileFormat.SY99_SYX, FileFormat.SY99_MID};
    for (int i = 0; i < names.length; i++) {
      SyPatchSource p = SyContent.filled(new File(dir, names[i]), formats[i]);
      p.voices().get(2).setName("OPENED  02");
      p.pans().get(1).setName("OPEN PAN");
      // Voice 2 and pan 1 are changed in every file, even where the format may not carry them; the
      // switch compares only the parts each format keeps.
      p.voices().get(2).readParameter(new java.io.ByteArrayInputStream(new byte[16]), true);
      p.write();
      SyPatchSource q = open(p.getFile());
      // Detection on open must report the same format the file was written in.
      assertEquals(formats[i], q.model());
      switch (formats[i]) {
        case SY99_TNN -> {
          assertEquals(p.sequencers(), q.sequencers());
          assertEquals(p.samples(), q.samples());
        }
        case SY99_SYX -> {
          assertEquals(p.voices(), q.voices());
          assertEquals(p.multis(), q.multis());
          assertEquals(p.pans(), q.pans());
        }
        case SY99_MID -> assertEquals(p.voices(), q.voices());
        case SY77_KNN, SY99_KNN -> assertEquals(p.sequencers(), q.sequencers());
        case SY_RAW -> assertEquals(p.midiRecordings(), q.midiRecordings());
        case SY99_WAVE -> assertEquals(p.samples().getSample(0), q.samples().getSample(0));
        // The remaining formats, SY77_TNN and the bulk, SYALL and SYNALL files, are checked by
        // their performance block.
        default -> assertEquals(p.getPerformance(), q.getPerformance());
      }
    }
    File copy = new File(dir, "COPY.T01");
    // The export works on the reopened ALL.T02, so its SY99 samples and songs must survive the
    // copy.
    SyPatchSource original = open(new File(dir, "ALL.T02"));
    Gui.menu(app, "Export File...");
    Gui.choose(copy);
    SyPatchSource saved = open(copy);
    assertEquals(original.samples(), saved.samples());
    assertEquals(original.sequencers(), saved.sequencers());

    SyContent.filled(new File(dir, "SY77.SYX"), FileFormat.SY77_SYX).write();
    open(new File(dir, "SY77.SYX"));
    Gui.menu(app, "Export SysEx...");
    Gui.choose(new File(dir, "EXPORT.SYX"));
    // The exported SysEx must keep the SY77 variant and not become SY99.
    assertEquals(FileFormat.SY77_SYX, open(new File(dir, "EXPORT.SYX")).model());

    Gui.menu(app, "Open...");
    Gui.choose(write(new File(dir, "notes.txt"), "no SY data".getBytes()));
    // Opening a file with no SY data shows this message instead of opening a document.
    assertEquals("notes.txt: Is not an SY File", Gui.message());
  }

  @Test
  public void dumpAndSpreadsheetExportsWriteTheChosenParts() throws Exception {
    File dir = folder("export");
    SyPatchSource p = SyContent.filled(new File(dir, "NAMES.T01"), FileFormat.SY77_TNN);
    p.write();
    // The name is changed only in the open document, which is never saved; the exports below take
    // it from memory and must escape its < and &.
    open(p.getFile()).voices().get(0).setName("A<B&C");

    File xml = new File(dir, "names.xml");
    Gui.menu(app, "Export Dump File...");
    Gui.choose(xml);
    JDialog options = Gui.dialog(d -> "Export XML".equals(d.getTitle()));
    // Pressing a part's button leaves that part out, since the asserts below expect no multis
    // element.
    Gui.press(options, "Multis");
    Gui.press(options, "Export");
    Gui.choose(xml);
    String text = new String(Files.readAllBytes(xml.toPath()));
    assertTrue(text, text.contains("<name>A&lt;B&amp;C</name>"));
    assertTrue(text, text.contains("<pans>") && !text.contains("<multis>"));

    File sheet = new File(dir, "names-sheet.xml");
    Gui.menu(app, "Export SQ...");
    Gui.choose(sheet);
    options = Gui.dialog(d -> "Export SpreadSheetML".equals(d.getTitle()));
    Gui.press(options, "Pans");
    Gui.press(options, "Export");
    Gui.choose(sheet);
    org.w3c.dom.NodeList sheets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(sheet).getElementsByTagName("Worksheet");
    String found = "";
    for (int i = 0; i < sheets.getLength(); i++)
      found += ((org.w3c.dom.Element) sheets.item(i)).getAttribute("ss:Name") + ",";
    // The worksheets come in a fixed order; with Pans left out, the list starts with these four
    // and has no Pan Data sheet.
    assertTrue(found.startsWith("Voices,Voices (ALT),Multis,Microtuning Data,"));
    assertFalse(found.contains("Pan Data"));
    // each column of the voice table has its heading
    org.w3c.dom.NodeList rows = ((org.w3c.dom.Element) sheets.item(1)).getElementsByTagName("Row");
    // Row 0 holds the headings and row 1 the first entry, so their cell counts must match.
    assertEquals(((org.w3c.dom.Element) rows.item(1)).getElementsByTagName("Cell").getLength(), ((org.w3c.dom.Element) rows.item(0)).getElementsByTagName("Cell").getLength());

    File none = new File(dir, "none.xml");
    Gui.menu(app, "Export Dump File...");
    Gui.choose(none);
    Gui.press(Gui.dialog(d -> "Export XML".equals(d.getTitle())), "Cancel");
    // Cancelling the options dialog must leave no file behind.
    assertFalse(none.exists());
  }

  private static byte[] performances(DxSynth synth) {
    // Builds one 1650-byte message: a 6-byte head, 10 identifier bytes at offset 6, and 32 records
    // of 51 bytes. In each record a number, a second value and a 20-character name sit at offsets
    // 17, 18 and 47, plus 51 per record, so the name of record 31 ends at byte 1647.
    byte message[] = new byte[1650];
    byte head[] = {(byte) 0xF0, 0x43, 0, 0x7E, 0x0C, 0x6A};
    System.arraycopy(head, 0, message, 0, 6);
    System.arraycopy("LM  8952PM".getBytes(), 0, message, 6, 10);
    for (int i = 0; i < 32; i++) {
      message[17 + i * 51] = (byte) i;
      message[18 + i * 51] = (byte) (40 + i);
      System.arraycopy(String.format("PERFORMANCE %02d      ", i).getBytes(), 0, message, 47 + i * 51, 20);
    }
    int sum = 0;
    for (int i = 6; i < 1648; i++)
      sum += message[i];
    // The checksum makes the low 7 bits of the sum over bytes 6 to 1648 zero; a sum of 300 gives
    // (-300) & 0x7f = 84, and 300 + 84 = 384 = 3*128.
    message[1648] = (byte) (-sum & 0x7f);
    message[1649] = (byte) 0xF7;
    return message;
  }

  private static DxSynth dxBank(String prefix) {
    DxSynth synth = new DxSynth(null, FileFormat.SYX, true, true, true);
    for (int i = 0; i < 32; i++)
      synth.voices().get(i).setName(prefix + i);
    return synth;
  }

  @Test
  public void wizardConvertsDx7Files() throws Exception {
    File src = folder("dx7");
    File dest = folder("sy");
    write(new File(src, "perf.syx"), SyxFormat.voiceBulk(dxBank("PERF "), 0), performances(dxBank("")));
    // Keeps only bytes 6 to 4101 of a bulk message, a raw 4096-byte file; the asserts below count
    // it as imported but expect no J02 bank from it.
    write(new File(src, "bulk.bin"), Arrays.copyOfRange(SyxFormat.voiceBulk(dxBank("BULK "), 0), 6, 4102));
    write(new File(src, "mq.sq"), Dx7SqFormat.HEADER.getBytes(), SyxFormat.voiceBulk(dxBank("SQ "), 0));
    write(new File(src, "mq2.sql"), Dx7SqlFormat.HEADER.getBytes(), SyxFormat.voiceBulk(dxBank("SQL "), 0));
    ByteArrayOutputStream many = new ByteArrayOutputStream();
    for (int bank = 0; bank < 3; bank++)
      many.write(SyxFormat.voiceBulk(dxBank("M" + bank + " "), 0));
    // Three banks of 32 plus four single voices make 100 voices, more than one 64-voice bank
    // holds, and the asserts below read the second numbered part.
    for (int i = 0; i < 4; i++) {
      DxVoice single = new DxVoice(null, 0);
      single.setName("SINGLE " + i);
      many.write(SyxFormat.singleVoice(single, 0));
    }
    write(new File(folder("dx7/sub2"), "many.syx"), many.toByteArray());
    write(new File(src, "readme.txt"), "not a DX7 file".getBytes());

    Gui.menu(app, "Wizard...");
    String summary = runWizard("Convert DX7 Files to SY Banks", new String[][] {{"sourceDirectory", src.getPath()}, {"destinationDirectory", dest.getPath()}}, new String[] {"createLogFile", "scanSubdirectories"});
    // Six source files are found, one of them in sub2 because subdirectories are scanned; only
    // readme.txt is rejected, and a rejection is not counted as a file error.
    assertTrue(summary, summary.contains("Files Imported: 5 out of 6") && summary.contains("File Errors: 0"));
    assertTrue(new File(dest, "perf.J02").exists());
    assertFalse(new File(dest, "bulk.J02").exists());
    String log = new String(Files.readAllBytes(new File(dest, "Log File.txt").toPath()));
    assertTrue(log.contains("readme.txt") && log.contains("is not a DX7 File"));

    // Names come back padded to ten characters.
    assertEquals("PERF 5    ", open(new File(dest, "perf.J01")).voices().get(5).getName());
    SyPatchSource performanceBank = open(new File(dest, "perf.J02"));
    assertEquals("PERFORMAN", performanceBank.voices().get(3).getName().substring(0, 9));
    // The voice made from the performance message must carry 12 operators.
    assertEquals(12, performanceBank.voices().get(3).getOperatorCount());
    assertEquals("SQL 31    ", open(new File(dest, "mq2.J01")).voices().get(31).getName());
    SyPatchSource part = open(new File(dest, "sub2/many_2.J01"));
    assertEquals(64, part.voices().size());
    // Voices 64 to 99 land in many_2: bank 2 fills slots 0 to 31 and the single voices fill slots
    // 32 to 35, so single 3 sits at slot 35.
    assertEquals("M2 0      ", part.voices().get(0).getName());
    assertEquals("SINGLE 3  ", part.voices().get(35).getName());

    // a log file that cannot be made fails the run
    Gui.menu(app, "Wizard...");
    summary = runWizard("Convert DX7 Files to SY Banks", new String[][] {{"sourceDirectory", src.getPath()}, {"destinationDirectory", new File(home, "none").getPath()}}, new String[] {"createLogFile"});
    assertTrue(summary, summary.startsWith("Failed"));
  }

  @Test
  public void libraryToolsImportAFolderOnce() throws Exception {
    File src = folder("import");
    SyPatchSource all = SyContent.filled(new File(src, "ALL.T01"), FileFormat.SY77_TNN);
    all.write();
    ByteArrayOutputStream broken = new ByteArrayOutputStream();
    new sysex.PatternMessage(all.pans().get(0), 0).write(broken);
    broken.write(new byte[] {(byte) 0xF0, 0x43, 0, 0x7A, 0, 12, 'L', 'M', ' ', ' ', 'X', 'X', 'X', 'X', 'X', 'X', 0, 0, 0x7F, (byte) 0xF7});
    write(new File(src, "BROKEN.SYX"), broken.toByteArray());

    Gui.menu(app, "Library Tools...");
    String summary = runWizard("Import SY Files into the Library", new String[][] {{"sourceDirectory", src.getPath()}}, new String[] {"createLogFile"});
    // Of the three files counted, two must import and one must fail as a file error, which the log
    // then records.
    assertTrue(summary, summary.contains("Files Imported: 2 out of 3") && summary.contains("File Errors: 1"));

    int entries = app.getLibrary().size();
    boolean found = false;
    for (int i = 0; i < entries; i++)
      found |= "MY SONG1".equals(app.getLibrary().get(i).getName());
    // The song named in SyContent.filled must appear among the library entries after the import.
    assertTrue(found);
    assertTrue(new String(Files.readAllBytes(new File(src, "Log File.txt").toPath())).contains("File Error"));

    Gui.menu(app, "Library Tools...");
    runWizard("Import SY Files into the Library", new String[][] {{"sourceDirectory", src.getPath()}}, new String[] {"createLogFile"});
    // Importing the same folder a second time adds no entries and logs files as already imported.
    assertEquals(entries, app.getLibrary().size());
    assertTrue(new String(Files.readAllBytes(new File(src, "Log File.txt").toPath())).contains("File already imported"));

    // a missing folder imports nothing; a log file that cannot be made fails the run
    Gui.menu(app, "Library Tools...");
    summary = runWizard("Import SY Files into the Library", new String[][] {{"sourceDirectory", new File(home, "none").getPath()}}, new String[0]);
    assertTrue(summary, summary.contains("Files Imported: 0 out of 0"));
    new File(src, "Log File.txt").delete();
    // A folder now takes the log file's name, so the log cannot be created and the run must fail.
    folder("import/Log File.txt");
    Gui.menu(app, "Library Tools...");
    summary = runWizard("Import SY Files into the Library", new String[][] {{"sourceDirectory", src.getPath()}}, new String[] {"createLogFile"});
    assertTrue(summary, summary.startsWith("Failed"));
  }

  @Test
  public void transferSendsTheDocumentAsSysex() throws Exception {
    File dir = folder("send");
    SyPatchSource p = SyContent.filled(new File(dir, "SEND.SYX"), FileFormat.SY99_SYX);
    p.write();
    open(p.getFile());
    // Deleting the old file makes sure the comparison sees only bytes written by this transfer.
    standin.delete();
    Gui.menu(app, "Transfer");
    // The bytes sent must match the SYX file that p.write() produced, byte for byte.
    assertArrayEquals(Files.readAllBytes(p.getFile().toPath()), Files.readAllBytes(standin.toPath()));
  }
}
