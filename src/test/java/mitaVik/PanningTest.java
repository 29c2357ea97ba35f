/*
 * Drives the running librarian through its menus and tree popup to check that copying, cutting,
 * pasting, deleting, sorting and inserting pannings carry panning data between documents. It also
 * checks that operators' pan indexes keep pointing at the right slot, across Undo and Redo too.
 * One application is built once for the class and shared by every test, and each test opens fresh
 * documents with New. Helpers build a document whose voice 0 has two operators on pan 3, select a
 * tree path in a chosen document, and read back an operator's pan index.
 */
package mitaVik;

import common.Gui;
import common.synth.SynthObject;
import common.synth.SynthSettings;
import dumpfile.SyContent;
import model.pan.Pan;
import model.sybank.SyOperator;
import model.voice.Voice;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

import static org.junit.Assert.*;

public class PanningTest {
  private static MitaVik app;

  @BeforeClass
  public static void start() throws Exception {
    // Pointing user.home at a fresh temporary directory keeps anything the application stores
    // under the user's home, including the library folder below, inside a throwaway directory.
    File home = Files.createTempDirectory("panning").toFile();
    System.setProperty("user.home", home.getPath());
    SynthSettings.libraryPath = new File(home, "library").getPath();
    // The application is constructed on the event dispatch thread, as Swing requires, and Gui.idle
    // is called before any test drives it.
    app = Gui.onEdt(MitaVik::new);
    Gui.idle();
  }

  /**
   * A new document whose pan 3 is set and whose voice 0 uses it with both its operators.
   */
  private static SyDocument document(String panName) throws Exception {
    Gui.menu(app, "New");
    // The document just made by New is read back as the app's selected document.
    SyDocument document = (SyDocument) Gui.onEdt(app::getSelectedDocument);
    SyPatchSource source = (SyPatchSource) document.getSynth();
    Pan pan = source.pans().get(3);
    pan.setName(panName);
    SyContent.fill(pan, 7);
    Voice voice = source.voices().get(0);
    voice.setName(panName + " VCE");
    for (int i = 0; i < 2; i++) {
      SyOperator op = new SyOperator(voice, i);
      op.setPanIndex(3);
      voice.add(op);
    }
    return document;
  }

  private static SyPatchSource source(SyDocument document) {
    return (SyPatchSource) document.getSynth();
  }

  private static void select(SyDocument document, SynthObject... path) throws Exception {
    Gui.onEdt(() -> {
      // The path starts at the synth root and then lists the given objects, so passing pans() and
      // a pan gives [synth, pans, pan].
      Object nodes[] = new Object[path.length + 1];
      nodes[0] = document.getSynth();
      System.arraycopy(path, 0, nodes, 1, path.length);
      // Marking the document selected makes app-level commands such as Copy, Paste and Undo act on
      // this document rather than another open one.
      document.setSelected(true);
      document.getTree().setSelectionPath(new TreePath(nodes));
      return null;
    });
  }

  private static void popup(SyDocument document, String label) throws Exception {
    Gui.onEdt(() -> {
      // Items are matched by component name, not by their visible text.
      Gui.find(document.getTree().getComponentPopupMenu(), JMenuItem.class, i -> label.equals(i.getName())).doClick();
      return null;
    });
  }

  private static int panOf(SyDocument document) {
    // Reads operator 1 of voice 0; document() put both operators on the same pan, so this one
    // shows whether indexes were followed.
    return source(document).voices().get(0).get(1).getPanIndex();
  }

  @Test
  public void pastedPanCanBeUndoneAndRedone() throws Exception {
    SyDocument a = document("WIDE PAN");
    SyDocument b = document("NARROW");
    Pan copied = source(a).pans().get(3);
    select(a, source(a).pans(), copied);
    Gui.menu(app, app.getCopyLabel());
    Pan target = source(b).pans().get(6);
    select(b, source(b).pans(), target);
    Gui.menu(app, app.getPasteLabel());
    assertEquals("WIDE PAN", target.getName());
    assertArrayEquals(copied.getData(), target.getData());
    Gui.menu(app, "Undo");
    // After Undo the target slot must carry INIT PAN again, the name this test expects before
    // anything was pasted there.
    assertEquals("INIT PAN", target.getName());
    Gui.menu(app, "Redo");
    assertEquals("WIDE PAN", target.getName());

    // Copying the whole panning bank rather than one pan, then pasting it onto b's bank, must
    // leave slot 3 with the same key in both documents.
    select(a, source(a).pans());
    Gui.menu(app, app.getCopyLabel());
    select(b, source(b).pans());
    Gui.menu(app, app.getPasteLabel());
    assertEquals(source(a).pans().get(3).getKey(), source(b).pans().get(3).getKey());
  }

  @Test
  public void cutAndPasteWithinADocumentMovesThePan() throws Exception {
    SyDocument a = document("MOVE PAN");
    Pan moved = source(a).pans().get(3);
    select(a, source(a).pans(), moved);
    Gui.menu(app, app.getCutLabel());
    // After the cut, pasting onto slot 8 must move the very same Pan object there and make the
    // operators follow it to index 8.
    select(a, source(a).pans(), source(a).pans().get(8));
    Gui.menu(app, app.getPasteLabel());
    assertSame(moved, source(a).pans().get(8));
    assertEquals(8, panOf(a));
    // Undo must put the moved pan back at 3 in the model and in the shown tree node, and take the
    // operators back with it.
    select(a, source(a).pans(), moved);
    Gui.menu(app, "Undo");
    assertSame(moved, source(a).pans().get(3));
    assertSame(moved, Gui.shown(a, source(a).pans(), 3));
    assertEquals(3, panOf(a));
  }

  @Test
  public void pastedVoicesBringTheirPans() throws Exception {
    SyDocument a = document("OWN PAN");
    Gui.menu(app, "New");
    SyDocument b = (SyDocument) Gui.onEdt(app::getSelectedDocument);
    source(b).pans().get(0).setName("USED PAN");
    select(a, source(a).voices(), source(a).voices().get(0));
    Gui.menu(app, app.getCopyLabel());
    select(b, source(b).voices(), source(b).voices().get(2));
    Gui.menu(app, app.getPasteLabel());
    Voice pasted = source(b).voices().get(2);
    assertEquals("OWN PAN VCE", pasted.getName());
    // The pan that came with the pasted voice is found through its operator's index rather than
    // assumed to be at a fixed slot.
    Pan created = source(b).pans().get(pasted.get(0).getPanIndex());
    assertEquals("OWN PAN", created.getName());
    assertArrayEquals(source(a).pans().get(3).getData(), created.getData());

    // With panCopy off, pasting the same voice again brings no pan along, so its operator keeps
    // index 3 exactly as copied from a.
    SynthSettings.panCopy = false;
    select(b, source(b).voices(), source(b).voices().get(5));
    Gui.menu(app, app.getPasteLabel());
    assertEquals(3, source(b).voices().get(5).get(0).getPanIndex());
    SynthSettings.panCopy = true;
  }

  @Test
  public void deletedAndSortedPansAreFollowed() throws Exception {
    SyDocument a = document("ZZ PAN");
    select(a, source(a).pans(), source(a).pans().get(1));
    // Deleting pan 1 shifts later pans down one: ZZ PAN moves from 3 to 2 and the operators follow
    // it.
    popup(a, "Delete Panning");
    assertEquals(2, panOf(a));
    assertEquals("ZZ PAN", source(a).pans().get(2).getName());
    // Sorting puts ZZ PAN at 31 and moves the operators there too; Undo then returns them to 2.
    popup(a, "Sort Pannings");
    assertEquals("ZZ PAN", source(a).pans().get(31).getName());
    assertEquals(31, panOf(a));
    Gui.menu(app, "Undo");
    assertEquals(2, panOf(a));

    // With panUndo off, Insert Panning at 0 still shifts ZZ PAN up to 3, but the operator's index
    // stays at 2.
    SynthSettings.panUndo = false;
    select(a, source(a).pans(), source(a).pans().get(0));
    popup(a, "Insert Panning");
    assertEquals("ZZ PAN", source(a).pans().get(3).getName());
    assertEquals(2, panOf(a));
    SynthSettings.panUndo = true;
  }
}
