package app.multi;

import model.voice.Voice;
import model.voice.VoiceGroup;

/**
 * A voice in the legacy (SY77) bulk format.
 */
public class MultiPartLegacy extends Voice {
  /**
   * @param sy99Data whether the dump carries SY99 additional voice data
   */
  public MultiPartLegacy(VoiceGroup parent, int index, boolean sy99Data) {
    super(parent, index);
    setAdditionalData(sy99Data);
  }

  @Override
  public boolean isLegacy() {
    return true;
  }
}
