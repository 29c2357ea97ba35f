package sysex;

import util.SyIoUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A received Yamaha dump message: F0 43 0n, the format byte, the 14-bit length, the 10-character
 * header, 16 bytes that hold the object's name (0-9), its bank (10), the memory type (14) and the
 * slot (15), then the data, the checksum and F7. The length counts the bytes from the header to the
 * last data byte.
 */
public class ChecksumMessage {
  public static final int FRAMING = 34;

  private byte message[];
  private byte payload[];
  private int pos = 14;

  /**
   * Reads one message; a negative length takes the message's own length field.
   */
  public ChecksumMessage(BufferedInputStream bin, int length) throws IOException {
    byte start[] = bin.readNBytes(6);
    if (length < 0)
      length = SyIoUtil.decodeLength(start[4], start[5]);
    byte rest[] = bin.readNBytes(length + 2);
    message = new byte[6 + rest.length];
    System.arraycopy(start, 0, message, 0, 6);
    System.arraycopy(rest, 0, message, 6, rest.length);
    payload = new byte[Math.max(0, length - 10)];
    System.arraycopy(message, 16, payload, 0, Math.min(payload.length, message.length - 16));
  }

  /**
   * The bytes from the header to the checksum add up to a multiple of 128.
   */
  public final boolean isChecksumValid() {
    int sum = 0;
    for (int i = 6; i < message.length - 1; i++)
      sum += message[i];
    return (sum & 0x7f) == 0 && message[message.length - 1] == (byte) 0xf7;
  }

  public final int readByte() {
    return payload[pos++] & 0xff;
  }

  public final int peekByte() {
    return payload[pos] & 0xff;
  }

  /**
   * The data, read from the same position as readByte, so a byte that follows the data can be
   * read after it.
   */
  public final InputStream getDataStream() {
    pos = 16;
    return new InputStream() {
      @Override
      public int read() {
        return pos < payload.length ? payload[pos++] & 0xff : -1;
      }
    };
  }

  public final byte[] getData() {
    byte data[] = new byte[Math.max(0, payload.length - 16)];
    System.arraycopy(payload, 16, data, 0, data.length);
    return data;
  }

  public final String getName() {
    return new String(payload, 0, Math.min(10, payload.length)).trim();
  }

  /**
   * The size of the whole message, F0 to F7.
   */
  public final int getLength() {
    return message.length;
  }
}
