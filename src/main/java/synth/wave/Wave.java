package synth.wave;

import app.storage.StorageFormat;
import common.synth.SynthObject;

/**
 * One of the 64 user waves: a name and the range of user samples it plays (1-based, 0 = none).
 */
public class Wave extends SynthObject {
  private int startSample;
  private int endSample;

  public Wave(StorageFormat parent, int index) {
    super(parent, index);
    name = "        ";
    nameLength = 8;
  }

  public final void setStartSample(int startSample) {
    this.startSample = startSample;
  }

  public final void setEndSample(int endSample) {
    this.endSample = endSample;
  }

  /**
   * The offset of the start sample's 28-byte record in the wave block, or 0 when there is none.
   */
  public final int getOffset() {
    return startSample == 0 ? 0 : 11232 + 28 * (startSample - 1);
  }

  @Override
  public void reset() {
    startSample = 0;
    endSample = 0;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && startSample == ((Wave) obj).startSample && endSample == ((Wave) obj).endSample;
  }
}
