package common.synth;

/**
 * The root of a document's tree: a whole synth's contents.
 */
public abstract class Synth extends SynthObject {
  protected Synth() {
    super(null, 0);
  }

  public abstract String getDeviceName();

  public abstract String getDeviceState();
}
