package mitaVik.pans;

/**
 * A part of a document that receives pan references with what is pasted into it.
 */
public interface PanTarget {
}
