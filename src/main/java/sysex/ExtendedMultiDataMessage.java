/*
 * Sends bytes 48 to 63 of a multi; for memory 127, the current buffer, the slot byte is 0x7f
 * instead of the number.
 */
package sysex;

import model.multi.Multi;

import java.io.IOException;

/**
 * A multi's TG77 extended data.
 */
public class ExtendedMultiDataMessage extends DumpMessage {
  public ExtendedMultiDataMessage(Multi multi, int memory, int bank, int number) throws IOException {
    super(multi.getDeviceNumber(), 0x7a, "LM  8104MU", multi.getName(), bank, memory, memory == 127 ? 0x7f : number,
        bytes(multi::writeParameter), 0);
  }
}
