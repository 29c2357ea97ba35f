/*
 * Holds the user sample slots and moves them to and from byte streams. Each load and save method
 * walks slots 0 to 98 in order, one record per slot, so a caller must read sections in the same
 * order they were written. Names use 9-byte records, and sample data is laid out from address
 * 0x400000 with each used sample starting on a 256-byte boundary. getTotalSize and getBlockCount
 * apply the same rounding to report the space the used samples take.
 */
package app.samples;

import app.storage.StorageFormat;
import common.synth.SynthCollection;
import common.synth.SynthObject;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Collection of user samples.
 */
public class SampleCollection extends SynthCollection<Sample> {
  /**
   * Registered as flavors[0] in the constructor so this collection can be identified in data
   * transfer.
   */
  public static final DataFlavor sampleFlavor = new DataFlavor(SampleCollection.class, "SY Sample Collection");

  /**
   * Adds count empty Sample children with indexes 0 to count-1. The load and save methods below
   * walk slots 0 to 98, so they need count of at least 99.
   */
  public SampleCollection(SynthObject parent, int count) {
    super(parent, 0);
    reset();

    flavors[0] = sampleFlavor;

    for (int i = 0; i < count; i++)
      add(new Sample(this, i));
  }

  @Override
  public Object clone() {
    // Builds a new collection with the same number of slots, then copies this collection's state
    // into it.
    SampleCollection rtn = new SampleCollection(parent, size());
    copyStateTo(rtn);
    return rtn;
  }

  @Override
  public final String label() {
    return "Samples";
  }

  @Override
  public final void reset() {
    name = new String("User Samples");
    super.reset();
  }

  public final boolean hasContent() {
    // Only slots 0 to 98 are checked, so any slots past 98 never count as content.
    for (int i = 0; i < 99; i++)
      if (!getSample(i).isEmpty()) return true;
    return false;
  }

  public final Sample getSample(int index) {
    return get(index);
  }

  public final void loadNames(InputStream in) throws IOException {
    // Each record is a flag byte followed by 8 name bytes; a zero flag marks an unused slot, which
    // gets the placeholder name instead of the stored bytes.
    byte[] record = new byte[9];
    for (int i = 0; i < 99; i++) {
      in.read(record);
      if (record[0] != 0)
        getSample(i).setName((new String(record, 1, 8)).trim());
      else
        getSample(i).setName("------");
    }
  }

  public final void loadSampleData(InputStream in) throws IOException {
    for (int i = 0; i < 99; i++)
      getSample(i).readData(in);
  }

  public final void loadSampleInfo(InputStream in) throws IOException {
    for (int i = 0; i < 99; i++)
      getSample(i).readInfo(in);
  }

  public final void loadSampleSettings(InputStream in) throws IOException {
    for (int i = 0; i < 99; i++)
      getSample(i).readSettings(in);
  }

  public final void loadSampleExtras(InputStream in) throws IOException {
    for (int i = 0; i < 99; i++)
      getSample(i).readExtras(in);
  }

  public final void setAllData(byte all[]) {
    for (int i = 0; i < 99; i++)
      getSample(i).setData(all);
  }

  public final Vector getUsedSamples() {
    Vector vector = new Vector();
    for (int i = 0; i < 99; i++) {
      Sample sample;
      // Slots that are null or empty are left out, so the result holds only samples that carry
      // data.
      if ((sample = getSample(i)) != null && !sample.isEmpty())
        vector.add(sample);
    }
    return vector;
  }

  public final int getTotalSize() {
    int size = 0;
    Vector vector = getUsedSamples();
    // each sample starts on the next 256-byte boundary
    for (int i = 0; i < vector.size(); i++)
      size = (size + ((Sample) vector.get(i)).getDataSize()) / 256 + 1 << 8;
    return size;
  }

  public final int getBlockCount() {
    int size = getTotalSize();
    // Rounds up to whole 512-byte blocks: 1024 gives 2 and 1100 gives 3.
    int blocks = size / 512;
    if (size % 512 != 0) blocks++;
    return blocks;
  }

  public final void resetAll() {
    for (int i = 0; i < 99; i++)
      getSample(i).resetData();
  }

  public final void saveNames(OutputStream out) throws IOException {
    for (int i = 0; i < 99; i++) {
      Sample s;
      if (!(s = getSample(i)).isEmpty()) {
        // A nonzero first byte is what loadNames treats as a used slot.
        out.write(32); // space char
        s.writeName(out);
      } else {
        // Nine zero bytes fill a whole empty name record, which loadNames reads back as the
        // placeholder name.
        out.write(0); // null
        out.write(0); // null
        out.write(0); // null
        out.write(0); // null
        out.write(0); // null
        out.write(0); // null
        out.write(0); // null
        out.write(0); // null
        out.write(0); // null
      }
    }
  }

  /**
   * The next address comes from the end address writeData returns, rounded as in getTotalSize: an
   * end of 1000 gives 1024.
   */
  public final void saveSampleData(OutputStream out, StorageFormat storageFormat) throws IOException {

    // set address for the first sample to $400000
    int address = 0x400000;

    for (int i = 0; i < 99; i++)
      if (!getSample(i).isEmpty()) {
        int end = getSample(i).writeData(out, address, storageFormat);
        address = end / 256 + 1 << 8;
      } else {
        // An empty slot writes 28 zero bytes and leaves address unchanged, so the next used sample
        // starts where this one would have.
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
      }
  }

  /**
   * Info, settings and extras each write one entry per slot for all 99 slots, matching the load
   * methods above.
   */
  public final void saveInfo(OutputStream out) throws IOException {
    for (int i = 0; i < 99; i++)
      getSample(i).writeInfo(out);
  }

  public final void saveSettings(OutputStream out) throws IOException {
    for (int i = 0; i < 99; i++)
      getSample(i).writeSettings(out);
  }

  public final void saveExtras(OutputStream out) throws IOException {
    for (int i = 0; i < 99; i++)
      getSample(i).writeExtras(out);
  }
}
