package common.synth.port;

/**
 * A document's link to one of the ports; disabled when the port has no MIDI output.
 */
public class SynthLink {
  private final SynthPort port;

  public SynthLink(SynthPort port) {
    this.port = port;
  }

  public SynthPort getPort() {
    return port;
  }

  public boolean isDisabled() {
    return port.getDeviceName() == null;
  }
}
