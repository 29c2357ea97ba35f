package app.song;

import common.synth.SynthObject;

/**
 * A part of a song that holds a block of sequence data, or none.
 */
abstract class SongData extends SynthObject {
  SongData(SynthObject parent, int index) {
    super(parent, index);
  }

  public final boolean hasData() {
    return data != null;
  }

  public final int getSize() {
    return data == null ? 0 : data.length;
  }

  public final byte[] getData() {
    return data;
  }

  public final void setData(byte data[]) {
    this.data = data;
  }
}
