package sysex;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A received dump message whose data the reader takes straight from the input stream: after the
 * checksum is taken, the stream is left at the start of the data.
 */
public class StreamMessage extends ChecksumMessage {
  public StreamMessage(BufferedInputStream bin) throws IOException {
    super(marked(bin), -1);
    bin.reset();
    bin.skip(FRAMING - 2);
  }

  private static BufferedInputStream marked(BufferedInputStream bin) {
    bin.mark(1 << 16);
    return bin;
  }
}
