package app.song;

import common.synth.SynthObject;

/**
 * One entry of a song's pattern chain: a pattern number, or 255 for the end of the chain.
 */
public class PatternChain extends SynthObject {
  private int value = 255;

  public PatternChain(PatternChainCollection parent, int index) {
    super(parent, index);
  }

  public final int getValue() {
    return value;
  }

  public final void setValue(int value) {
    this.value = value;
  }

  @Override
  public void reset() {
    value = 255;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && value == ((PatternChain) obj).value;
  }
}
