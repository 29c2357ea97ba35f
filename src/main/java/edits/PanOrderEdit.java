package edits;

import common.synth.SynthElement;
import common.undo.UndoEdit;
import model.pan.PanSet;

/**
 * Puts the pans of a set in another order, and back on undo.
 */
public class PanOrderEdit extends UndoEdit {
  private final PanSet set;
  private final SynthElement before[];
  private final SynthElement after[];

  public PanOrderEdit(PanSet set, SynthElement before[], SynthElement after[], String title) {
    super(title);
    this.set = set;
    this.before = before;
    this.after = after;
  }

  @Override
  protected void apply(boolean done) {
    set.order(done ? after : before);
  }
}
