package model.sybank;

import common.synth.SynthElement;
import mitaVik.DataBlock;
import model.nodes.PanItem;
import model.nodes.PanLeaf;

/**
 * One operator of an SY voice: a fixed-size block of parameters, the last naming the pan it uses.
 */
public class SyOperator extends DataBlock implements PanItem, PanLeaf {
  public static int dataSize = 32;

  public SyOperator(SynthElement parent, int index) {
    super(parent, "Operator " + (index + 1), dataSize, 0);
  }

  @Override
  public int getPanIndex() {
    return data[dataSize - 1] & 0xff;
  }

  @Override
  public void setPanIndex(int index) {
    data[dataSize - 1] = (byte) index;
  }
}
