package model.pan;

import mitaVik.DataBlock;
import transfer.PanSource;

import java.awt.datatransfer.DataFlavor;
import java.util.Arrays;

/**
 * A panning: 32 bytes of pan settings.
 */
public class Pan extends DataBlock implements PanSource {
  public static final DataFlavor FLAVOR = new DataFlavor(Pan.class, "SY Panning");
  static final String INIT = "INIT PAN";

  public Pan(PanSet parent) {
    super(parent, INIT, 32, 0);
    flavors[0] = FLAVOR;
  }

  /**
   * The pannings of the set this pan belongs to.
   */
  public PanSet getMembers() {
    return (PanSet) getParent();
  }

  /**
   * Equal for pans with the same name and settings.
   */
  public Object getKey() {
    return name + Arrays.toString(data);
  }

  @Override
  public byte[] getPanData() {
    return data;
  }

  /**
   * True while the pan is unused: the initial name and settings.
   */
  @Override
  public boolean isEmpty() {
    return INIT.equals(name) && Arrays.equals(data, new byte[data.length]);
  }
}
