package mitaVik;

/**
 * The SY77/SY99 librarian.
 */
public class MitaVik {
}
