package transfer;

import common.undo.NamedCompoundEdit;
import edits.PanDataEdit;
import mitaVik.pans.PanGroupSource;
import model.pan.Pan;

/**
 * Applies pan settings to pans, as undoable edits.
 */
public class PanApply {
  public static void apply(int pasteMode, PanSource source, Pan target, NamedCompoundEdit edit) {
    String name = source instanceof Pan ? ((Pan) source).getName() : target.getName();
    edit.addEdit(new PanDataEdit(target, source.getPanData(), name).done());
  }

  /**
   * The sources go to the target and the pans after it, as far as the set reaches.
   */
  public static void apply(int pasteMode, PanGroupSource sources, Pan target, NamedCompoundEdit edit) {
    for (int i = 0; i < sources.size() && target.getNumber() + i < target.getMembers().size(); i++)
      apply(pasteMode, sources.get(i), target.getMembers().get(target.getNumber() + i), edit);
  }
}
