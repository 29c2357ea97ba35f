package model.voice;

import common.synth.SynthCollection;
import common.synth.SynthElement;
import mitaVik.pans.PanTarget;
import model.nodes.PanNode;
import model.sybank.SyOperator;

/**
 * A bank of SY voices.
 */
public class VoiceGroup extends SynthCollection<Voice> implements PanNode, PanTarget {
  public VoiceGroup(SynthElement parent, int slots) {
    super(parent, 0);
    name = "Voices";
    for (int i = 0; i < slots; i++)
      add(new Voice(this, i));
  }


  /**
   * The size of all operator data in 2-byte words.
   */
  public final int getDataWords() {
    int words = 0;
    for (int i = 0; i < size(); i++)
      words += get(i).getOperatorCount() * SyOperator.dataSize / 2;
    return words;
  }

  /**
   * Voice-bank images are filled up to whole blocks of this many words (512 KB).
   */
  public final int getBlockWords() {
    return 256 * 1024;
  }
}
