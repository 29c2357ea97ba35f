package synth.master;

import app.sequencer.SequencerBank;
import mitaVik.DataBlock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SY99 master: 16 bytes of settings, eight zones of 8 bytes and a 10-character name, which the
 * master dump sends as its trailer.
 */
public class Master extends DataBlock {
  public Master(SequencerBank parent) {
    super(parent, "INIT MSTR", 16, 0);
    nameLength = 10;
    for (int i = 0; i < 8; i++)
      add(new DataBlock(this, "Zone " + (i + 1), 8, 0));
  }

  @Override
  public DataBlock get(int i) {
    return (DataBlock) super.get(i);
  }

  public final void readTrailer(InputStream in) throws IOException {
    name = new String(in.readNBytes(nameLength)).trim();
  }

  public final void writeTrailer(OutputStream out) throws IOException {
    writeName(out);
  }
}
