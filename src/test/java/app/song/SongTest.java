/*
 * Tests a Song's serialisation and track parsing on songs taken from SyPatchSource. A song filled
 * with two tracks, two patterns and two chain entries is written and read back in file and MIDI
 * form, and it is cloned. Hand-made byte runs show where track parsing stops and what it drops.
 * The last test checks that the song collection keeps its raw bytes for the SY99 file and SY77
 * MIDI stream kinds.
 */
package app.song;

import common.FileFormat;
import dumpfile.StreamKind;
import mitaVik.SyPatchSource;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

public class SongTest {
  /**
   * Lets values above 127 such as 0xF0 be written without a cast on each one.
   */
  private static byte[] bytes(int... values) {
    byte b[] = new byte[values.length];
    for (int i = 0; i < values.length; i++)
      b[i] = (byte) values[i];
    return b;
  }

  private static Song filledSong() {
    Song song = new SyPatchSource(null, FileFormat.SY77_TNN, 64, 99).sequencers().getSong(0);
    song.setName("MY SONG1");
    // Track data starts with 0xF0 and the track number and ends with 0xF2.
    song.getTracks().getTrack(2).setData(bytes(0xF0, 2, 0x10, 0x20, 0xF2));
    song.getTracks().getTrack(7).setData(bytes(0xF0, 7, 0x30, 0xF2));
    // pattern data starts with 0xF0 0x0F, the mark that ends the track scan
    song.getPatterns().getPattern(4).setData(bytes(0xF0, 0x0F, 0x40, 0x41, 0xF2));
    song.getPatterns().getPattern(9).setData(bytes(0x50, 0x51));
    // Chain entries 0 and 1 point at the two filled patterns, 4 and 9.
    song.getChains().getChain(0).setValue(4);
    song.getChains().getChain(1).setValue(9);
    return song;
  }

  private static Song roundTrip(Song song, SourceKind kind) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // In file form readSong expects 16 leading bytes that writeSong leaves out, so zeros are
    // written first; writeSong emits getDataSize - 16 bytes in both forms.
    if (kind == SourceKind.FILE)
      out.write(new byte[16]);
    song.writeSong(out, kind);
    assertEquals(song.getDataSize() - (kind == SourceKind.FILE ? 0 : 16), out.size());
    Song read = new SyPatchSource(null, FileFormat.SY77_TNN, 64, 99).sequencers().getSong(0);
    read.readSong(new ByteArrayInputStream(out.toByteArray()), song.getDataSize(), kind);
    return read;
  }

  @Test
  public void songRoundTripsThroughFileAndMidiForms() throws IOException {
    Song song = filledSong();
    for (SourceKind kind : new SourceKind[] {SourceKind.FILE, SourceKind.MIDI}) {
      Song read = roundTrip(song, kind);
      assertEquals(song, read);
      // Pattern 4 comes back whole even though it starts with the mark that ends the track scan.
      assertArrayEquals(bytes(0xF0, 0x0F, 0x40, 0x41, 0xF2), read.getPatterns().getPattern(4).getData());
      // Exactly the two set chain entries count as used.
      assertEquals(2, read.getChains().getUsedCount());
      assertTrue(read.isLoaded() && read.isParsed());
    }
  }

  @Test
  public void cloneIsEqualAndIndependent() {
    Song song = filledSong();
    Song copy = (Song) song.clone();
    assertEquals(song, copy);
    // Clearing a track in the copy must leave the original's track untouched.
    copy.getTracks().getTrack(2).setData(null);
    assertNotEquals(song, copy);
    assertTrue(song.getTracks().getTrack(2).hasData());
  }

  @Test
  public void parseTracksStopsAtEndMarkerAndBadTrackNumber() {
    Song song = filledSong();
    // the track after 0xF1 is never reached
    song.parseTracks(bytes(0xF0, 1, 5, 0xF2, 0xF1, 0xF0, 3, 6, 0xF2));
    assertTrue(song.getTracks().getTrack(1).hasData());
    assertFalse(song.getTracks().getTrack(3).hasData());
    // Reparsing clears tracks from the earlier fill, so track 2 is empty now.
    assertFalse(song.getTracks().getTrack(2).hasData());
    // track number 20 is out of range and ends the scan
    song.parseTracks(bytes(0xF0, 20, 0xF2, 0xF0, 3, 6, 0xF2));
    assertFalse(song.getTracks().getTrack(3).hasData());
    // a track without its 0xF2 is dropped
    song.parseTracks(bytes(0xF0, 4, 1, 2));
    assertFalse(song.getTracks().getTrack(4).hasData());
  }

  @Test
  public void songCollectionKeepsItsBytesForBothStreamKinds() throws IOException {
    SongCollection songs = new SyPatchSource(null, FileFormat.SY99_TNN, 64, 99).sequencers();
    // An SY99 source holds ten songs.
    assertEquals(10, songs.size());
    byte file[] = new byte[33];
    for (int i = 0; i < 33; i++)
      file[i] = (byte) (i + 40);
    // 33 distinct bytes read as an SY99 file stream must be written back unchanged.
    songs.readFrom(new ByteArrayInputStream(file), StreamKind.SY99_FILE_STREAM);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    songs.writeTo(out, StreamKind.SY99_FILE_STREAM);
    assertArrayEquals(file, out.toByteArray());

    byte midi[] = new byte[19];
    // A 19-byte SY77 MIDI read replaces only the first 19 bytes, so a later SY99 file write gives
    // the MIDI bytes followed by the last 14 file bytes.
    songs.readFrom(new ByteArrayInputStream(midi), StreamKind.SY77_MIDI_STREAM);
    out.reset();
    songs.writeTo(out, StreamKind.SY77_MIDI_STREAM);
    assertArrayEquals(midi, out.toByteArray());
    out.reset();
    songs.writeTo(out, StreamKind.SY99_FILE_STREAM);
    byte expected[] = file.clone();
    System.arraycopy(midi, 0, expected, 0, 19);
    assertArrayEquals(expected, out.toByteArray());
    assertTrue(songs.isLoaded());
    // Total size is 1024 plus ten times the data size of one SY77 song.
    assertEquals(1024 + 10 * new SyPatchSource(null, FileFormat.SY77_TNN, 64, 99).sequencers().getSong(0).getDataSize(), songs.getDataSize());
  }
}
