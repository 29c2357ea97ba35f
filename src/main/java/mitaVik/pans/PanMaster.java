package mitaVik.pans;

/**
 * Something holding pan references that is copied as a whole.
 */
public interface PanMaster {
}
