/*
 * Sends only a song's track data under format 0x0a, the same format as the full song message.
 */
package sysex;

import app.song.Song;

import java.io.IOException;

/**
 * A song's track data.
 */
public class SongPatternMessage extends DumpMessage {
  public SongPatternMessage(Song song, int device) throws IOException {
    super(device, 0x0a, "LM  NSEQ  ", song.getName(), 0, 0, 0, bytes(song::writeTracks), 0);
  }
}
