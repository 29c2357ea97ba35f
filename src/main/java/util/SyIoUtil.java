package util;

import common.FileFormat;
import common.synth.SynthSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Big-endian number I/O for the SY file formats, and the SY model the program works for.
 */
public class SyIoUtil {
  /**
   * The SY model set in the settings.
   */
  public static FileFormat currentSynth() {
    return FileFormat.valueOf(SynthSettings.currentSynth);
  }

  private static int read(InputStream in, int count) throws IOException {
    int v = 0;
    for (int i = 0; i < count; i++)
      v = (v << 8) | (in.read() & 0xff);
    return v;
  }

  private static void write(OutputStream out, int value, int count) throws IOException {
    for (int i = count - 1; i >= 0; i--)
      out.write(value >> (8 * i));
  }

  /**
   * A 16-bit word.
   */
  public static void writeShort(OutputStream out, int value) throws IOException {
    write(out, value, 2);
  }

  public static int readWord(InputStream in) throws IOException {
    return read(in, 2);
  }

  /**
   * A word offset, stored as two words.
   */
  public static void writeOffset(OutputStream out, int value) throws IOException {
    write(out, value, 4);
  }

  public static int readOffset(InputStream in) throws IOException {
    return read(in, 4);
  }

  /**
   * A 24-bit sample memory address.
   */
  public static void writeInt(OutputStream out, int value) throws IOException {
    write(out, value, 3);
  }

  /**
   * The 14-bit length of a sysex message from its two 7-bit length bytes.
   */
  public static int decodeLength(byte high, byte low) {
    return (high & 0x7f) << 7 | (low & 0x7f);
  }
}
