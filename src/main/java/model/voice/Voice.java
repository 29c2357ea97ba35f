package model.voice;

import model.dump.DumpObject;
import model.sybank.SyOperator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SY voice: a 10-character name, the common parameters, its operators and optional SY99
 * additional data. Its bulk data is the format byte (0x0a for the legacy format), the parameters,
 * the operator count and the operators.
 * <p>
 * In a voice-bank file each voice has a header entry of headerSize bytes, followed by a reserved
 * area as large as its operator data: the word offset of its operator data (4 bytes), the
 * operator count, a zero byte, the name and the 16 common parameters. The operator data itself
 * lies in the file's VMEM block.
 */
public class Voice extends DumpObject {
  public static int headerSize = 32;

  private int vmemOffset;

  public Voice(VoiceGroup parent, int index) {
    super(parent, "INIT VOICE", 16, 16);
    this.index = index;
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

  public final int getOperatorCount() {
    return size();
  }

  public final SyOperator getOperator(int i) {
    return (SyOperator) get(i);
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
