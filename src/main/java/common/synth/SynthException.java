package common.synth;

/**
 * Thrown when synth data cannot be read.
 */
public class SynthException extends Exception {
  public SynthException(String message) {
    super(message);
  }
}
