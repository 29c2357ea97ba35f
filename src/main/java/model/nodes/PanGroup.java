package model.nodes;

/**
 * A node whose elements name pans.
 */
public interface PanGroup extends PanNode {
  PanList getPanList();
}
