package alveVio;

import alveVio.sysex.SyxFormat;
import common.ErrorLog;
import common.FileFormat;
import common.LibrarianApp;
import common.synth.Synth;
import common.synth.SynthCollection;
import common.synth.port.SynthPort;
import dx.performance.PerformanceSlot;
import dx.voice.DxVoice;

import java.io.File;
import java.util.Vector;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * A DX7 document: 32 voices (more when a file holds more) and 32 performances.
 */
public class DxSynth extends Synth {
  private final FileFormat format;
  private boolean usedProgramChange;
  private final boolean allowChannels;
  private final boolean forceOnChannel;
  private int channel;
  private Synth loaded;

  /**
   * @param usedProgramChange whether a program change follows the voices sent
   * @param allowChannels     whether the synth keeps the MIDI channel of the sysex it loads; else
   *                          it is on channel 1
   * @param forceOnChannel    whether the bulk and the program change go out on the synth's channel;
   *                          else they go out on channel 1
   */
  public DxSynth(File file, FileFormat format, boolean usedProgramChange, boolean allowChannels, boolean forceOnChannel) {
    this.format = format;
    this.usedProgramChange = usedProgramChange;
    this.allowChannels = allowChannels;
    this.forceOnChannel = forceOnChannel;
    name = file != null ? file.getName() : format == FileFormat.DX_SYNTHESIZER ? "DX Synth" : "Untitled";
    SynthCollection<DxVoice> voices = new SynthCollection<>(this, 0);
    voices.setName("Voices");
    SynthCollection<PerformanceSlot> performances = new SynthCollection<>(this, 1);
    performances.setName("Performances");
    for (int i = 0; i < 32; i++) {
      voices.add(new DxVoice(voices, i));
      performances.add(new PerformanceSlot(performances, i));
    }
    add(voices);
    add(performances);
    markLoaded();
  }

  @SuppressWarnings("unchecked")
  public final SynthCollection<DxVoice> voices() {
    return (SynthCollection<DxVoice>) get(0);
  }

  @SuppressWarnings("unchecked")
  public final SynthCollection<PerformanceSlot> performances() {
    return (SynthCollection<PerformanceSlot>) get(1);
  }

  /**
   * Keeps the contents as loaded, which the modified flags compare against.
   */
  public final void markLoaded() {
    loaded = (Synth) clone();
  }

  public final boolean isVoiceModified() {
    return !voices().equals(loaded.get(0));
  }

  public final boolean isSetupModified() {
    return !performances().equals(loaded.get(1));
  }

  /**
   * True when any voice is other than the initial voice.
   */
  public final boolean hasSignificantChange() {
    for (int i = 0; i < voices().size(); i++)
      if (!voices().get(i).isEmpty())
        return true;
    return false;
  }

  /**
   * The MIDI channel, 0 for channel 1; the exports write it.
   */
  public final int getChannel() {
    return channel;
  }

  /**
   * Takes the channel of a loaded sysex, when other channels are allowed.
   */
  public final void setChannel(int channel) {
    if (allowChannels)
      this.channel = channel;
  }

  /**
   * Takes over the voices, performances, program-change choice and channel of another synth.
   */
  public final void copyFrom(DxSynth other) {
    usedProgramChange = other.usedProgramChange;
    channel = other.channel;
    for (int i = 0; i < voices().size() && i < other.voices().size(); i++)
      voices().get(i).setData(other.voices().get(i).getData());
    for (int i = 0; i < performances().size(); i++)
      performances().get(i).setData(other.performances().get(i).getData());
  }

  /**
   * Sends the first 32 voices as a bulk dump, then program change 1 when asked to.
   */
  public final void send(LibrarianApp app, SynthPort port) {
    try {
      Vector messages = new Vector();
      int sendChannel = forceOnChannel ? channel : 0;
      byte bulk[] = SyxFormat.voiceBulk(this, sendChannel);
      messages.add(new SysexMessage(bulk, bulk.length));
      if (usedProgramChange)
        messages.add(new ShortMessage(ShortMessage.PROGRAM_CHANGE, sendChannel, 0, 0));
      port.send(messages);
    } catch (Exception e) {
      ErrorLog.report("Synth Error", e);
    }
  }

  @Override
  public String getDeviceName() {
    return FileFormat.describe(format);
  }

  @Override
  public String getDeviceState() {
    return isVoiceModified() || isSetupModified() ? "modified" : "unchanged";
  }
}
