package model.voice;

import dx.performance.PerformanceSlot;
import dx.voice.DxVoice;
import model.dump.DumpObject;
import model.nodes.PanGroup;
import model.nodes.PanList;
import model.sybank.SyOperator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SY voice: a 10-character name, the common parameters, its operators and optional SY99
 * additional data. Its bulk data is the format byte (0x0a for the legacy format), the parameters,
 * the operator count and the operators. The parameters are: algorithm, feedback, transpose, the
 * layer count, the key range and level of two layers (3 bytes each), the pitch control, the filter
 * control and its switch, and the LFO speed, pitch depth and amplitude depth.
 * <p>
 * In a voice-bank file each voice has a header entry of headerSize bytes, followed by a reserved
 * area as large as its operator data: the word offset of its operator data (4 bytes), the
 * operator count, a zero byte, the name and the 16 common parameters. The operator data itself
 * lies in the file's VMEM block.
 */
public class Voice extends DumpObject implements PanGroup, PanList {
  public static int headerSize = 32;

  private int vmemOffset;

  public Voice(VoiceGroup parent, int index) {
    super(parent, "INIT VOICE", 16, 16);
    this.index = index;
  }

  /**
   * A voice converted from a DX7 voice: its six operators become one layer.
   */
  public Voice(VoiceGroup parent, DxVoice dx, int index, boolean sy99) {
    this(parent, index);
    setName(dx.getName());
    convert(dx, 0);
    setAdditionalData(sy99);
  }

  /**
   * A voice converted from a DX7II performance: the lower voice becomes layer 0, the upper layer 1.
   */
  public Voice(VoiceGroup parent, PerformanceSlot performance, DxVoice lower, DxVoice upper, int index, boolean sy99) {
    this(parent, index);
    setName(performance.getName().substring(0, 10));
    convert(lower, 0);
    convert(upper, 1);
    setAdditionalData(sy99);
  }

  private void convert(DxVoice dx, int layer) {
    byte v[] = dx.unpack();
    for (int op = 0; op < 6; op++) {
      SyOperator o = new SyOperator(this, size());
      System.arraycopy(v, op * 21, o.getData(), 0, 21);
      add(o);
    }
    data[0] = v[134];
    data[1] = v[135];
    data[2] = v[144];
    data[3] = (byte) (layer + 1);
    data[13] = v[137];
    data[14] = v[139];
    data[15] = v[140];
    Layer l = getLayers().get(layer);
    l.setMin((byte) 0);
    l.setMax((byte) 127);
    l.setValue((byte) 100);
  }

  public final Control getPitch() {
    return new Control(10);
  }

  public final Control getFilter() {
    return new Control(11);
  }

  public final Layers getLayers() {
    return new Layers();
  }

  /**
   * A control setting of the parameters; the filter has a switch beside it.
   */
  public final class Control {
    private final int offset;

    Control(int offset) {
      this.offset = offset;
    }

    public void set(byte value) {
      data[offset] = value;
    }

    public void set(byte value, boolean on) {
      data[offset] = value;
      data[offset + 1] = (byte) (on ? 1 : 0);
    }
  }

  /**
   * The voice's layers, as many as the layer count says.
   */
  public final class Layers {
    public Layer get(int i) {
      return i < data[3] ? new Layer(4 + 3 * i) : null;
    }
  }

  /**
   * A layer: its key range and level.
   */
  public final class Layer {
    private final int offset;

    Layer(int offset) {
      this.offset = offset;
    }

    public void setMin(byte min) {
      data[offset] = min;
    }

    public void setMax(byte max) {
      data[offset + 1] = max;
    }

    public void setValue(byte value) {
      data[offset + 2] = value;
    }
  }

  /**
   * The bank letter and the number in the bank of 16, e.g. "B03" for slot 18.
   */
  public final String bankNumber() {
    return String.format("%c%02d", 'A' + getNumber() / 16, getNumber() % 16 + 1);
  }

  public boolean isLegacy() {
    return false;
  }

  /**
   * Reads the bulk data; clearAdditional drops the SY99 additional data, which follows in its own
   * message.
   */
  public final void readBulk(InputStream in, boolean clearAdditional) throws IOException {
    in.read();
    read(in);
    int count = in.read();
    children.clear();
    for (int i = 0; i < count; i++) {
      SyOperator op = new SyOperator(this, i);
      op.read(in);
      add(op);
    }
    if (clearAdditional)
      setAdditionalData(false);
  }

  public final void writeBulk(OutputStream out) throws IOException {
    out.write(isLegacy() ? 0x0a : 0);
    write(out);
    out.write(size());
    for (int i = 0; i < size(); i++)
      getOperator(i).write(out);
  }

  /**
   * Reads the SY99 additional data, which the voice keeps when keep is set.
   */
  public final void readParameter(InputStream in, boolean keep) throws IOException {
    read(in, 16, 16);
    setAdditionalData(keep);
  }

  public final void writeParameter(OutputStream out) throws IOException {
    write(out, 16, 16);
  }

  @Override
  public SyOperator get(int i) {
    return (SyOperator) super.get(i);
  }

  /**
   * The voice's operators, each naming the pan it uses.
   */
  @Override
  public PanList getPanList() {
    return this;
  }

  public final int getOperatorCount() {
    return size();
  }

  public final SyOperator getOperator(int i) {
    return get(i);
  }

  /**
   * Writes the header entry with the given VMEM word offset and returns the word offset of the
   * next voice's operator data.
   */
  public final int writeData(OutputStream out, int wordOffset) throws IOException {
    for (int i = 3; i >= 0; i--)
      out.write(wordOffset >> (8 * i));
    out.write(size());
    out.write(0);
    writeName(out);
    write(out);
    out.write(new byte[size() * SyOperator.dataSize]);
    return wordOffset + size() * SyOperator.dataSize / 2;
  }

  /**
   * Reads a header entry and creates the operators it announces.
   */
  public final void readHeader(InputStream in) throws IOException {
    vmemOffset = 0;
    for (int i = 0; i < 4; i++)
      vmemOffset = (vmemOffset << 8) | (in.read() & 0xff);
    int count = in.read();
    in.read();
    byte n[] = new byte[nameLength];
    in.read(n);
    name = new String(n);
    read(in);
    for (int i = 0; i < count; i++)
      add(new SyOperator(this, i));
  }

  /**
   * Reads the operator data from the whole file image at the offset the header named.
   */
  public final void readData(byte file[]) throws IOException {
    InputStream in = new ByteArrayInputStream(file, vmemOffset << 1, size() * SyOperator.dataSize);
    for (int i = 0; i < size(); i++)
      getOperator(i).read(in);
  }
}
