/*
 * Holds 64 Wave entries, numbered 0 to 63, under the name "Waves". It fills their names from a
 * stream of 64 fixed 8-byte records, read in index order.
 */
package app.storage;

import common.synth.SynthCollection;
import common.synth.SynthElement;
import synth.wave.Wave;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bank of 64 user waves.
 */
public class StorageFormat extends SynthCollection<Wave> {
  public StorageFormat(SynthElement parent) {
    super(parent, 0);
    name = "Waves";
    for (int i = 0; i < 64; i++)
      add(new Wave(this, i));
  }

  public final Wave getEntry(int i) {
    return get(i);
  }

  /**
   * Reads the 64 names of 8 bytes each.
   */
  public final void read(InputStream in) throws IOException {
    byte n[] = new byte[8];
    // One buffer is reused for every record; each new String copies its bytes.
    for (int i = 0; i < 64; i++) {
      in.read(n);
      getEntry(i).setName(new String(n));
    }
  }
}
