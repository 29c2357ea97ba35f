/*
 * Sends only the 128-byte program-change table from offset 32 of the system block, with bank,
 * memory and slot all 0.
 */
package sysex;

import model.system.SystemData;

import java.io.IOException;

/**
 * The program-change table.
 */
public class SequencerDataMessage extends DumpMessage {
  public SequencerDataMessage(SystemData system, int device) throws IOException {
    super(device, 0x7a, "LM  8104PC", system.getName(), 0, 0, 0, bytes(system::writeProgramChange), 0);
  }
}
