/*
 * Records a transfer into the shared editor synth as an undoable edit. Copies of the incoming
 * synth and of the editor's previous contents are taken at construction; redo and undo copy one of
 * them into the editor and repaint the view.
 */
package undo;

import alveVio.DxSynth;

import java.awt.Component;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A transfer into the editor synth: redo puts the incoming voices into it, undo brings back the
 * ones it held before.
 */
public class UndoableSynthEdit extends AbstractUndoableEdit {
  private final Component view;
  private final DxSynth incoming;
  private final DxSynth editor;
  private final DxSynth before;
  private final boolean modified;
  private final boolean significant;

  public UndoableSynthEdit(Component view, DxSynth incoming, DxSynth editor, boolean modified, boolean significant) {
    this.view = view;
    this.incoming = (DxSynth) incoming.clone();
    this.editor = editor;
    this.before = (DxSynth) editor.clone();
    this.modified = modified;
    this.significant = significant;
  }

  @Override
  public void redo() {
    // When canRedo is false the superclass check is skipped, so redo also applies the transfer the
    // first time instead of throwing.
    if (canRedo())
      super.redo();
    editor.copyFrom(incoming);
    view.repaint();
  }

  @Override
  public void undo() {
    super.undo();
    editor.copyFrom(before);
    view.repaint();
  }

  @Override
  public boolean isSignificant() {
    // Set by the caller, so the undo manager can pass over insignificant transfers.
    return significant;
  }

  @Override
  public String getPresentationName() {
    return modified ? "Transfer of edited voices" : "Transfer";
  }
}
