/*
 * Sends the song collection in the SY77 MIDI stream layout, under format 0x7e rather than the 0x7a
 * the multi and pan dumps use.
 */
package sysex;

import app.song.SongCollection;
import dumpfile.StreamKind;

import java.io.IOException;

/**
 * The sequencer setup.
 */
public class SongHeaderMessage extends DumpMessage {
  public SongHeaderMessage(SongCollection songs, int device) throws IOException {
    super(device, 0x7e, "LM  8101SS", songs.getName(), 0, 0, 0, bytes(o -> songs.writeTo(o, StreamKind.SY77_MIDI_STREAM)), 0);
  }
}
