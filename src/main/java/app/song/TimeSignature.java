package app.song;

import common.synth.SynthObject;

/**
 * One entry of a song's time signature list, stored as one byte.
 */
public class TimeSignature extends SynthObject {
  private byte value = 28;

  public TimeSignature(TimeSignatureCollection parent, int index) {
    super(parent, index);
  }

  public final byte getValue() {
    return value;
  }

  public final void setValue(byte value) {
    this.value = value;
  }

  @Override
  public void reset() {
    value = 28;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && value == ((TimeSignature) obj).value;
  }
}
