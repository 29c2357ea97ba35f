package model.pan;

import mitaVik.DataBlock;

/**
 * A panning: 32 bytes of pan settings.
 */
public class Pan extends DataBlock {
  public Pan(PanSet parent) {
    super(parent, "INIT PAN", 32, 0);
  }
}
