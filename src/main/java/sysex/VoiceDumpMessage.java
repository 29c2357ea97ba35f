package sysex;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A received dump message that carries its own length.
 */
public class VoiceDumpMessage extends ChecksumMessage {
  public VoiceDumpMessage(BufferedInputStream bin) throws IOException {
    super(bin, -1);
  }
}
