/*
 * Holds the two user microtunings, each a 128-byte block under the initial name, added in order at
 * construction.
 */
package synth.microtuning;

import common.synth.SynthCollection;
import common.synth.SynthElement;

/**
 * The two user microtunings.
 */
public class MicrotuningSet extends SynthCollection<Microtuning> {
  public MicrotuningSet(SynthElement parent) {
    super(parent, 0);
    name = "Microtunings";
    for (int i = 0; i < 2; i++)
      add(new Microtuning(this));
  }
}
