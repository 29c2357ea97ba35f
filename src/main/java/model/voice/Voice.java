package model.voice;

import common.synth.SynthObject;
import model.sybank.SyOperator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SY voice: a 10-character name, the common parameters and its operators.
 * <p>
 * In a voice-bank file each voice has a header entry of headerSize bytes, followed by a reserved
 * area as large as its operator data: the word offset of its operator data (4 bytes), the
 * operator count, a zero byte, the name and the 16 common parameters. The operator data itself
 * lies in the file's VMEM block.
 */
public class Voice extends SynthObject {
  public static int headerSize = 32;
  private static final int PARAMETERS = 16;

  private int vmemOffset;

  public Voice(VoiceGroup parent, int index) {
    super(parent, index);
    name = "INIT VOICE";
    nameLength = 10;
    data = new byte[PARAMETERS];
  }

  @Override
  public void reset() {
    super.reset();
    data = new byte[PARAMETERS];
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
    out.write(data);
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
    in.read(data);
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
