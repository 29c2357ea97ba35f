package common.synth;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * A synth tree node that can be copied, compared and transferred, optionally holding raw data.
 */
public class SynthObject extends SynthElement implements Transferable, Cloneable {
  protected DataFlavor flavors[] = new DataFlavor[1];
  protected boolean expanded = true;
  protected byte data[];

  public SynthObject(SynthObject parentObj, int index) {
    super(parentObj, index);
  }

  /**
   * Clears the data and resets every child; the name is left as it is.
   */
  public void reset() {
    data = null;
    for (int i = 0; i < size(); i++)
      get(i).reset();
  }

  /**
   * Copies the name, the data and clones of the children to target.
   */
  public void copyStateTo(SynthObject target) {
    target.name = name;
    target.nameLength = nameLength;
    target.expanded = expanded;
    target.data = data == null ? null : data.clone();
    target.children = new Vector();
    for (int i = 0; i < size(); i++)
      target.add((SynthObject) get(i).clone());
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass())
      return false;
    SynthObject o = (SynthObject) obj;
    if (!name.equals(o.name) || !Arrays.equals(data, o.data) || size() != o.size())
      return false;
    for (int i = 0; i < size(); i++)
      if (!get(i).equals(o.get(i)))
        return false;
    return true;
  }

  /**
   * Writes the name as nameLength bytes, space padded.
   */
  public void writeName(OutputStream out) throws IOException {
    byte n[] = Arrays.copyOf(name.getBytes(), nameLength);
    for (int i = Math.min(name.length(), nameLength); i < nameLength; i++)
      n[i] = 32;
    out.write(n);
  }

  public String label() {
    return name;
  }

  public boolean isUserEditable() {
    return false;
  }

  public boolean hidesContents() {
    return false;
  }

  public boolean isEmpty() {
    return data == null;
  }

  public String getDisplayIndex() {
    return String.valueOf(index + 1);
  }

  @Override
  public Object clone() {
    try {
      SynthObject copy = (SynthObject) super.clone();
      copyStateTo(copy);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * The flavors set by the subclass, or one for this object's class.
   */
  @Override
  public DataFlavor[] getTransferDataFlavors() {
    if (flavors[0] == null)
      flavors[0] = new DataFlavor(getClass(), getClass().getSimpleName());
    return flavors;
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return Arrays.asList(getTransferDataFlavors()).contains(flavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    return this;
  }
}
