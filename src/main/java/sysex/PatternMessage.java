/*
 * Sends a pan's 32 bytes; the pan's number goes in the memory byte, while bank and slot stay 0.
 */
package sysex;

import model.pan.Pan;

import java.io.IOException;

/**
 * A panning, with its slot.
 */
public class PatternMessage extends DumpMessage {
  public PatternMessage(Pan pan, int device) throws IOException {
    super(device, 0x7a, "LM  8101PN", pan.getName(), 0, pan.getNumber(), 0, bytes(pan::write), 0);
  }
}
