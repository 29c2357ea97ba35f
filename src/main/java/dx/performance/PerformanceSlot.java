package dx.performance;

import common.synth.SynthObject;

import java.awt.datatransfer.DataFlavor;
import java.util.Arrays;

/**
 * A DX7II performance: 51 bytes holding the mode, the numbers of its two voices (bytes 1 and 2)
 * and its 20-character name at the end.
 */
public class PerformanceSlot extends SynthObject {
  public static final DataFlavor flavor = new DataFlavor(PerformanceSlot.class, "DX7 Performance");

  public PerformanceSlot(SynthObject parent, int index) {
    super(parent, index);
    flavors[0] = flavor;
    nameLength = 20;
    reset();
  }

  @Override
  public void reset() {
    byte init[] = new byte[51];
    System.arraycopy("INIT PERFORMANCE    ".getBytes(), 0, init, 31, 20);
    setData(init);
  }

  public final byte[] getData() {
    return data;
  }

  public final void setData(byte bytes[]) {
    data = Arrays.copyOf(bytes, 51);
    name = new String(data, 31, 20);
  }

  public final int getLowerVoice() {
    return data[1];
  }

  public final int getUpperVoice() {
    return data[2];
  }

  @Override
  public String toString() {
    return String.format("%02d %s", index + 1, name);
  }
}
