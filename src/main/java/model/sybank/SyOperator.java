package model.sybank;

import common.synth.SynthObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One operator of an SY voice: a fixed-size block of parameters.
 */
public class SyOperator extends SynthObject {
  public static int dataSize = 32;

  public SyOperator(SynthObject parent, int index) {
    super(parent, index);
    name = "Operator " + (index + 1);
    data = new byte[dataSize];
  }

  @Override
  public void reset() {
    data = new byte[dataSize];
  }

  public final void write(OutputStream out) throws IOException {
    out.write(data);
  }

  public final void read(InputStream in) throws IOException {
    in.readNBytes(data, 0, dataSize);
  }
}
