package sysex;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A received dump message that carries its own length.
 */
public class VoiceParameterMessage extends ChecksumMessage {
  public VoiceParameterMessage(BufferedInputStream bin) throws IOException {
    super(bin, -1);
  }
}
