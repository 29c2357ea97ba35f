package mitaVik.pans;

import model.pan.Pan;

import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

/**
 * A list of pans, each kept once by its key, which a paste puts into consecutive pans.
 */
public class PanClip {
  public static final DataFlavor FLAVOR = new DataFlavor(PanClip.class, "SY Pan Clip");
  private final Vector<Pan> pans = new Vector<>();

  public void add(Pan pan) {
    pans.add(pan);
  }

  public int size() {
    return pans.size();
  }

  public Pan get(int i) {
    return pans.get(i);
  }

  public int indexOf(Object key) {
    for (int i = 0; i < pans.size(); i++)
      if (pans.get(i).getKey().equals(key))
        return i;
    return -1;
  }

  public Pan find(Object key) {
    int i = indexOf(key);
    return i < 0 ? null : pans.get(i);
  }
}
