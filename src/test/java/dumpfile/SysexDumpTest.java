/*
 * Round-trips full SY dumps through SysEx and MIDI files and tests the edge cases of the dump
 * readers. filled builds a document with non-default voices, including one legacy multi-part
 * voice, and multis with and without extended data. It also fills the system, master, pan,
 * microtuning and sequencer data and adds a song. The tests cover the SYX and MIDI round trips and
 * the static counts and flags SysexReader keeps while scanning. They also cover a SysEx message
 * split across two MIDI events, checksum checking, an unknown message, and a MIDI Sample Dump
 * Standard file turned into a sample.
 */
package dumpfile;

import app.multi.MultiPartLegacy;
import app.song.Song;
import app.song.SourceKind;
import common.FileFormat;
import common.synth.SynthException;
import mitaVik.DataBlock;
import mitaVik.SyPatchSource;
import mitaVik.panning.SysexReader;
import model.multi.Multi;
import model.voice.Voice;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

import static org.junit.Assert.*;

public class SysexDumpTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Byte i is seed + 3*i as a byte, so bytes(16, 40) yields 40, 43, up to 85.
   */
  private static InputStream bytes(int count, int seed) {
    byte b[] = new byte[count];
    for (int i = 0; i < count; i++)
      b[i] = (byte) (seed + 3 * i);
    return new ByteArrayInputStream(b);
  }

  private static SyPatchSource filled(File f, FileFormat format) throws IOException {
    SyPatchSource p = new SyPatchSource(f, format, 64, 99);
    Voice plain = p.voices().get(0);
    plain.setName("PLAIN VCE");
    plain.readBulk(new ByteArrayInputStream(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32}), true);
    // Slot 1 is replaced by a legacy voice, and after reload it must still be legacy and carry its
    // additional data.
    Voice legacy = new MultiPartLegacy(p.voices(), 1, false);
    p.voices().set(legacy, 1);
    legacy.setName("OLD VOICE");
    SyContent.fill(legacy, 9);
    legacy.readParameter(bytes(16, 40), true);
    Multi multi = p.multis().get(0);
    multi.readBulk(bytes(32, 5), true);
    multi.readSetup(bytes(16, 6));
    // Multi 1 gets only parameter data and a name; after reload it must report extended data from
    // a SYX file but not from a MIDI file.
    p.multis().get(1).readParameter(bytes(16, 7));
    p.multis().get(1).setName("EXTENDED");
    SyContent.fill(p.systemData(), 11);
    SyContent.fill(p.masters(), 12);
    DataBlock zone = p.masters().get(2).get(5);
    zone.read(bytes(8, 13));
    p.masters().get(7).setName("LAST MSTR");
    SyContent.fill(p.pans().get(3), 14);
    p.pans().get(3).setName("WIDE PAN");
    SyContent.fill(p.microtunings().get(1), 15);
    p.sequencers().readFrom(bytes(19, 16), StreamKind.SY77_MIDI_STREAM);
    // The song is built in a separate document with no file and written in the MIDI source kind.
    // It is then read into song 0 of p using the builder's data size, so the song has already
    // passed through writeSong and readSong before any file test.
    Song song = new SyPatchSource(null, FileFormat.SY99_SYX, 64, 99).sequencers().getSong(0);
    song.setName("DUMPSONG");
    song.getTracks().getTrack(1).setData(new byte[] {(byte) 0xF0, 1, 9, (byte) 0xF2});
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    song.writeSong(out, SourceKind.MIDI);
    p.sequencers().getSong(0).readSong(new ByteArrayInputStream(out.toByteArray()), song.getDataSize(), SourceKind.MIDI);
    return p;
  }

  @Test
  public void syxDumpKeepsEveryPart() throws Exception {
    File f = new File(dir.getRoot(), "ALL.SYX");
    SyPatchSource p = filled(f, FileFormat.SY99_SYX);
    p.write();
    assertTrue(SyxDumpFile.isSyxDump(f));
    assertEquals(FileFormat.SY99_SYX, SyPatchSource.detectType(f));
    SyPatchSource q = new SyPatchSource(f, FileFormat.SY99_SYX, 64, 99);
    assertTrue(q.load(null, true, false));
    assertEquals(p.voices(), q.voices());
    assertTrue(q.voices().get(1).isLegacy() && q.voices().get(1).hasAdditionalData());
    assertEquals(p.multis(), q.multis());
    assertTrue(q.multis().get(1).hasExtendedData());
    assertEquals(p.systemData(), q.systemData());
    assertEquals(p.pans(), q.pans());
    assertEquals(p.microtunings(), q.microtunings());
    assertEquals(p.sequencers(), q.sequencers());
  }

  @Test
  public void scansCountVoicesAndMultisAndSetFlags() throws Exception {
    File f = new File(dir.getRoot(), "ALL.SYX");
    SyPatchSource p = filled(f, FileFormat.SY99_SYX);
    p.write();
    // skipDump scans the file and leaves its findings in the static state of SysexReader, which
    // the asserts below read.
    new SyxDumpFile(null).skipDump(f);
    assertEquals(64, SysexReader.getVoiceCount());
    assertEquals(16, SysexReader.getMultiCount());
    assertTrue(SysexReader.hasSy99Data() && SysexReader.hasTg77Data());
    assertTrue(SysexReader.getSequencerSongReceived() && SysexReader.getPandataReceived());

    File m = new File(dir.getRoot(), "ALL.MID");
    new MidiDumpFile(p).writeMidiFile(m);
    // The MIDI scan overwrites that same static state, and the asserts expect hasTg77Data to be
    // false this time even though the SYX scan just set it.
    MidiDumpFile.scanSysex(m);
    assertEquals(64, SysexReader.getVoiceCount());
    assertEquals(16, SysexReader.getMultiCount());
    assertTrue(SysexReader.hasSy99Data());
    assertFalse(SysexReader.hasTg77Data());
  }

  @Test
  public void midiFileKeepsTicksAndOtherEvents() throws Exception {
    File f = new File(dir.getRoot(), "SONG.MID");
    SyPatchSource p = filled(f, FileFormat.SY99_MID);
    p.voices().get(1).setTick(960);
    p.voices().get(1).setAdditionalTick(1000);
    p.multis().get(0).setTick(480);
    p.multis().get(0).setAdditionalTick(500);
    Vector events = new Vector();
    // A plain note-on at tick 1200 on channel 2 must come back among the document's other MIDI
    // events.
    events.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 2, 60, 90), 1200));
    p.setMidiEvents(events);
    p.write();
    assertEquals(FileFormat.SY99_MID, SyPatchSource.detectType(f));
    SyPatchSource q = new SyPatchSource(f, FileFormat.SY99_MID, 64, 99);
    assertTrue(q.load(null, true, false));
    assertEquals(p.voices(), q.voices());
    // the extended multi data has no place in a MIDI file
    assertEquals(p.multis().get(0), q.multis().get(0));
    assertFalse(q.multis().get(1).hasExtendedData());
    assertEquals(960, q.voices().get(1).getTick());
    assertEquals(1000, q.voices().get(1).getAdditionalTick());
    assertEquals(480, q.multis().get(0).getTick());
    boolean kept = false;
    for (Object e : q.getMidiEvents())
      kept |= ((MidiEvent) e).getTick() == 1200 && ((MidiEvent) e).getMessage() instanceof ShortMessage;
    assertTrue(kept);
  }

  @Test
  public void splitSysexIsAssembled() throws Exception {
    File syx = new File(dir.getRoot(), "ONE.SYX");
    SyPatchSource p = filled(syx, FileFormat.SY77_SYX);
    byte message[] = new sysex.MultiDataMessage(p.multis().get(0), 0, 0, 0).getMessage();
    Sequence seq = new Sequence(Sequence.PPQ, 480);
    Track t = seq.createTrack();
    // The first event holds bytes 0 to 19 of the message, starting with its F0 status and without
    // the closing F7.
    t.add(new MidiEvent(new SysexMessage(Arrays.copyOf(message, 20), 20), 10));
    // The second event starts with 0xF7, the status javax.sound.midi uses for a SysEx
    // continuation, followed by bytes 20 to the end; a 100-byte message would give 1 + 80 = 81
    // bytes.
    byte rest[] = new byte[message.length - 19];
    rest[0] = (byte) 0xF7;
    System.arraycopy(message, 20, rest, 1, message.length - 20);
    t.add(new MidiEvent(new SysexMessage(rest, rest.length), 20));
    File f = new File(dir.getRoot(), "SPLIT.MID");
    MidiSystem.write(seq, 1, f);
    SyPatchSource q = new SyPatchSource(f, FileFormat.SY77_MID, 64, 99);
    assertTrue(new MidiDumpFile(q).loadSequence(f));
    assertEquals(p.multis().get(0).getName(), q.multis().get(0).getName());
    assertArrayEquals(Arrays.copyOf(p.multis().get(0).getData(), 32), Arrays.copyOf(q.multis().get(0).getData(), 32));
    // The assembled message takes the tick of its last part, 20, not the 10 of its first.
    assertEquals(20, q.multis().get(0).getTick());
  }

  @Test
  public void badChecksumThrowsOnlyWhenChecked() throws Exception {
    File f = new File(dir.getRoot(), "BAD.SYX");
    SyPatchSource p = filled(f, FileFormat.SY99_SYX);
    p.write();
    byte b[] = Files.readAllBytes(f.toPath());
    // Flipping the low bit of byte 40 makes that message's checksum wrong.
    b[40] ^= 1;
    Files.write(f.toPath(), b);
    SyxDumpFile reader = new SyxDumpFile(new SyPatchSource(f, FileFormat.SY99_SYX, 64, 99));
    // With checking off, the altered file is still read and readMessages returns true.
    assertTrue(reader.readMessages(f));
    reader.setChecksumEnabled(true);
    try {
      reader.readMessages(f);
      fail("checksum error not raised");
    } catch (SynthException expected) {
    }
  }

  @Test
  public void unknownMessageStopsReading() throws Exception {
    File f = new File(dir.getRoot(), "ODD.SYX");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    SyPatchSource p = filled(f, FileFormat.SY99_SYX);
    new sysex.PatternMessage(p.pans().get(0), 0).write(out);
    // This bulk message has identifier text that the reader does not handle, so reading stops
    // there and readMessages must return false.
    out.write(new byte[] {(byte) 0xF0, 0x43, 0, 0x7A, 0, 12, 'L', 'M', ' ', ' ', 'X', 'X', 'X', 'X', 'X', 'X', 0, 0, 0x7F, (byte) 0xF7});
    Files.write(f.toPath(), out.toByteArray());
    assertFalse(new SyxDumpFile(new SyPatchSource(f, FileFormat.SY99_SYX, 64, 99)).readMessages(f));
  }

  @Test
  public void sampleDumpBecomesASample() throws Exception {
    File f = new File(dir.getRoot(), "KICK.DMP");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // header: sample 0, 16 bits, period, 40 words, loop start, loop end, loop type
    out.write(new byte[] {(byte) 0xF0, 0x7E, 0, 1, 0, 0, 16, 0, 0, 0, 40, 0, 0, 0, 0, 0, 39, 0, 0, 0, (byte) 0xF7});
    // Data packet 0 holds 40 words at three 7-bit bytes each, 120 bytes in all.
    out.write(new byte[] {(byte) 0xF0, 0x7E, 0, 2, 0});
    for (int i = 0; i < 40; i++) {
      int word = 0x8000 + i * 100;
      // Each word is sent top bits first: bits 15 to 9, then bits 8 to 2, then bits 1 and 0
      // left-aligned in the third byte; for i = 1 the word 0x8064 is sent as 0x40, 0x19, 0x00.
      out.write(new byte[] {(byte) (word >> 9 & 0x7f), (byte) (word >> 2 & 0x7f), (byte) (word << 5 & 0x60)});
    }
    // A zero checksum byte and the closing F7 end the packet.
    out.write(new byte[] {0, (byte) 0xF7});
    Files.write(f.toPath(), out.toByteArray());
    assertEquals(FileFormat.MSDS, SyPatchSource.detectType(f));
    SyPatchSource q = new SyPatchSource(f, FileFormat.MSDS, 64, 99);
    assertTrue(q.load(null, true, false));
    assertEquals(40, q.samples().getSample(0).getLength());
    assertEquals("KICK", q.samples().getSample(0).getName());
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    q.samples().getSample(0).writeSampleData(data);
    // Word 39 sits at bytes 78 and 79 of the written data, and the expected value 3900 means the
    // 0x8000 offset of the dump is removed on reading.
    assertEquals(100 * 39, (data.toByteArray()[78] << 8) | (data.toByteArray()[79] & 0xff));
  }
}
