package mitaVik;

/**
 * The performance block of an SY file.
 */
public class Performance extends DataBlock {
  public Performance(SyPatchSource parent) {
    super(parent, "Performance", 64, 0);
  }

  /**
   * The number of MIDI recordings held in the extra section after the wave data.
   */
  public final int getWaveSeqCount() {
    return ((SyPatchSource) getSource()).midiRecordings().size();
  }
}
