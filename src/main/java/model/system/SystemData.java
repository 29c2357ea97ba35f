/*
 * readSystem uses the block's plain read, while the program-change methods cover only the 128
 * bytes from offset 32, so the table can travel in its own message.
 */
package model.system;

import app.sequencer.SequencerBank;
import common.synth.SynthElement;
import mitaVik.DataBlock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The system settings (32 bytes), the program-change table (128 bytes) and the master bank.
 */
public class SystemData extends DataBlock {
  private SequencerBank masters;

  public SystemData(SynthElement parent) {
    super(parent, "System", 32, 128);
    // Created once and added as a child, so getMasters returns the same bank each time.
    masters = new SequencerBank(this);
    add(masters);
  }

  public final SequencerBank getMasters() {
    return masters;
  }

  public final void readSystem(InputStream in) throws IOException {
    read(in);
  }

  public final void readProgramChange(InputStream in) throws IOException {
    read(in, 32, 128);
  }

  public final void writeProgramChange(OutputStream out) throws IOException {
    write(out, 32, 128);
  }
}
