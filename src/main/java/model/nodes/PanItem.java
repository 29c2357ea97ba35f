package model.nodes;

/**
 * An element that names a pan by its number.
 */
public interface PanItem {
  int getPanIndex();

  void setPanIndex(int index);
}
