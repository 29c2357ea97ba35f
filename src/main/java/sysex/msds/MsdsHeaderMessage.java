package sysex.msds;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * The dump header: sample number, bits per word, period, length, loop start, loop end and loop
 * type; the three-byte values come low 7 bits first.
 */
public class MsdsHeaderMessage extends MsdsMessage {
  public MsdsHeaderMessage(BufferedInputStream bin, int size) throws IOException {
    super(bin, size);
  }

  public final int getBits() {
    return body[2];
  }

  /**
   * The length in words.
   */
  public final int getSampleLength() {
    return body[6] | body[7] << 7 | body[8] << 14;
  }
}
