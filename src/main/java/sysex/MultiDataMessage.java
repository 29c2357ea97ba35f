/*
 * Wraps a multi's bulk write in format 0x7a with the given bank; memory 127 forces the slot byte
 * to 0x7f, though the trailing number byte is still written.
 */
package sysex;

import model.multi.Multi;

import java.io.IOException;

/**
 * A multi's bulk data, followed by its number.
 */
public class MultiDataMessage extends DumpMessage {
  public MultiDataMessage(Multi multi, int memory, int bank, int number) throws IOException {
    super(multi.getDeviceNumber(), 0x7a, "LM  8101MU", multi.getName(), bank, memory, memory == 127 ? 0x7f : number,
        bytes(o -> {
          multi.write(o);
          o.write(number);
        }), 0);
  }
}
