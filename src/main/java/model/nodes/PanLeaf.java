package model.nodes;

/**
 * An element at the end of the voice side of the pan references.
 */
public interface PanLeaf {
}
