package mitaVik;

import common.synth.SynthElement;
import common.synth.SynthObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A fixed-size block of SY settings that the disk formats store as it is: performance, program
 * states, patch state, program map and effect data. write and read cover the first size bytes;
 * the codecs store the sections beyond them at their own places in the file.
 */
public class DataBlock extends SynthObject {
  private final int size;

  public DataBlock(SynthElement parent, String name, int size, int sections) {
    super((SynthObject) parent, 0);
    this.name = name;
    this.size = size;
    data = new byte[size + sections];
  }

  @Override
  public void reset() {
    data = new byte[data.length];
  }

  public final void write(OutputStream out) throws IOException {
    write(out, 0, size);
  }

  public final void read(InputStream in) throws IOException {
    read(in, 0, size);
  }

  public final void write(OutputStream out, int offset, int length) throws IOException {
    out.write(data, offset, length);
  }

  public final void read(InputStream in, int offset, int length) throws IOException {
    in.readNBytes(data, offset, length);
  }

  /**
   * The MIDI device number the document's dumps address.
   */
  public final int getDeviceNumber() {
    return ((SyPatchSource) getSource()).getDeviceNumber();
  }

  public final byte[] getData() {
    return data;
  }
}
