package model.sybank;

import common.synth.SynthElement;
import mitaVik.DataBlock;

/**
 * One operator of an SY voice: a fixed-size block of parameters.
 */
public class SyOperator extends DataBlock {
  public static int dataSize = 32;

  public SyOperator(SynthElement parent, int index) {
    super(parent, "Operator " + (index + 1), dataSize, 0);
  }
}
