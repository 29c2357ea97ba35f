/*
 * Holds the 32 pannings: find looks one up by its name-and-settings key, and order replaces their
 * sequence.
 */
package model.pan;

import common.synth.SynthCollection;
import common.synth.SynthElement;
import common.synth.SynthObject;
import mitaVik.pans.PanGroupSource;

import java.awt.datatransfer.DataFlavor;

/**
 * The 32 pannings.
 */
public class PanSet extends SynthCollection<Pan> implements PanGroupSource {
  public static final DataFlavor FLAVOR = new DataFlavor(PanSet.class, "SY Pannings");

  public PanSet(SynthElement parent) {
    super(parent, 0);
    name = "Pannings";
    flavors[0] = FLAVOR;
    for (int i = 0; i < 32; i++)
      add(new Pan(this));
  }

  /**
   * Scans in order and returns the first match, or null when none matches, so the lower-numbered
   * of two identical pans wins.
   */
  public Pan find(Object key) {
    for (int i = 0; i < size(); i++)
      if (get(i).getKey().equals(key))
        return get(i);
    return null;
  }

  /**
   * Puts the pans in the given order; each takes its position as its number.
   */
  public void order(SynthElement members[]) {
    // Clearing first leaves exactly the given members, so the set's size follows the array's
    // length.
    children.clear();
    for (SynthElement pan : members)
      add((SynthObject) pan);
  }
}
