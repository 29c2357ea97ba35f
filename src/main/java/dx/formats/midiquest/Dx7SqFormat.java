package dx.formats.midiquest;

import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A MIDI Quest SQ file: a 16-byte header followed by the DX7 bulk dump, which load finds wherever
 * it lies.
 */
public class Dx7SqFormat {
  public static final String HEADER = "MIDIQUEST DX7 SQ";

  static boolean hasHeader(File f, String header) throws IOException {
    byte start[] = new byte[header.length()];
    try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
      return in.read(start) == start.length && Arrays.equals(start, header.getBytes());
    }
  }

  public static boolean isFormat(File f) throws IOException {
    return hasHeader(f, HEADER);
  }

  public void load(File f, DxSynth synth) throws IOException {
    SyxFormat.readDumps(Files.readAllBytes(f.toPath()), synth, false);
  }
}
