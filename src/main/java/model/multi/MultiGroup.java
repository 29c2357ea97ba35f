/*
 * Holds sixteen multis, built in order so each takes its position, 0 to 15, as its index.
 */
package model.multi;

import common.synth.SynthCollection;
import common.synth.SynthElement;

/**
 * The 16 multis.
 */
public class MultiGroup extends SynthCollection<Multi> {
  public MultiGroup(SynthElement parent) {
    super(parent, 0);
    name = "Multis";
    for (int i = 0; i < 16; i++)
      add(new Multi(this, i));
  }
}
