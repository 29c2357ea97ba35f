/*
 * Checks the SY77 voice bank format. bank builds a three-voice bank with distinct operator data
 * and header fields, and the tests write it, reload it and compare voices, header values and
 * signature through assertSameBank. The first test also inspects the byte-pair-swapped file image.
 * The second checks that an image stored without the swap is detected and read as well.
 */
package dumpfile;

import common.FileFormat;
import mitaVik.SyPatchSource;
import model.sybank.SyOperator;
import model.voice.Voice;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class SyFileCodecTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private static SyPatchSource bank(File f) throws IOException {
    SyPatchSource p = new SyPatchSource(f, FileFormat.SY77_JNN, 3, 99);
    for (int v = 0; v < 3; v++) {
      Voice voice = p.voices().get(v);
      voice.setName(String.format("VOICE %04d", v));
      // Voice v gets v + 1 operators, so the three voices hold 1, 2 and 3; operator byte i is v*50
      // + k*10 + i, e.g. voice 2, operator 1, byte 4 is 114.
      for (int k = 0; k <= v; k++) {
        SyOperator op = new SyOperator(voice, k);
        byte data[] = new byte[SyOperator.dataSize];
        for (int i = 0; i < data.length; i++)
          data[i] = (byte) (v * 50 + k * 10 + i);
        op.read(new ByteArrayInputStream(data));
        voice.add(op);
      }
    }
    p.setHeaderWord(0x1234);
    p.getHeaderTable()[0] = 5;
    p.getHeaderFlags()[0] = 6;
    return p;
  }

  private static void assertSameBank(SyPatchSource p, SyPatchSource q) {
    assertEquals(p.voices(), q.voices());
    assertEquals(0x1234, q.getHeaderWord());
    assertEquals(5, q.getHeaderTable()[0]);
    assertEquals(6, q.getHeaderFlags()[0]);
    assertArrayEquals(p.getSignature(), q.getSignature());
  }

  @Test
  public void voiceBankRoundTripsThroughTheSwappedImage() throws IOException {
    File f = new File(dir.getRoot(), "BANK.J01");
    SyPatchSource p = bank(f);
    SyPatchSource q = SyContent.roundTrip(p, f, FileFormat.SY77_JNN);
    assertSameBank(p, q);
    // The written file must be a whole number of 512 KB units.
    assertEquals(0, f.length() % (512 * 1024));
    // the file holds the pair-swapped signature
    assertTrue(FileCodecBase.headerMatches(f, "7W07 1    ", 14));
    // the size word counts the 512-byte blocks up to the end of the check block
    byte image[] = FileCodecBase.swapBytes(Files.readAllBytes(f.toPath()));
    // Bytes 26 and 27 of the unswapped image form a big-endian count of 512-byte blocks; a count
    // of 3 puts the end at 1536, and the two bytes just before it are checked.
    int end = ((image[26] & 0xff) << 8 | (image[27] & 0xff)) * 512;
    assertEquals(30, image[end - 2]);
    assertEquals((byte) 239, image[end - 1]);
  }

  @Test
  public void unswappedImageIsReadToo() throws IOException {
    File f = new File(dir.getRoot(), "BANK.J01");
    SyPatchSource p = bank(f);
    p.write();
    File plain = new File(dir.getRoot(), "PLAIN.J01");
    // Swapping the pairs again undoes the swap, so this file holds the image unswapped.
    Files.write(plain.toPath(), FileCodecBase.swapBytes(Files.readAllBytes(f.toPath())));
    assertTrue(FileCodecBase.headerMatches(plain, "W7701     ", 14));
    SyPatchSource q = new SyPatchSource(plain, SyPatchSource.detectType(plain), 0, 99);
    assertTrue(q.load(null, true, false));
    assertSameBank(p, q);
  }
}
