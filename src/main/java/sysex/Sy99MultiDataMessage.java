/*
 * Sends bytes 32 to 47 of a multi, its SY99 additional data; memory 127 makes the slot byte 0x7f.
 */
package sysex;

import model.multi.Multi;

import java.io.IOException;

/**
 * A multi's SY99 additional data.
 */
public class Sy99MultiDataMessage extends DumpMessage {
  public Sy99MultiDataMessage(Multi multi, int memory, int bank, int number) throws IOException {
    super(multi.getDeviceNumber(), 0x7a, "LM  0040MU", multi.getName(), bank, memory, memory == 127 ? 0x7f : number,
        bytes(multi::writeSetup), 0);
  }
}
