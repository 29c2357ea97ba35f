package sysex.msds;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A data packet: the packet number, 120 bytes of sample words and the checksum.
 */
public class MsdsPacketMessage extends MsdsMessage {
  public MsdsPacketMessage(BufferedInputStream bin, int size) throws IOException {
    super(bin, size);
  }

  public final byte[] getData() {
    return Arrays.copyOfRange(body, 1, 121);
  }
}
