package mitaVik.pans;

import java.awt.datatransfer.DataFlavor;

import transfer.PanSource;

/**
 * Several pan sources, applied to consecutive pans.
 */
public interface PanGroupSource {
  DataFlavor FLAVOR = new DataFlavor(PanGroupSource.class, "SY Pan Group Source");

  int size();

  PanSource get(int i);
}
