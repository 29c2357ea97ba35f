package sysex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.SysexMessage;

/**
 * A dump message to send or save, in the layout ChecksumMessage reads back.
 */
public class DumpMessage extends SysexMessage {
  /**
   * @param device the MIDI device number (0-15)
   * @param format the format byte
   * @param header the 10-character header
   * @param name   the object's name
   * @param bank   the object's bank
   * @param memory 0x7f for the current buffer, otherwise 0
   * @param slot   the slot, or 0x7f for the current buffer
   * @param data   the object's data
   * @param extra  added to the length field beyond the bytes sent
   */
  protected DumpMessage(int device, int format, String header, String name, int bank, int memory, int slot, byte data[], int extra) {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.writeBytes(header.getBytes());
    byte reserved[] = new byte[16];
    Arrays.fill(reserved, 0, 10, (byte) ' ');
    byte n[] = name.getBytes();
    System.arraycopy(n, 0, reserved, 0, Math.min(10, n.length));
    reserved[10] = (byte) bank;
    reserved[14] = (byte) memory;
    reserved[15] = (byte) slot;
    body.writeBytes(reserved);
    body.writeBytes(data);
    int length = body.size() + extra;
    int sum = 0;
    for (byte b : body.toByteArray())
      sum += b;
    ByteArrayOutputStream m = new ByteArrayOutputStream();
    m.write(0xf0);
    m.write(0x43);
    m.write(device & 0x0f);
    m.write(format);
    m.write((length >> 7) & 0x7f);
    m.write(length & 0x7f);
    m.writeBytes(body.toByteArray());
    m.write(-sum & 0x7f);
    m.write(0xf7);
    try {
      setMessage(m.toByteArray(), m.size());
    } catch (InvalidMidiDataException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Writes part of a message body.
   */
  protected interface Body {
    void write(OutputStream out) throws IOException;
  }

  protected static byte[] bytes(Body body) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    body.write(out);
    return out.toByteArray();
  }

  public final void write(OutputStream out) throws IOException {
    out.write(getMessage());
  }
}
