package common.synth.settings;

/**
 * What the library knows of a source file it imported: its path and its size and date, and
 * whether that record still has to be saved.
 */
public class SynthSetting {
  private final String path;
  private final String stamp;
  private boolean changed;

  public SynthSetting(String path, String stamp, boolean changed) {
    this.path = path;
    this.stamp = stamp;
    this.changed = changed;
  }

  public String getPath() {
    return path;
  }

  public String getStamp() {
    return stamp;
  }

  public boolean needsSave() {
    return changed;
  }

  public void saved() {
    changed = false;
  }
}
