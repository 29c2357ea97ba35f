package model.pan;

import common.synth.SynthCollection;
import common.synth.SynthElement;

/**
 * The 32 pannings.
 */
public class PanSet extends SynthCollection<Pan> {
  public PanSet(SynthElement parent) {
    super(parent, 0);
    name = "Pannings";
    for (int i = 0; i < 32; i++)
      add(new Pan(this));
  }
}
