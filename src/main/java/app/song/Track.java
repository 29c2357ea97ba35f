package app.song;

import common.synth.SynthObject;

/**
 * One of a song's 15 tracks. Its data is framed as 0xF0, the track number, the events and a
 * closing 0xF2, as parsePatterns cuts it from the song's data buffer.
 */
public class Track extends SynthObject {
  public Track(TrackCollection parent, int index) {
    super(parent, index);
    name = "Track " + (index + 1);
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
