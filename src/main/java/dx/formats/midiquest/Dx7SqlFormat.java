package dx.formats.midiquest;

import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A MIDI Quest SQL library file: a 16-byte header followed by DX7 bulk dumps.
 */
public class Dx7SqlFormat {
  public static final String HEADER = "MIDIQUEST DX7SQL";

  public static boolean isFormat(File f) throws IOException {
    return Dx7SqFormat.hasHeader(f, HEADER);
  }

  public void load(File f, DxSynth synth) throws IOException {
    SyxFormat.readDumps(Files.readAllBytes(f.toPath()), synth, false);
  }
}
