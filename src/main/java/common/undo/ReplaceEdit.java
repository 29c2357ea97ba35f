package common.undo;

import common.synth.SynthObject;

/**
 * Puts an object in the place of another, and back on undo.
 */
public class ReplaceEdit extends UndoEdit {
  private final SynthObject parent;
  private final int index;
  private final SynthObject before;
  private final SynthObject after;

  public ReplaceEdit(String title, SynthObject target, SynthObject incoming) {
    super(title);
    parent = target.getParent();
    index = target.getNumber();
    before = target;
    after = incoming;
  }

  @Override
  protected void apply(boolean done) {
    parent.set(done ? after : before, index);
  }
}
