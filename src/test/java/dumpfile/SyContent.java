/*
 * Fills a document's blocks, songs, wave names, samples and MIDI recordings with recognisable
 * values derived from seeds. It also writes and reloads a document so that the format tests can
 * compare the content before and after.
 */
package dumpfile;

import app.samples.Sample;
import app.song.Song;
import common.FileFormat;
import mitaVik.DataBlock;
import mitaVik.SyPatchSource;
import synth.recording.MidiRecording;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Builds SY documents with non-default content for the format tests.
 */
public final class SyContent {
  /**
   * Byte i becomes seed + 7*i truncated to a byte; with seed 2, byte 3 is 23 and byte 40 wraps
   * from 282 to 26.
   */
  public static void fill(DataBlock block, int seed) {
    byte data[] = block.getData();
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) (seed + i * 7);
  }

  /**
   * A sample of the given length in words, with its raw data.
   */
  public static void sample(Sample sample, String name, int length, int flags) throws IOException {
    // The record gets the word count big-endian in bytes 5 to 7 and the high byte of flags in byte
    // 8; 400000 is 0x061A80, giving 0x06, 0x1A, 0x80.
    byte record[] = new byte[28];
    record[5] = (byte) (length >> 16);
    record[6] = (byte) (length >> 8);
    record[7] = (byte) length;
    record[8] = (byte) (flags >> 8);
    record[20] = 0x33;
    sample.readData(new ByteArrayInputStream(record));
    sample.setName(name);
    // Two bytes per word, so 300 words give 600 bytes of sample data.
    byte raw[] = new byte[length * 2];
    for (int i = 0; i < raw.length; i++)
      raw[i] = (byte) (i * 13 + length);
    sample.readSampleData(new ByteArrayInputStream(raw));
  }

  public static SyPatchSource filled(File f, FileFormat format) throws IOException {
    SyPatchSource p = new SyPatchSource(f, format, 64, 99);
    fill(p.getPerformance(), 1);
    fill(p.getPrimaryState(), 2);
    fill(p.getSecondaryState(), 3);
    fill(p.getPatchState(), 4);
    fill(p.getProgramMap(), 5);
    fill(p.getEffectData(), 6);
    if (!format.isSy99()) {
      // the SY77 formats have no SY99 sections
      java.util.Arrays.fill(p.getPrimaryState().getData(), 96, 128, (byte) 0);
      java.util.Arrays.fill(p.getSecondaryState().getData(), 96, 128, (byte) 0);
      java.util.Arrays.fill(p.getEffectData().getData(), 48, 64, (byte) 0);
    }
    Song song = p.sequencers().getSong(0);
    song.setName("MY SONG1");
    song.getTracks().getTrack(2).setData(new byte[] {(byte) 0xF0, 2, 0x10, (byte) 0xF2});
    song.getPatterns().getPattern(4).setData(new byte[] {(byte) 0xF0, 0x0F, 0x40, (byte) 0xF2});
    p.sequencers().setEnabled(true);
    for (int i = 0; i < 64; i++)
      p.waves().getEntry(i).setName(String.format("WAVE  %02d", i));
    sample(p.samples().getSample(0), "KICK", 300, 0x8000);
    sample(p.samples().getSample(3), "SNARE", 1000, 0);
    // Wave entry 0 points at sample 1 for both its start and its end.
    p.waves().getEntry(0).setStartSample(1);
    p.waves().getEntry(0).setEndSample(1);
    p.midiRecordings().add(new MidiRecording(p.midiRecordings(), "SEQ1", new byte[] {(byte) 0x90, 60, 100}));
    return p;
  }

  /**
   * Writes p, checks the detected format and loads the file into a fresh document.
   */
  public static SyPatchSource roundTrip(SyPatchSource p, File f, FileFormat format) throws IOException {
    p.write();
    org.junit.Assert.assertEquals(format, SyPatchSource.detectType(f));
    SyPatchSource q = new SyPatchSource(f, format, format == FileFormat.SY77_JNN ? 0 : 64, 99);
    // A load that returns false fails the calling test here, before any comparison runs.
    org.junit.Assert.assertTrue(q.load(null, true, false));
    return q;
  }
}
