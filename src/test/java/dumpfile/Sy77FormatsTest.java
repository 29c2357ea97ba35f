/*
 * Writes SY77 documents in the bulk, SYNALL, all-data and sequence formats and reads them back,
 * checking that the filled settings and songs survive. Each test builds its content with
 * SyContent.filled and writes and reloads it with SyContent.roundTrip inside a fresh temporary
 * folder; the old and new parts are then compared with equals. A last test checks that plain text
 * is detected as no format and that loading a missing file reports failure.
 */
package dumpfile;

import common.FileFormat;
import mitaVik.SyPatchSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.*;

public class Sy77FormatsTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private SyPatchSource check(String name, FileFormat format) throws IOException {
    File f = new File(dir.getRoot(), name);
    SyPatchSource p = SyContent.filled(f, format);
    SyPatchSource q = SyContent.roundTrip(p, f, format);
    // Sequence files are checked only for their songs, so the settings blocks are not compared for
    // that format.
    if (format != FileFormat.SY77_KNN) {
      assertEquals(p.getPerformance(), q.getPerformance());
      assertEquals(p.getPrimaryState(), q.getPrimaryState());
      assertEquals(p.getSecondaryState(), q.getSecondaryState());
      assertEquals(p.getProgramMap(), q.getProgramMap());
      assertEquals(p.getEffectData(), q.getEffectData());
    }
    return q;
  }

  @Test
  public void sy77BulkFileKeepsTheSettings() throws IOException {
    check("PERF.S77", FileFormat.SY77_BULK);
  }

  @Test
  public void synAllFileKeepsTheSettings() throws IOException {
    check("SYNALL.B01", FileFormat.SY77_SYNALL);
  }

  @Test
  public void allFileKeepsSettingsAndSong() throws IOException {
    File f = new File(dir.getRoot(), "ALL.T01");
    SyPatchSource q = check(f.getName(), FileFormat.SY77_TNN);
    // check returns only the reloaded document, so a second document filled with the same seeds
    // serves as the expected song data.
    assertEquals(SyContent.filled(f, FileFormat.SY77_TNN).sequencers(), q.sequencers());
    assertTrue(q.sequencers().isEnabled());
  }

  @Test
  public void sequenceFileKeepsTheSong() throws IOException {
    File f = new File(dir.getRoot(), "SEQ.K01");
    SyPatchSource q = check(f.getName(), FileFormat.SY77_KNN);
    assertEquals(SyContent.filled(f, FileFormat.SY77_KNN).sequencers(), q.sequencers());
    assertEquals("MY SONG1", q.sequencers().getSong(0).getName());
    // The sequence file must come out as a whole number of 1024-byte units.
    assertEquals(0, f.length() % 1024);
  }

  @Test
  public void unknownOrUnreadableFileIsEmpty() throws IOException {
    File f = dir.newFile("NOTES.TXT");
    java.nio.file.Files.writeString(f.toPath(), "just some text, no SY data here at all");
    assertEquals(FileFormat.EMPTY, SyPatchSource.detectType(f));
    // load reports a missing file by returning false rather than by throwing.
    assertFalse(new SyPatchSource(new File(dir.getRoot(), "missing"), FileFormat.SY77_TNN, 64, 99).load(null, false, false));
  }
}
