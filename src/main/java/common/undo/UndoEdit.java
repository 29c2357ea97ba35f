package common.undo;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An edit that is done when it is made: redo applies it (also the first time), undo takes it back.
 */
public abstract class UndoEdit extends AbstractUndoableEdit {
  private final String title;

  protected UndoEdit(String title) {
    this.title = title;
  }

  /**
   * Applies the change, or takes it back when done is false.
   */
  protected abstract void apply(boolean done);

  /**
   * Applies the edit and returns it, to be added to a compound edit.
   */
  public final UndoEdit done() {
    redo();
    return this;
  }

  @Override
  public void redo() {
    if (canRedo())
      super.redo();
    apply(true);
  }

  @Override
  public void undo() {
    super.undo();
    apply(false);
  }

  @Override
  public String getPresentationName() {
    return title;
  }
}
