package sysex;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A received dump message whose length the reader has taken from its header.
 */
public class Sy99Lm0040SaMessage extends ChecksumMessage {
  public Sy99Lm0040SaMessage(BufferedInputStream bin, int length) throws IOException {
    super(bin, length);
  }
}
