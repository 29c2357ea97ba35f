package app.sequencer;

import common.synth.SynthElement;
import mitaVik.DataBlock;
import synth.master.Master;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The eight SY99 masters with a 4-byte bank header. The master dump sends the header, every
 * master's zones, every master's settings and then every master's name.
 */
public class SequencerBank extends DataBlock {
  public SequencerBank(SynthElement parent) {
    super(parent, "Masters", 4, 0);
    for (int i = 0; i < 8; i++)
      add(new Master(this));
  }

  @Override
  public Master get(int i) {
    return (Master) super.get(i);
  }

  /**
   * Writes the whole bank in the order of the master dump.
   */
  public final void writeDump(OutputStream out) throws IOException {
    write(out);
    for (int i = 0; i < size(); i++)
      for (int k = 0; k < get(i).size(); k++)
        get(i).get(k).write(out);
    for (int i = 0; i < size(); i++)
      get(i).write(out);
    for (int i = 0; i < size(); i++)
      get(i).writeTrailer(out);
  }
}
