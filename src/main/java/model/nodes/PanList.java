package model.nodes;

/**
 * The elements of a node that name pans.
 */
public interface PanList {
  int size();

  PanItem get(int i);
}
