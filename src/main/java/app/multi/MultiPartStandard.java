package app.multi;

import model.voice.Voice;
import model.voice.VoiceGroup;

/**
 * A voice in the standard (SY99) bulk format.
 */
public class MultiPartStandard extends Voice {
  /**
   * @param sy99Data whether the dump carries SY99 additional voice data
   */
  public MultiPartStandard(VoiceGroup parent, int index, boolean sy99Data) {
    super(parent, index);
    setAdditionalData(sy99Data);
  }
}
