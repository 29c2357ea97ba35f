package common.synth;

/**
 * A synth tree node whose content is its list of children.
 */
public class SynthCollection extends SynthObject {
  public SynthCollection(SynthElement parent, int index) {
    super((SynthObject) parent, index);
  }
}
