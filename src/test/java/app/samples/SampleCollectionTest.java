/*
 * Checks the sample collection of an SY99 source. The first test saves names and sample records,
 * reads them into a fresh collection, compares fields and sizes, and saves again to get the same
 * bytes. The second test sets one shared data buffer and checks that resetAll gives each sample
 * its own slice, placed after the blocks of the samples before it.
 */
package app.samples;

import common.FileFormat;
import dumpfile.SyContent;
import mitaVik.SyPatchSource;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;

public class SampleCollectionTest {
  @Test
  public void namesAndRecordsComeBack() throws IOException {
    // Slot count follows from the saved sizes: 99 slots of 9 name bytes and of 28 record bytes
    // each.
    SampleCollection samples = new SyPatchSource(null, FileFormat.SY99_TNN, 64, 99).samples();
    SyContent.sample(samples.getSample(0), "KICK", 300, 0);
    SyContent.sample(samples.getSample(5), "SNARE 12", 700, 0x8000);
    assertTrue(samples.hasContent());

    ByteArrayOutputStream names = new ByteArrayOutputStream();
    samples.saveNames(names);
    ByteArrayOutputStream records = new ByteArrayOutputStream();
    samples.saveSampleData(records, null);
    assertEquals(99 * 9, names.size());
    assertEquals(99 * 28, records.size());
    // the second sample starts at the first 256-word boundary after the first one's end
    byte second[] = java.util.Arrays.copyOfRange(records.toByteArray(), 5 * 28, 5 * 28 + 4);
    assertArrayEquals(new byte[] {0, 0x40, 0x02, 0}, second);

    SampleCollection read = new SyPatchSource(null, FileFormat.SY99_TNN, 64, 99).samples();
    read.loadNames(new ByteArrayInputStream(names.toByteArray()));
    read.loadSampleData(new ByteArrayInputStream(records.toByteArray()));
    assertEquals("KICK", read.getSample(0).getName());
    assertEquals("SNARE 12", read.getSample(5).getName());
    // An unused slot reads back as six dashes.
    assertEquals("------", read.getSample(1).getName());
    assertEquals(700, read.getSample(5).getLength());
    assertEquals(0x8000, read.getSample(5).getFlags());
    // Only the two filled slots count as used.
    assertEquals(2, read.getUsedSamples().size());
    ByteArrayOutputStream again = new ByteArrayOutputStream();
    read.saveSampleData(again, null);
    // Saving the loaded records again reproduces them byte for byte.
    assertArrayEquals(records.toByteArray(), again.toByteArray());
    // 300 words round to 512, then 700 more end at 1212, rounded to 1280 = 2.5 blocks of 512
    assertEquals(1280, read.getTotalSize());
    // 2.5 blocks round up to 3.
    assertEquals(3, read.getBlockCount());
  }

  @Test
  public void resetDataCutsEachSampleFromTheSharedBuffer() throws IOException {
    SampleCollection samples = new SyPatchSource(null, FileFormat.SY99_TNN, 64, 99).samples();
    // Sample 0 holds 300 words and sample 2 holds 2; slot 1 stays empty.
    SyContent.sample(samples.getSample(0), "A", 300, 0);
    SyContent.sample(samples.getSample(2), "B", 2, 0);
    byte all[] = new byte[2048];
    // Bytes 1024 and 1027 are marked so that the slice given to sample 2 can be recognised.
    all[1024] = 7;
    all[1027] = 9;
    samples.setAllData(all);
    samples.resetAll();
    // 600 bytes of the first sample take two 512-byte blocks
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    samples.getSample(2).writeSampleData(out);
    // Sample 2's 2 words are 4 bytes starting at offset 1024: 7, 0, 0, 9.
    assertArrayEquals(new byte[] {7, 0, 0, 9}, out.toByteArray());
  }
}
