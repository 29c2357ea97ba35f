package mitaVik;

import common.CopyBuffer;
import common.DocumentFrame;
import common.LibrarianApp;
import common.PasteParent;
import common.synth.SynthElement;
import common.synth.SynthObject;
import common.undo.NamedCompoundEdit;
import common.undo.ReplaceEdit;
import edits.PanOrderEdit;
import mitaVik.panning.PanningPaste;
import model.pan.Pan;
import model.pan.PanSet;
import model.voice.Voice;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.undo.UndoableEditSupport;

/**
 * A window on an SY document. Pans pasted onto pans go through PanningPaste, cut and paste within
 * the document moves a pan, voices pasted from another document bring the pans they use, and the
 * pan menu deletes, inserts and sorts pans; each of these can be undone.
 */
public class SyDocument extends DocumentFrame implements PasteParent {
  private final SyPatchSource source;

  public SyDocument(LibrarianApp app, SyPatchSource source, File file, UndoableEditSupport undo, JDesktopPane desktop, int width, int height, boolean maximise, boolean iconify, boolean considerDefaults, boolean setDefaults) {
    super(app, source, file, undo, desktop, width, height, maximise, iconify, considerDefaults, setDefaults);
    this.source = source;
    JPopupMenu pans = new JPopupMenu();
    item(pans, "Delete Panning", () -> {
      if (getSelectedObject() instanceof Pan)
        deletePan((Pan) getSelectedObject());
    });
    item(pans, "Insert Panning", () -> {
      if (getSelectedObject() instanceof Pan)
        insertPan(getSelectedObject().getNumber());
    });
    item(pans, "Sort Pannings", this::sortPans);
    tree.setComponentPopupMenu(pans);
  }

  private static void item(JPopupMenu menu, String label, Runnable action) {
    JMenuItem item = new JMenuItem(label);
    item.setName(label);
    item.addActionListener(e -> action.run());
    menu.add(item);
  }

  @Override
  public boolean confirmPaste(String question) {
    return JOptionPane.showConfirmDialog(this, question, app.getAppName(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }

  @Override
  protected void copied(SynthObject original) {
    CopyBuffer.copy(original, source, false);
  }

  /**
   * A cut pan stays where it is until it is pasted, which moves it.
   */
  @Override
  protected void cut(SynthObject original) {
    if (original instanceof Pan)
      CopyBuffer.copy(original, source, true);
    else
      super.cut(original);
  }

  @Override
  protected boolean paste(SynthObject target, SynthObject incoming) {
    int mode = CopyBuffer.isCut() ? 2 : 1;
    if (target instanceof Pan)
      PanningPaste.paste(this, source, mode, incoming, (Pan) target, undoSupport);
    else if (target instanceof PanSet)
      PanningPaste.pasteAll(source, mode, incoming, (PanSet) target, undoSupport);
    else if (target instanceof Voice && incoming instanceof Voice) {
      SyPatchSource origin = CopyBuffer.contents() instanceof Voice ? (SyPatchSource) ((Voice) CopyBuffer.contents()).getSource() : null;
      NamedCompoundEdit edit = new NamedCompoundEdit("paste " + incoming.getName());
      edit.addEdit(new ReplaceEdit("paste " + incoming.getName(), target, incoming).done());
      if (origin != null && origin != source) {
        boolean selection[] = new boolean[source.voices().size()];
        selection[target.getNumber()] = true;
        PanningPaste.copyPans(edit, origin, source, (Voice) incoming, selection);
      }
      edit.end();
      undoSupport.postEdit(edit);
    } else
      return super.paste(target, incoming);
    reload();
    return true;
  }

  private void reorder(String title, SynthElement after[], int deleted) {
    PanSet set = source.pans();
    SynthElement before[] = set.toArray();
    NamedCompoundEdit edit = new NamedCompoundEdit(title);
    edit.addEdit(new PanOrderEdit(set, before, after, title).done());
    if (deleted >= 0)
      PanningPaste.addDeleteEdit(source, edit, new int[] {deleted});
    else if (title.startsWith("insert"))
      PanningPaste.addInsertEdit(source, edit, before, after);
    else
      PanningPaste.addSortEdit(source, before, after, edit);
    edit.end();
    undoSupport.postEdit(edit);
    reload();
  }

  /**
   * Takes the pan out; the pans after it move up and a new pan fills the end.
   */
  public void deletePan(Pan pan) {
    List<SynthElement> after = new ArrayList<>(Arrays.asList(source.pans().toArray()));
    after.remove(pan);
    after.add(new Pan(source.pans()));
    reorder("delete " + pan.getName(), after.toArray(new SynthElement[0]), pan.getNumber());
  }

  /**
   * Puts a new pan at index; the pans after it move down and the last one goes.
   */
  public void insertPan(int index) {
    List<SynthElement> after = new ArrayList<>(Arrays.asList(source.pans().toArray()));
    after.add(index, new Pan(source.pans()));
    after.remove(after.size() - 1);
    reorder("insert Panning", after.toArray(new SynthElement[0]), -1);
  }

  /**
   * Puts the pans in the order of their names.
   */
  public void sortPans() {
    SynthElement after[] = source.pans().toArray();
    Arrays.sort(after, Comparator.comparing(SynthElement::getName));
    reorder("sort Pannings", after, -1);
  }
}
