package alveVio.sysex;

import alveVio.DxSynth;
import common.DxBulkFormat;
import common.ErrorLog;
import dx.voice.DxVoice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/**
 * DX7 sysex files: 32-voice bulk dumps (F0 43 0n 09 20 00, 4096 bytes), single-voice dumps
 * (F0 43 0n 00 01 1B, 155 bytes) and DX7II performance bulk dumps ("LM  8952PM", 32 performances
 * of 51 bytes), each with its checksum and F7. Raw 4096-byte bulk files load too.
 */
public class SyxFormat {
  private static final byte VOICE_BULK[] = {(byte) 0xf0, 0x43, 0, 0x09, 0x20, 0x00};
  private static final byte SINGLE_VOICE[] = {(byte) 0xf0, 0x43, 0, 0x00, 0x01, 0x1b};
  private static final byte PERFORMANCE_BULK[] = {(byte) 0xf0, 0x43, 0, 0x7e, 0x0c, 0x6a};
  private boolean loaded;

  private static boolean isAt(byte buf[], int pos, byte message[]) {
    if (pos + message.length > buf.length)
      return false;
    for (int i = 0; i < message.length; i++)
      if (buf[pos + i] != message[i] && i != 2)
        return false;
    return (buf[pos + 2] & 0xf0) == 0;
  }

  /**
   * True when the file starts with one of the DX7 dumps.
   */
  public static boolean isFormat(File f) throws IOException {
    byte start[] = new byte[6];
    try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
      in.read(start);
    }
    return isAt(start, 0, VOICE_BULK) || isAt(start, 0, SINGLE_VOICE) || isAt(start, 0, PERFORMANCE_BULK);
  }

  /**
   * Reads every dump in the file, or a raw bulk file, into the synth.
   */
  public void load(File f, DxSynth synth, boolean ignoreErrors) throws IOException {
    byte buf[] = Files.readAllBytes(f.toPath());
    if (DxBulkFormat.isFormat(f)) {
      Vector voices = new Vector();
      for (int i = 0; i < 32; i++)
        voices.add(Arrays.copyOfRange(buf, i * 128, i * 128 + 128));
      place(voices, synth);
    } else {
      synth.setChannel(buf[2]);
      loaded = readDumps(buf, synth, ignoreErrors);
    }
  }

  /**
   * True when the last file loaded held performances.
   */
  public boolean isLoaded() {
    return loaded;
  }

  private static boolean checksumValid(byte buf[], int from, int count, boolean ignoreErrors) {
    int sum = 0;
    for (int i = from; i <= from + count; i++)
      sum += buf[i];
    if ((sum & 0x7f) == 0)
      return true;
    IOException e = new IOException("Checksum error in the dump at byte " + from);
    if (ignoreErrors)
      ErrorLog.log("DX7 File", e);
    else
      ErrorLog.report("DX7 File", e);
    return false;
  }

  /**
   * Reads every dump found in buf: the voices fill the synth's slots and go on past them, the
   * performances replace the synth's. Returns whether performances were found. A dump with a bad
   * checksum is still read.
   */
  public static boolean readDumps(byte buf[], DxSynth synth, boolean ignoreErrors) {
    Vector voices = new Vector();
    boolean performances = false;
    for (int pos = 0; pos < buf.length; pos++) {
      if (isAt(buf, pos, VOICE_BULK) && pos + 4104 <= buf.length) {
        checksumValid(buf, pos + 6, 4096, ignoreErrors);
        for (int i = 0; i < 32; i++)
          voices.add(Arrays.copyOfRange(buf, pos + 6 + i * 128, pos + 134 + i * 128));
        pos += 4103;
      } else if (isAt(buf, pos, SINGLE_VOICE) && pos + 163 <= buf.length) {
        checksumValid(buf, pos + 6, 155, ignoreErrors);
        DxVoice voice = new DxVoice(null, 0);
        voice.pack(Arrays.copyOfRange(buf, pos + 6, pos + 161));
        voices.add(voice.getData());
        pos += 162;
      } else if (isAt(buf, pos, PERFORMANCE_BULK) && pos + 1650 <= buf.length) {
        checksumValid(buf, pos + 6, 1642, ignoreErrors);
        for (int i = 0; i < 32; i++)
          synth.performances().get(i).setData(Arrays.copyOfRange(buf, pos + 16 + i * 51, pos + 67 + i * 51));
        performances = true;
        pos += 1649;
      }
    }
    place(voices, synth);
    return performances;
  }

  private static void place(Vector voices, DxSynth synth) {
    for (int i = 0; i < voices.size(); i++) {
      if (i >= synth.voices().size())
        synth.voices().add(new DxVoice(synth.voices(), i));
      synth.voices().get(i).setData((byte[]) voices.get(i));
    }
    synth.markLoaded();
  }

  private static void checksum(ByteArrayOutputStream out, byte data[], int from) {
    int sum = 0;
    for (int i = from; i < data.length; i++)
      sum += data[i];
    out.write(-sum & 0x7f);
    out.write(0xf7);
  }

  /**
   * The first 32 voices as a bulk dump for MIDI device number device.
   */
  public static byte[] voiceBulk(DxSynth synth, int device) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(bulkHeader(VOICE_BULK, device));
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    for (int i = 0; i < 32; i++)
      data.writeBytes(synth.voices().get(i).getData());
    out.writeBytes(data.toByteArray());
    checksum(out, data.toByteArray(), 0);
    return out.toByteArray();
  }

  /**
   * A voice as a single-voice dump for MIDI device number device.
   */
  public static byte[] singleVoice(DxVoice voice, int device) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(bulkHeader(SINGLE_VOICE, device));
    out.writeBytes(voice.unpack());
    checksum(out, voice.unpack(), 0);
    return out.toByteArray();
  }

  private static byte[] bulkHeader(byte header[], int device) {
    byte h[] = header.clone();
    h[2] = (byte) (device & 0x0f);
    return h;
  }
}
