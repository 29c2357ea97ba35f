package transfer;

import java.awt.datatransfer.DataFlavor;

/**
 * Something whose pan settings can be applied to a pan.
 */
public interface PanSource {
  DataFlavor FLAVOR = new DataFlavor(PanSource.class, "SY Pan Source");

  byte[] getPanData();
}
