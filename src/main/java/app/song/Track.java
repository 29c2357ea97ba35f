package app.song;

/**
 * One of a song's 15 tracks. Its data is framed as 0xF0, the track number, the events and a
 * closing 0xF2, as parseTracks cuts it from the song's data buffer.
 */
public class Track extends SongData {
  public Track(TrackCollection parent, int index) {
    super(parent, index);
    name = "Track " + (index + 1);
  }
}
