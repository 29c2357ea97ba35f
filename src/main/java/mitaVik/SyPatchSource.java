/*
 * Holds one SY77/SY99 document as a set of sections and moves it between files, the synthesizer
 * and the rest of the program. The constructor builds every section and adds it as a child.
 * detectType picks a FileFormat by probing a file, and load and write then branch on that format,
 * handing the bulk formats to a codec chosen by codec(). Sysex and MIDI dumps go through
 * SyxDumpFile and MidiDumpFile, and send reuses the sysex writer. Most other members expose
 * sections or report what the format or the sections hold, so the format given at construction
 * steers every later read, write and query.
 */
package mitaVik;

import app.extra.ExtraSection;
import app.sequencer.SequencerBank;
import app.samples.Sample;
import app.samples.SampleCollection;
import app.song.SongCollection;
import app.storage.StorageFormat;
import common.ErrorLog;
import common.FileFormat;
import common.LibrarianApp;
import common.synth.Synth;
import common.synth.port.SynthPort;
import dumpfile.FileCodecBase;
import dumpfile.MidiDumpFile;
import dumpfile.MsdsDumpReader;
import dumpfile.RawFormat;
import dumpfile.SeqAllFormat;
import dumpfile.Sy77Format;
import dumpfile.Sy80AllFormat;
import dumpfile.Sy80FullFormat;
import dumpfile.Sy80SeqFormat;
import dumpfile.Sy80WaveFormat;
import dumpfile.Sy99Format;
import dumpfile.SyFileCodec;
import dumpfile.SynAllFormat;
import dumpfile.SysAllSeqFormat;
import dumpfile.SyxDumpFile;
import dumpfile.UnsupportedFileException;
import mitaVik.panning.SysexReader;
import model.dump.DumpData;
import model.multi.MultiGroup;
import model.pan.PanSet;
import model.system.SystemData;
import model.voice.VoiceGroup;
import synth.microtuning.MicrotuningSet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.sound.midi.MidiFileFormat;
import javax.sound.midi.Sequence;
import javax.sound.midi.SysexMessage;

/**
 * An SY77/SY99 document: the contents of one SY file or of the synthesizer itself.
 */
public class SyPatchSource extends Synth {
  /**
   * Null for a new document, which is then named "Untitled" and reports its state as "new".
   */
  private File file;
  /**
   * Fixed at construction, since no setter exists; it selects every branch of load and write and
   * answers the SY99 queries.
   */
  private FileFormat format;
  private VoiceGroup voices;
  private MultiGroup multis;
  private PanSet pans;
  private MicrotuningSet microtunings;
  private SystemData systemData;
  private SongCollection sequencers;
  private SampleCollection samples;
  private StorageFormat waves;
  private ExtraSection midiRecordings;
  private Performance performance;
  private DataBlock primaryState;
  private DataBlock secondaryState;
  private DataBlock patchState;
  private DataBlock programMap;
  private DataBlock effectData;
  /**
   * getSignature returns this array itself, not a copy.
   */
  private byte signature[] = "SY VOICE BANK W7701     ".getBytes();
  private int headerWord;
  /**
   * This array and headerFlags are handed out by their getters without copying, so callers read
   * and write the document's header bytes through them.
   */
  private byte headerTable[] = new byte[1];
  private byte headerFlags[] = new byte[1];
  /**
   * Default for a document not read from a MIDI file: type 1, PPQ timing at 480 ticks per quarter
   * note, and -1 for the byte and microsecond lengths, which MidiFileFormat treats as unknown.
   */
  private MidiFileFormat midiFileFormat = new MidiFileFormat(1, Sequence.PPQ, 480, -1, -1);
  /**
   * Stays null until setMidiEvents supplies the non-dump events of a loaded MIDI file.
   */
  private Vector midiEvents;

  /**
   * @param file    the document's file, or null for a new document
   * @param format  the file's format
   * @param slots   number of voice slots
   * @param samples number of user sample slots
   */
  public SyPatchSource(File file, FileFormat format, int slots, int samples) {
    this.file = file;
    this.format = format;
    name = file == null ? "Untitled" : file.getName();
    voices = new VoiceGroup(this, slots);
    multis = new MultiGroup(this);
    pans = new PanSet(this);
    microtunings = new MicrotuningSet(this);
    systemData = new SystemData(this);
    sequencers = new SongCollection(this);
    // this. is needed here because the samples parameter, a slot count, shadows the field.
    this.samples = new SampleCollection(this, samples);
    waves = new StorageFormat(this);
    midiRecordings = new ExtraSection(this);
    performance = new Performance(this);
    primaryState = new DataBlock(this, "Primary State", 96, 32);
    secondaryState = new DataBlock(this, "Secondary State", 96, 32);
    patchState = new DataBlock(this, "Patch State", 32, 64);
    programMap = new DataBlock(this, "Program Map", 128, 0);
    effectData = new DataBlock(this, "Effects", 48, 16);
    // Each section is registered as a child of this Synth in the order listed.
    add(voices);
    add(multis);
    add(pans);
    add(microtunings);
    add(systemData);
    add(sequencers);
    add(this.samples);
    add(waves);
    add(midiRecordings);
    add(performance);
    add(primaryState);
    add(secondaryState);
    add(patchState);
    add(programMap);
    add(effectData);
  }

  /**
   * The format of the file, EMPTY when it is none of the SY formats.
   */
  public static FileFormat detectType(File f) {
    // Probes run in order and the first match wins, so a file several probes would accept takes
    // the earlier format; an IOException from any probe ends detection, is logged, and the method
    // returns EMPTY.
    try {
      if (Sy77Format.matches(f)) return FileFormat.SY77_BULK;
      if (Sy99Format.matches(f)) return FileFormat.SY99_BULK;
      if (SynAllFormat.matches(f)) return FileFormat.SY77_SYNALL;
      if (SysAllSeqFormat.matches(f)) return FileFormat.SY77_TNN;
      if (SeqAllFormat.matches(f)) return FileFormat.SY77_KNN;
      if (Sy80AllFormat.matches(f)) return FileFormat.SY99_BNN;
      if (Sy80FullFormat.matches(f)) return FileFormat.SY99_TNN;
      if (Sy80SeqFormat.matches(f)) return FileFormat.SY99_KNN;
      if (Sy80WaveFormat.matches(f)) return FileFormat.SY99_WAVE;
      if (RawFormat.matches(f)) return FileFormat.SY_RAW;
      // hasSy99Data is a static query with no file argument, so it answers for the file scanned
      // just before; the scan must run first.
      if (MidiDumpFile.isMidiFile(f)) {
        MidiDumpFile.scanSysex(f);
        return SysexReader.hasSy99Data() ? FileFormat.SY99_MID : FileFormat.SY77_MID;
      }
      if (MsdsDumpReader.isMsdsDump(f)) return FileFormat.MSDS;
      if (SyxDumpFile.isSyxDump(f)) {
        // skipDump is called only for its scan; as in the MIDI branch, the static hasSy99Data then
        // chooses between SY99_SYX and SY77_SYX.
        new SyxDumpFile(null).skipDump(f);
        return SysexReader.hasSy99Data() ? FileFormat.SY99_SYX : FileFormat.SY77_SYX;
      }
      // Checked last; a match always gives SY77_JNN.
      if (SyFileCodec.detectFormat(f)) return FileFormat.SY77_JNN;
    } catch (IOException e) {
      ErrorLog.log("Error During File Read", e);
    }
    return FileFormat.EMPTY;
  }

  /**
   * Returns a new codec instance for each call; any format not listed throws
   * UnsupportedFileException carrying the file.
   */
  private FileCodecBase codec() {
    return switch (format) {
      case SY77_BULK -> new Sy77Format();
      case SY99_BULK -> new Sy99Format();
      case SY77_SYNALL -> new SynAllFormat();
      case SY77_TNN -> new SysAllSeqFormat();
      case SY77_KNN -> new SeqAllFormat();
      case SY99_BNN -> new Sy80AllFormat();
      case SY99_TNN -> new Sy80FullFormat();
      case SY99_KNN -> new Sy80SeqFormat();
      case SY_RAW -> new RawFormat();
      default -> throw new UnsupportedFileException(file);
    };
  }

  /**
   * Reads the document's file in its format. A file that cannot be read gives false; with report
   * set it is shown, or only logged when errors are ignored.
   */
  public boolean load(MitaVik app, boolean report, boolean ignoreErrors) {
    try {
      // Formats with their own readers are handled inline; the rest fall to codec(), which throws
      // for a format it has no case for, so that load lands in the catch and returns false.
      switch (format) {
        case SY77_JNN, SY99_JNN -> {
          SyFileCodec.detectFormat(file);
          SyFileCodec.readFile(file, this);
        }
        // A wave file fills sample slot 0.
        case SY99_WAVE -> Sy80WaveFormat.readWave(file, samples.getSample(0));
        case SY77_SYX, SY99_SYX -> {
          // The dump readers report their own success, so these branches return it instead of
          // reaching the return true below.
          return new SyxDumpFile(this).readMessages(file);
        }
        case SY77_MID, SY99_MID -> {
          return new MidiDumpFile(this).loadSequence(file);
        }
        case MSDS -> {
          // The sample is named from the file name up to its first dot, e.g. "kick.syx" gives
          // "kick"; DumpData may then replace it with the name an SY99 sample message carries.
          samples.getSample(0).setName(file.getName().split("\\.")[0]);
          return new MsdsDumpReader(file).readDump(new DumpData(samples.getSample(0)));
        }
        default -> codec().read(file, this);
      }
      return true;
    } catch (Exception e) {
      // With report false an error is neither shown nor logged, whatever ignoreErrors says.
      if (report && !ignoreErrors)
        ErrorLog.report("Error During File Read", e);
      else if (report)
        ErrorLog.log("Error During File Read", e);
      return false;
    }
  }

  /**
   * Writes the document to its file in its format.
   */
  public void write() throws IOException {
    write(file);
  }

  /**
   * Writes the document to target in its format.
   */
  public void write(File target) throws IOException {
    switch (format) {
      case SY77_JNN, SY99_JNN -> new SyFileCodec().writeFile(target, this);
      // Writes the first used sample, which need not be slot 0, the slot load fills.
      case SY99_WAVE -> new Sy80WaveFormat().writeWave(target, (Sample) samples.getUsedSamples().get(0));
      case SY77_SYX, SY99_SYX -> new SyxDumpFile(this).writeSyxDump(target);
      case SY77_MID, SY99_MID -> new MidiDumpFile(this).writeMidiFile(target);
      // Nothing is caught here: unlike in load, failures reach the caller.
      default -> codec().write(target, this);
    }
  }

  /**
   * Sends the document to the port as one sysex dump.
   */
  public void send(LibrarianApp app, SynthPort port) {
    try {
      // The dump is written to a temporary file and read back as bytes, and the file is deleted
      // before anything is sent.
      File dump = File.createTempFile("send", ".syx");
      new SyxDumpFile(this).writeSyxDump(dump);
      byte data[] = Files.readAllBytes(dump.toPath());
      dump.delete();
      Vector messages = new Vector();
      // The whole dump becomes one SysexMessage; its constructor rejects data whose first byte is
      // not 0xF0 or 0xF7, and that exception, like any send failure, is reported rather than
      // thrown.
      messages.add(new SysexMessage(data, data.length));
      port.send(messages);
    } catch (Exception e) {
      ErrorLog.report("Synth Error", e);
    }
  }

  public final File getFile() {
    return file;
  }

  /**
   * A document can take a whole copy of another unless it is a synthesizer.
   */
  public final boolean isCopyable() {
    // Tests only the enum constant's name, so any FileFormat constant whose name ends that way
    // counts as a synthesizer.
    return !format.name().endsWith("SYNTHESIZER");
  }

  public final FileFormat model() {
    return format;
  }

  /**
   * The SY99 formats hold ten songs, the SY77 ones a single song.
   */
  public final boolean supportsMultipleSongs() {
    return format.isSy99();
  }

  /**
   * Unused songs of a multi-song source show a blank name.
   */
  public final boolean usesBlankNames() {
    return supportsMultipleSongs();
  }

  public final VoiceGroup voices() {
    return voices;
  }

  public final MultiGroup multis() {
    return multis;
  }

  public final PanSet pans() {
    return pans;
  }

  public final MicrotuningSet microtunings() {
    return microtunings;
  }

  public final SystemData systemData() {
    return systemData;
  }

  public final SequencerBank masters() {
    // Masters live inside the system data, not in a section of their own.
    return systemData.getMasters();
  }

  public final boolean hasVoices() {
    return voices.size() > 0;
  }

  public final boolean hasMultis() {
    return multis.size() > 0;
  }

  public final boolean hasPans() {
    return pans.size() > 0;
  }

  public final boolean hasMicrotunings() {
    return microtunings.size() > 0;
  }

  public final boolean hasWaves() {
    return waves.size() > 0;
  }

  public final boolean hasSamples() {
    // Both checks must pass, because slots can exist without any of them holding content.
    return samples.size() > 0 && samples.hasContent();
  }

  public final boolean hasSystemData() {
    return systemData.size() > 0;
  }

  /**
   * Masters are SY99 data: only a document of an SY99 format has them.
   */
  public final boolean hasMasters() {
    // Depends on the format only, not on the system data, so an SY99 document reports masters even
    // when none were loaded.
    return format.isSy99();
  }

  public final boolean hasSequencers() {
    return sequencers.size() > 0;
  }

  /**
   * The MIDI device number the document's dumps address: device 1 sends as 0.
   */
  public final int getDeviceNumber() {
    return 0;
  }

  /**
   * The format of the MIDI file the document came from, which a written MIDI file takes over.
   */
  public final MidiFileFormat getMidiFileFormat() {
    return midiFileFormat;
  }

  public final void setMidiFileFormat(MidiFileFormat midiFileFormat) {
    this.midiFileFormat = midiFileFormat;
  }

  /**
   * The events of the MIDI file that are not dumps, written back with the dumps.
   */
  public final Vector getMidiEvents() {
    return midiEvents;
  }

  public final void setMidiEvents(Vector midiEvents) {
    this.midiEvents = midiEvents;
  }

  public final SongCollection sequencers() {
    return sequencers;
  }

  public final SampleCollection samples() {
    return samples;
  }

  public final StorageFormat waves() {
    return waves;
  }

  public final ExtraSection midiRecordings() {
    return midiRecordings;
  }

  public final Performance getPerformance() {
    return performance;
  }

  public final DataBlock getPrimaryState() {
    return primaryState;
  }

  public final DataBlock getSecondaryState() {
    return secondaryState;
  }

  public final DataBlock getPatchState() {
    return patchState;
  }

  public final DataBlock getProgramMap() {
    return programMap;
  }

  public final DataBlock getEffectData() {
    return effectData;
  }

  public final byte[] getSignature() {
    return signature;
  }

  public final int getHeaderWord() {
    return headerWord;
  }

  public final void setHeaderWord(int headerWord) {
    this.headerWord = headerWord;
  }

  public final byte[] getHeaderTable() {
    return headerTable;
  }

  public final byte[] getHeaderFlags() {
    return headerFlags;
  }

  @Override
  public String getDeviceName() {
    // Derived from the format alone, so all documents of one format share a device name.
    return FileFormat.describe(format);
  }

  @Override
  public String getDeviceState() {
    // The full path, whereas the document's name keeps only the file name.
    return file == null ? "new" : file.getPath();
  }
}
