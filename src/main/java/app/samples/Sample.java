package app.samples;

import app.storage.StorageFormat;
import common.synth.SynthObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One user sample slot. Its 28-byte data record holds the start address (4 bytes), the length in
 * 16-bit samples (4 bytes), the flags (2 bytes) and 18 parameter bytes; info, settings and extras
 * are small records of their own. The raw sample data is two bytes per sample.
 */
public class Sample extends SynthObject {
  private static final int INFO_SIZE = 4;
  private static final int SETTINGS_SIZE = 4;
  private static final int EXTRAS_SIZE = 1;
  private static final int HEADER_SIZE = 51;

  private byte record[] = new byte[28];
  private byte info[] = new byte[INFO_SIZE];
  private byte settings[] = new byte[SETTINGS_SIZE];
  private byte extras[] = new byte[EXTRAS_SIZE];

  public Sample(SampleCollection parent, int index) {
    super(parent, index);
    name = "------";
    nameLength = 8;
  }

  @Override
  public void reset() {
    super.reset();
    record = new byte[28];
    info = new byte[INFO_SIZE];
    settings = new byte[SETTINGS_SIZE];
    extras = new byte[EXTRAS_SIZE];
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    Sample s = (Sample) obj;
    return Arrays.equals(record, s.record) && Arrays.equals(info, s.info) && Arrays.equals(settings, s.settings) && Arrays.equals(extras, s.extras);
  }

  @Override
  public boolean isEmpty() {
    return getLength() == 0;
  }

  /**
   * The number of 16-bit samples.
   */
  public final int getLength() {
    return field(4, 4);
  }

  public final int getFlags() {
    return field(8, 2);
  }

  /**
   * The size of the raw data in 16-bit words, the unit of sample memory addresses.
   */
  public final int getDataSize() {
    return getLength();
  }

  private int field(int offset, int count) {
    int v = 0;
    for (int i = offset; i < offset + count; i++)
      v = (v << 8) | (record[i] & 0xff);
    return v;
  }

  /**
   * Writes the 28-byte data record with the given start word address and returns the end address.
   */
  public final int writeData(OutputStream out, int address, StorageFormat storageFormat) throws IOException {
    for (int i = 3; i >= 0; i--)
      record[3 - i] = (byte) (address >> (8 * i));
    out.write(record);
    return address + getDataSize();
  }

  public final void readData(InputStream in) throws IOException {
    in.read(record);
  }

  public final void writeInfo(OutputStream out) throws IOException {
    out.write(info);
  }

  public final void readInfo(InputStream in) throws IOException {
    in.read(info);
  }

  public final void writeSettings(OutputStream out) throws IOException {
    out.write(settings);
  }

  public final void readSettings(InputStream in) throws IOException {
    in.read(settings);
  }

  public final void writeExtras(OutputStream out) throws IOException {
    out.write(extras);
  }

  public final void readExtras(InputStream in) throws IOException {
    in.read(extras);
  }

  /**
   * Hands this sample the raw data of the whole collection; resetData takes out its own part.
   */
  public final void setData(byte all[]) {
    data = all;
  }

  /**
   * Cuts this sample's raw data out of the collection's buffer; an empty slot keeps none. Each
   * used sample before it takes its size rounded to 512 bytes plus one more 512-byte block.
   */
  public final void resetData() {
    if (isEmpty())
      data = null;
    if (data == null)
      return;
    int offset = 0;
    for (int i = 0; i < index; i++) {
      Sample s = ((SampleCollection) parent).getSample(i);
      if (!s.isEmpty())
        offset += (((s.getLength() << 1) / 512) + 1) << 9;
    }
    data = Arrays.copyOfRange(data, offset, offset + (getLength() << 1));
  }

  /**
   * Writes the 51-byte header of a wave file: length, flags, parameters, info, settings, extras.
   */
  public final void writeHeader(OutputStream out) throws IOException {
    out.write(record, 4, 24);
    out.write(info);
    out.write(settings);
    out.write(extras);
    out.write(new byte[HEADER_SIZE - 24 - INFO_SIZE - SETTINGS_SIZE - EXTRAS_SIZE]);
  }

  public final void readHeader(InputStream in) throws IOException {
    in.read(record, 4, 24);
    in.read(info);
    in.read(settings);
    in.read(extras);
    in.skip(HEADER_SIZE - 24 - INFO_SIZE - SETTINGS_SIZE - EXTRAS_SIZE);
  }

  public final void writeSampleData(OutputStream out) throws IOException {
    out.write(data == null ? new byte[getLength() << 1] : data, 0, getLength() << 1);
  }

  public final void readSampleData(InputStream in) throws IOException {
    data = new byte[getLength() << 1];
    in.read(data);
  }
}
