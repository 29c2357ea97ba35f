package mitaVik;

import app.samples.SampleCollection;
import app.song.SongCollection;
import common.FileFormat;
import common.synth.Synth;

import java.io.File;

/**
 * An SY77/SY99 document: the contents of one SY file or of the synthesizer itself.
 */
public class SyPatchSource extends Synth {
  private File file;
  private FileFormat format;
  private SongCollection sequencers;
  private SampleCollection samples;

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
    sequencers = new SongCollection(this);
    this.samples = new SampleCollection(this, samples);
    add(sequencers);
    add(this.samples);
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

  public final SongCollection sequencers() {
    return sequencers;
  }

  public final SampleCollection samples() {
    return samples;
  }

  @Override
  public String getDeviceName() {
    return FileFormat.describe(format);
  }

  @Override
  public String getDeviceState() {
    return file == null ? "new" : file.getPath();
  }
}
