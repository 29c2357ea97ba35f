package common.undo;

import javax.swing.undo.CompoundEdit;

/**
 * Several edits undone and redone as one, under a title.
 */
public class NamedCompoundEdit extends CompoundEdit {
  private final String title;

  public NamedCompoundEdit(String title) {
    this.title = title;
  }

  @Override
  public String getPresentationName() {
    return title;
  }
}
