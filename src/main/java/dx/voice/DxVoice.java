/*
 * Holds one DX7 voice as a 128-byte packed array and converts it to and from the 155-byte layout
 * with one parameter per byte. The static INIT array is both the image reset loads and the one
 * isEmpty compares against. setData copies and resizes any input to 128 bytes and rereads the name
 * from bytes 118 to 127. pack builds a fresh packed array and goes through setData, while setName
 * writes into the current array.
 */
package dx.voice;

import common.synth.SynthObject;

import java.awt.datatransfer.DataFlavor;
import java.util.Arrays;

/**
 * A DX7 voice, kept as the 128 bytes of the packed bulk format: six operators of 17 bytes (OP6
 * first), 16 bytes of voice parameters and the 10-character name.
 */
public class DxVoice extends SynthObject {
  public static final DataFlavor flavor = new DataFlavor(DxVoice.class, "DX7 Voice");
  /**
   * Shared by every voice; setData copies it, so editing a voice never alters this template.
   */
  private static final byte INIT[] = new byte[128];

  static {
    for (int op = 0; op < 6; op++) {
      // Each operator starts at op * 17, so index 5 starts at 85; index 5 is the only one whose
      // byte 14 gets 99.
      int o = op * 17;
      Arrays.fill(INIT, o, o + 7, (byte) 99);
      INIT[o + 7] = 0;
      INIT[o + 8] = 39;
      INIT[o + 12] = 0x38;
      INIT[o + 14] = (byte) (op == 5 ? 99 : 0);
      INIT[o + 15] = 2;
    }
    // Bytes 102 onward follow the six operators (6 * 17 = 102).
    Arrays.fill(INIT, 102, 106, (byte) 99);
    Arrays.fill(INIT, 106, 110, (byte) 50);
    INIT[111] = 0x08;
    INIT[112] = 35;
    INIT[116] = 0x31;
    INIT[117] = 24;
    System.arraycopy("INIT VOICE".getBytes(), 0, INIT, 118, 10);
  }

  public DxVoice(SynthObject parent, int index) {
    super(parent, index);
    flavors[0] = flavor;
    nameLength = 10;
    // reset runs last, after flavors and nameLength are set, so a new voice starts with INIT's
    // bytes and name.
    reset();
  }

  @Override
  public void reset() {
    setData(INIT);
  }

  public final byte[] getData() {
    return data;
  }

  public final void setData(byte packed[]) {
    // Arrays.copyOf pads a short array with zeros or cuts a long one, so data always has 128 bytes
    // and never shares the caller's array.
    data = Arrays.copyOf(packed, 128);
    name = new String(data, 118, 10);
  }

  @Override
  public void setName(String name) {
    // Pads or cuts to ten characters, e.g. "BRASS" becomes "BRASS" plus five spaces.
    byte n[] = String.format("%-10.10s", name).getBytes();
    System.arraycopy(n, 0, data, 118, 10);
    this.name = new String(data, 118, 10);
  }

  /**
   * True while the voice is the initial voice.
   */
  @Override
  public boolean isEmpty() {
    // Any change, a rename included, makes the voice non-empty.
    return Arrays.equals(data, INIT);
  }

  /**
   * The 155 bytes of the single-voice format, one parameter a byte.
   */
  public final byte[] unpack() {
    byte v[] = new byte[155];
    for (int op = 0; op < 6; op++) {
      // m steps 17 through the packed bytes and u steps 21 through the unpacked ones; op 2 gives m
      // = 34, u = 42.
      int m = op * 17, u = op * 21;
      System.arraycopy(data, m, v, u, 11);
      v[u + 11] = (byte) (data[m + 11] & 3);
      // Packed byte 11 holds two 2-bit fields: 9 unpacks to 1 at u + 11 and 2 at u + 12.
      v[u + 12] = (byte) (data[m + 11] >> 2 & 3);
      v[u + 13] = (byte) (data[m + 12] & 7);
      v[u + 14] = (byte) (data[m + 13] & 3);
      v[u + 15] = (byte) (data[m + 13] >> 2 & 7);
      v[u + 16] = data[m + 14];
      v[u + 17] = (byte) (data[m + 15] & 1);
      v[u + 18] = (byte) (data[m + 15] >> 1 & 31);
      v[u + 19] = data[m + 16];
      // The 4-bit field in bits 3 to 6 of byte 12 lands last, at u + 20, not beside u + 13.
      v[u + 20] = (byte) (data[m + 12] >> 3 & 15);
    }
    // Voice parameters start at 126, just after six 21-byte operators.
    System.arraycopy(data, 102, v, 126, 8);
    v[134] = (byte) (data[110] & 31);
    v[135] = (byte) (data[111] & 7);
    v[136] = (byte) (data[111] >> 3 & 1);
    System.arraycopy(data, 112, v, 137, 4);
    v[141] = (byte) (data[116] & 1);
    v[142] = (byte) (data[116] >> 1 & 7);
    v[143] = (byte) (data[116] >> 4 & 7);
    v[144] = data[117];
    System.arraycopy(data, 118, v, 145, 10);
    return v;
  }

  /**
   * Takes the voice from the 155 bytes of the single-voice format.
   */
  public final void pack(byte v[]) {
    // The masks keep each value within its field's width, so a value too large wraps instead of
    // spilling into the next field; v[u + 11] = 1 and v[u + 12] = 2 pack to 1 | 2 << 2 = 9.
    byte m[] = new byte[128];
    for (int op = 0; op < 6; op++) {
      int o = op * 17, u = op * 21;
      System.arraycopy(v, u, m, o, 11);
      m[o + 11] = (byte) (v[u + 11] & 3 | (v[u + 12] & 3) << 2);
      m[o + 12] = (byte) (v[u + 13] & 7 | (v[u + 20] & 15) << 3);
      m[o + 13] = (byte) (v[u + 14] & 3 | (v[u + 15] & 7) << 2);
      m[o + 14] = v[u + 16];
      m[o + 15] = (byte) (v[u + 17] & 1 | (v[u + 18] & 31) << 1);
      m[o + 16] = v[u + 19];
    }
    System.arraycopy(v, 126, m, 102, 8);
    m[110] = (byte) (v[134] & 31);
    m[111] = (byte) (v[135] & 7 | (v[136] & 1) << 3);
    System.arraycopy(v, 137, m, 112, 4);
    m[116] = (byte) (v[141] & 1 | (v[142] & 7) << 1 | (v[143] & 7) << 4);
    m[117] = v[144];
    System.arraycopy(v, 145, m, 118, 10);
    // Going through setData also rereads the name from the new bytes.
    setData(m);
  }

  @Override
  public String toString() {
    // Numbers show from 1, so index 0 prints as "01 INIT VOICE".
    return String.format("%02d %s", index + 1, name);
  }
}
