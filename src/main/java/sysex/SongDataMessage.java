package sysex;

import app.song.SourceKind;
import app.song.Song;

import java.io.IOException;

/**
 * A song with its header and data, padded with 16 MIDI clocks so that the message holds
 * 34 framing bytes plus the song's data size.
 */
public class SongDataMessage extends DumpMessage {
  public SongDataMessage(Song song, int device) throws IOException {
    super(device, 0x0a, "LM  KSEQ  ", song.getName(), 0, 0, 0, bytes(o -> {
      song.writeSong(o, SourceKind.MIDI);
      for (int i = 0; i < 16; i++)
        o.write(0xf8);
    }), 0);
  }
}
