package sysex.msds;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A MIDI Sample Dump Standard message: F0 7E, the channel, the kind, the body and F7.
 */
class MsdsMessage {
  protected final byte body[];

  MsdsMessage(BufferedInputStream bin, int size) throws IOException {
    bin.skip(4);
    body = bin.readNBytes(size);
    bin.read();
  }
}
