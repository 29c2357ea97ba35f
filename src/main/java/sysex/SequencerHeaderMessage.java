/*
 * Sends the master bank under the bank's own name, using the bank's dump writer, with bank, memory
 * and slot all 0.
 */
package sysex;

import model.system.SystemData;

import java.io.IOException;

/**
 * The SY99 master bank.
 */
public class SequencerHeaderMessage extends DumpMessage {
  public SequencerHeaderMessage(SystemData system, int device) throws IOException {
    super(device, 0x7a, "LM  0040MS", system.getMasters().getName(), 0, 0, 0, bytes(system.getMasters()::writeDump), 0);
  }
}
