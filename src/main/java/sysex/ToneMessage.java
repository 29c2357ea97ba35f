/*
 * Builds an outgoing dump of one microtuning; the tuning's number goes where voice dumps pass
 * their memory.
 */
package sysex;

import synth.microtuning.Microtuning;

import java.io.IOException;

/**
 * A microtuning, with its slot.
 */
public class ToneMessage extends DumpMessage {
  public ToneMessage(Microtuning tuning, int device) throws IOException {
    super(device, 0x7a, "LM  8101MT", tuning.getName(), 0, tuning.getNumber(), 0, bytes(tuning::write), 0);
  }
}
