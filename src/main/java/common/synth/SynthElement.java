package common.synth;

import java.io.Serializable;
import java.util.Vector;

/**
 * A named node of a synth's tree: its slot index, its parent and its children.
 */
public abstract class SynthElement implements Serializable {
  protected String name = "";
  protected int nameLength;
  protected int index;
  protected transient SynthObject parent;
  protected Vector children = new Vector();

  protected SynthElement(SynthObject parent, int index) {
    this.parent = parent;
    this.index = index;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The slot index of this element in its parent.
   */
  public int getNumber() {
    return index;
  }

  public void setNumber(int number) {
    index = number;
  }

  public SynthObject getParent() {
    return parent;
  }

  public int size() {
    return children.size();
  }

  public SynthObject get(int i) {
    return (SynthObject) children.get(i);
  }

  /**
   * Appends a child, which takes this element as its parent and its position as its index.
   */
  public void add(SynthObject x) {
    x.parent = (SynthObject) this;
    x.index = children.size();
    children.add(x);
  }

  /**
   * Replaces the child at position i.
   */
  public void set(SynthObject x, int i) {
    x.parent = (SynthObject) this;
    x.index = i;
    children.set(i, x);
  }

  public SynthElement[] toArray() {
    return (SynthElement[]) children.toArray(new SynthElement[0]);
  }

  /**
   * The root Synth of the tree this element belongs to, or null when it has none.
   */
  public Synth getSource() {
    SynthElement e = this;
    while (!(e instanceof Synth) && e.parent != null)
      e = e.parent;
    return e instanceof Synth ? (Synth) e : null;
  }
}
