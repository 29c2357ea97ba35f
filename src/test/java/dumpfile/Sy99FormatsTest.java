/*
 * Round-trips SY99 documents through the bulk, SYALL, all-data, sequence, raw recording and wave
 * formats. After content from SyContent.filled is written and reloaded, each test compares the
 * parts that format carries, and assertSettings covers the six settings blocks the first three
 * tests share. Other tests check several file-level results. Sample data too large for one
 * all-data file spills into exactly one extra split file. Sequence and wave files come out in
 * whole 9216-byte units. A wave file's sample takes its name from the file.
 */
package dumpfile;

import app.samples.Sample;
import common.FileFormat;
import mitaVik.SyPatchSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.*;

public class Sy99FormatsTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private static void assertSettings(SyPatchSource p, SyPatchSource q) {
    assertEquals(p.getPerformance(), q.getPerformance());
    assertEquals(p.getPrimaryState(), q.getPrimaryState());
    assertEquals(p.getSecondaryState(), q.getSecondaryState());
    assertEquals(p.getPatchState(), q.getPatchState());
    assertEquals(p.getProgramMap(), q.getProgramMap());
    assertEquals(p.getEffectData(), q.getEffectData());
  }

  @Test
  public void sy99BulkFileKeepsTheSettings() throws IOException {
    File f = new File(dir.getRoot(), "PERF.S99");
    SyPatchSource p = SyContent.filled(f, FileFormat.SY99_BULK);
    assertSettings(p, SyContent.roundTrip(p, f, FileFormat.SY99_BULK));
  }

  @Test
  public void synAllFileKeepsSettingsAndNames() throws IOException {
    File f = new File(dir.getRoot(), "SYALL.B01");
    SyPatchSource p = SyContent.filled(f, FileFormat.SY99_BNN);
    SyPatchSource q = SyContent.roundTrip(p, f, FileFormat.SY99_BNN);
    assertSettings(p, q);
    // The SYALL file carries ten song slots; slot 0 keeps the filled name, and the untouched slot
    // 9 reads back with the name below.
    assertEquals(10, q.sequencers().size());
    assertEquals("MY SONG1", q.sequencers().getSong(0).getName());
    assertEquals(" ------ ", q.sequencers().getSong(9).getName());
    // Wave names are kept too; entry 63 was named through the format string in SyContent.filled.
    assertEquals("WAVE  63", q.waves().getEntry(63).getName());
  }

  @Test
  public void allFileKeepsEverything() throws IOException {
    File f = new File(dir.getRoot(), "ALL.T01");
    SyPatchSource p = SyContent.filled(f, FileFormat.SY99_TNN);
    SyPatchSource q = SyContent.roundTrip(p, f, FileFormat.SY99_TNN);
    assertSettings(p, q);
    assertEquals(p.sequencers(), q.sequencers());
    assertEquals(p.samples(), q.samples());
    assertEquals(p.waves(), q.waves());
    assertEquals(p.midiRecordings(), q.midiRecordings());
    // The filled content fits in the first file, so no Z02 split file may be written.
    assertFalse(new File(dir.getRoot(), "ALL.Z02").exists());
  }

  @Test
  public void allFileSpillsSampleDataIntoSplitFiles() throws IOException {
    File f = new File(dir.getRoot(), "BIG.T01");
    SyPatchSource p = SyContent.filled(f, FileFormat.SY99_TNN);
    // 400000 words are 800000 bytes of raw data in sample slot 5, enough to need a second file
    // but, per the next asserts, not a third.
    SyContent.sample(p.samples().getSample(5), "LONG", 400000, 0);
    SyPatchSource q = SyContent.roundTrip(p, f, FileFormat.SY99_TNN);
    assertTrue(new File(dir.getRoot(), "BIG.Z02").length() > 0);
    assertFalse(new File(dir.getRoot(), "BIG.Z03").exists());
    assertEquals(p.samples(), q.samples());
    assertEquals(p.midiRecordings(), q.midiRecordings());
  }

  @Test
  public void sequenceFileKeepsTheSongs() throws IOException {
    File f = new File(dir.getRoot(), "SEQ.K01");
    SyPatchSource p = SyContent.filled(f, FileFormat.SY99_KNN);
    assertEquals(p.sequencers(), SyContent.roundTrip(p, f, FileFormat.SY99_KNN).sequencers());
    assertEquals(0, f.length() % 9216);
  }

  @Test
  public void rawFileKeepsTheRecordings() throws IOException {
    File f = new File(dir.getRoot(), "REC.RAW");
    SyPatchSource p = SyContent.filled(f, FileFormat.SY_RAW);
    assertEquals(p.midiRecordings(), SyContent.roundTrip(p, f, FileFormat.SY_RAW).midiRecordings());
  }

  @Test
  public void waveFileKeepsOneSampleNamedAfterTheFile() throws IOException {
    File f = new File(dir.getRoot(), "KICK.W01");
    SyPatchSource p = SyContent.filled(f, FileFormat.SY99_WAVE);
    Sample read = SyContent.roundTrip(p, f, FileFormat.SY99_WAVE).samples().getSample(0);
    assertEquals(p.samples().getSample(0), read);
    assertEquals("KICK", read.getName());
    // Wave files, like sequence files, must be whole 9216-byte units.
    assertEquals(0, f.length() % 9216);
    // a name with no dot is taken whole
    File plain = new File(dir.getRoot(), "SNARE");
    java.nio.file.Files.copy(f.toPath(), plain.toPath());
    // readWave reloads the copied bytes into the same Sample and renames it from the new file
    // name.
    Sy80WaveFormat.readWave(plain, read);
    assertEquals("SNARE", read.getName());
  }
}
