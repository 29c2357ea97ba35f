package common.synth;

/**
 * A synth tree node whose content is its list of children, all of type T.
 */
public class SynthCollection<T extends SynthObject> extends SynthObject {
  public SynthCollection(SynthElement parent, int index) {
    super((SynthObject) parent, index);
  }

  /**
   * The element at i, or null when there is none.
   */
  @Override
  @SuppressWarnings("unchecked")
  public T get(int i) {
    return i < size() ? (T) super.get(i) : null;
  }
}
