/*
 * Records a pan's bytes and name before and after a paste; apply copies one set into the pan and
 * sets the matching name.
 */
package edits;

import common.undo.UndoEdit;
import model.pan.Pan;

/**
 * Gives a pan other settings and name, and back on undo.
 */
public class PanDataEdit extends UndoEdit {
  private final Pan pan;
  private final byte before[];
  private final String beforeName;
  private final byte after[];
  private final String afterName;

  public PanDataEdit(Pan pan, byte data[], String name) {
    super("paste " + name);
    this.pan = pan;
    // Cloned so later changes to the pan's array leave the saved copy intact.
    before = pan.getData().clone();
    beforeName = pan.getName();
    after = data.clone();
    afterName = name;
  }

  @Override
  protected void apply(boolean done) {
    // Copies into the pan's own array, keeping that array in place.
    System.arraycopy(done ? after : before, 0, pan.getData(), 0, after.length);
    pan.setName(done ? afterName : beforeName);
  }

  @Override
  public boolean isSignificant() {
    // Unchanged bytes and name make the edit insignificant.
    return !java.util.Arrays.equals(before, after) || !beforeName.equals(afterName);
  }
}
