package synth.microtuning;

import mitaVik.DataBlock;

/**
 * A microtuning: one byte of tuning per key.
 */
public class Microtuning extends DataBlock {
  public Microtuning(MicrotuningSet parent) {
    super(parent, "INIT TUNE", 128, 0);
  }
}
