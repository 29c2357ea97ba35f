package model.dump;

import common.synth.SynthElement;
import mitaVik.DataBlock;

/**
 * An object the synth sends in its own dump messages: its data, optional SY99 additional data
 * (the section after the data) and, for a MIDI file, the track and ticks its messages lie at.
 */
public class DumpObject extends DataBlock {
  private int track;
  private long tick;
  private long additionalTick;
  private boolean additional;

  public DumpObject(SynthElement parent, String name, int size, int additionalSize) {
    super(parent, name, size, additionalSize);
    nameLength = 10;
  }

  public final void setTrack(int track) {
    this.track = track;
  }

  public final int getTrack() {
    return track;
  }

  public final void setTick(long tick) {
    this.tick = tick;
  }

  public final long getTick() {
    return tick;
  }

  public final void setAdditionalTick(long additionalTick) {
    this.additionalTick = additionalTick;
  }

  public final long getAdditionalTick() {
    return additionalTick;
  }

  public final boolean hasAdditionalData() {
    return additional;
  }

  protected final void setAdditionalData(boolean additional) {
    this.additional = additional;
  }

  /**
   * The bank of 64 slots the object's slot lies in.
   */
  public final int getBank() {
    return getNumber() / 64;
  }

  public final int getDefaultBank() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && additional == ((DumpObject) obj).additional;
  }
}
