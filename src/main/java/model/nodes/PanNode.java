package model.nodes;

/**
 * A voice-side node of the pan references.
 */
public interface PanNode {
}
