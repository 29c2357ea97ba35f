package dumpfile;

import app.extra.ExtraSection;
import app.song.SongCollection;
import app.song.SourceKind;
import mitaVik.DataBlock;
import mitaVik.SyPatchSource;
import synth.recording.MidiRecording;
import util.SyIoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The helpers the SY disk format codecs share.
 * <p>
 * Sequence data is a 1024-byte header (the format's tag, the song collection's bytes at 16 and
 * each song's size at 64, four bytes each) followed by every song behind a 16-byte prefix. The
 * extra section is defaultHeader, a word count and, for each MIDI recording, its 8-byte name, its
 * length (4 bytes) and its data.
 */
public class FileCodecBase {
  protected static String defaultHeader = "SY RAWDATA";
  private static final int SEQUENCE_HEADER = 1024;
  private static final int PROGRAM_STATE = 96;
  private static final int EFFECT_DATA = 48;

  public void write(File f, SyPatchSource p) throws IOException {
    throw new UnsupportedFileException(f);
  }

  public void read(File f, SyPatchSource p) throws IOException {
    throw new UnsupportedFileException(f);
  }

  /**
   * True when the file holds header at offset.
   */
  public static boolean headerMatches(File f, String header, int offset) throws IOException {
    byte b[] = new byte[header.length()];
    FileInputStream i = new FileInputStream(f);
    try {
      i.skip(offset);
      return i.readNBytes(b, 0, b.length) == b.length && header.equals(new String(b));
    } finally {
      i.close();
    }
  }

  /**
   * Swaps each pair of adjacent bytes; applied twice it gives back the input.
   */
  public static byte[] swapBytes(byte in[]) {
    byte out[] = in.clone();
    for (int i = 0; i + 1 < out.length; i += 2) {
      out[i] = in[i + 1];
      out[i + 1] = in[i];
    }
    return out;
  }

  protected void writeFill(OutputStream o, int count, int value) throws IOException {
    byte fill[] = new byte[Math.max(0, count)];
    Arrays.fill(fill, (byte) value);
    o.write(fill);
  }

  /**
   * The fill that brings written bytes up to a whole block.
   */
  protected int padLength(int block, int written, StreamKind kind) {
    return (block - written % block) % block;
  }

  private static String sequenceTag(StreamKind kind) {
    return kind == StreamKind.SY99_FILE_STREAM || kind == StreamKind.SY99_MIDI_STREAM ? "SY80_SEQALL" : "SY1_SEQALL";
  }

  /**
   * Writes the sequence data and returns its size, which is songs.getDataSize().
   */
  protected int writeSequenceData(OutputStream o, SongCollection songs, StreamKind kind) throws IOException {
    byte tag[] = sequenceTag(kind).getBytes();
    o.write(tag);
    writeFill(o, 16 - tag.length, 0);
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    songs.writeTo(header, kind);
    header.write(new byte[48 - header.size()]);
    for (int i = 0; i < songs.size(); i++)
      SyIoUtil.writeOffset(header, songs.getSong(i).getDataSize());
    header.writeTo(o);
    writeFill(o, SEQUENCE_HEADER - 16 - header.size(), 0);
    for (int i = 0; i < songs.size(); i++) {
      writeFill(o, 16, 0);
      songs.getSong(i).writeSong(o, SourceKind.FILE);
    }
    return songs.getDataSize();
  }

  /**
   * Reads the sequence data, with the song sizes readSongSizes found, and returns the bytes
   * read.
   */
  protected int readSequenceData(InputStream i, SongCollection songs, int sizes[], StreamKind kind) throws IOException {
    byte header[] = i.readNBytes(SEQUENCE_HEADER);
    songs.readFrom(new ByteArrayInputStream(header, 16, 48), kind);
    int read = header.length;
    for (int x = 0; x < songs.size() && x < sizes.length && sizes[x] >= 3072; x++) {
      songs.getSong(x).readSong(i, sizes[x], SourceKind.FILE);
      read += sizes[x];
    }
    return read;
  }

  /**
   * Finds the sequence data in the file and puts the sizes of its first n songs into sizes.
   */
  protected void readSongSizes(File f, int sizes[], int n) throws IOException {
    byte file[] = Files.readAllBytes(f.toPath());
    String text = new String(file, "ISO-8859-1");
    int at = Math.max(text.indexOf("SY1_SEQALL"), text.indexOf("SY80_SEQALL"));
    if (at < 0)
      return;
    InputStream in = new ByteArrayInputStream(file, at + 64, 4 * n);
    for (int x = 0; x < n; x++)
      sizes[x] = SyIoUtil.readOffset(in);
  }

  protected void writeExtraSection(OutputStream o, ExtraSection es) throws IOException {
    o.write(defaultHeader.getBytes());
    SyIoUtil.writeShort(o, es.size());
    for (int x = 0; x < es.size(); x++) {
      MidiRecording r = es.get(x);
      r.writeName(o);
      SyIoUtil.writeOffset(o, r.getData().length);
      o.write(r.getData());
    }
  }

  protected void loadExtraSection(ExtraSection es, byte data[]) throws IOException {
    loadExtraSectionAt(es, data, 0);
  }

  /**
   * Adds the recordings of the extra section at offset; nothing when it does not start there.
   */
  protected void loadExtraSectionAt(ExtraSection es, byte data[], int offset) throws IOException {
    if (offset + 12 > data.length || !defaultHeader.equals(new String(data, offset, 10)))
      return;
    InputStream in = new ByteArrayInputStream(data, offset + 10, data.length - offset - 10);
    int count = SyIoUtil.readWord(in);
    for (int x = 0; x < count; x++) {
      String name = new String(in.readNBytes(8)).trim();
      es.add(new MidiRecording(es, name, in.readNBytes(SyIoUtil.readOffset(in))));
    }
  }

  /**
   * Writes a program state; its SY99 part is written as zeros unless sy99 is set.
   */
  protected void writeProgramState(OutputStream o, DataBlock state, boolean sy99) throws IOException {
    state.write(o);
    if (sy99)
      state.write(o, PROGRAM_STATE, 32);
    else
      writeFill(o, 32, 0);
  }

  protected void readProgramState(InputStream i, DataBlock state, boolean sy99) throws IOException {
    state.read(i);
    if (sy99)
      state.read(i, PROGRAM_STATE, 32);
    else
      i.skip(32);
  }

  protected void readSecondaryState(InputStream i, DataBlock state) throws IOException {
    readProgramState(i, state, true);
  }

  protected void writeEffectName(OutputStream o, DataBlock patchState) throws IOException {
    patchState.write(o, 32, 16);
  }

  protected void writeEffectParameters(OutputStream o, DataBlock patchState) throws IOException {
    patchState.write(o, 48, 32);
  }

  protected void writeEffectSettings(OutputStream o, DataBlock patchState) throws IOException {
    patchState.write(o, 80, 16);
  }

  protected void readEffectName(InputStream i, DataBlock patchState) throws IOException {
    patchState.read(i, 32, 16);
  }

  protected void readEffectParameters(InputStream i, DataBlock patchState) throws IOException {
    patchState.read(i, 48, 32);
  }

  protected void readEffectSettings(InputStream i, DataBlock patchState) throws IOException {
    patchState.read(i, 80, 16);
  }

  protected void writeProgramMap(OutputStream o, DataBlock map) throws IOException {
    map.write(o);
  }

  protected void readProgramMap(InputStream i, DataBlock map) throws IOException {
    map.read(i);
  }

  protected void writeEffectData(OutputStream o, DataBlock effects) throws IOException {
    effects.write(o);
    effects.write(o, EFFECT_DATA, 16);
  }

  /**
   * Reads the effect data; its SY99 part is read only when sy99 is set.
   */
  protected void readEffectData(InputStream i, DataBlock effects, boolean sy99) throws IOException {
    effects.read(i);
    if (sy99)
      effects.read(i, EFFECT_DATA, 16);
    else
      i.skip(16);
  }

  /**
   * The 960-byte control map: the program map and the effect data, zero filled.
   */
  protected void writeControlMap(OutputStream o, DataBlock effects, DataBlock map) throws IOException {
    o.write(map.getData());
    o.write(effects.getData());
    writeFill(o, 960 - map.getData().length - effects.getData().length, 0);
  }
}
