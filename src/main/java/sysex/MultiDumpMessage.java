package sysex;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A received dump message whose length the reader has taken from its header.
 */
public class MultiDumpMessage extends ChecksumMessage {
  public MultiDumpMessage(BufferedInputStream bin, int length) throws IOException {
    super(bin, length);
  }
}
