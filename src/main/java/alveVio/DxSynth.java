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
  private final boolean usedProgramChange;
  private Synth loaded;

  /**
   * @param usedProgramChange whether a program change follows the voices sent
   * @param allowChannels     whether the synth may be addressed on other channels
   * @param forceOnChannel    whether sending keeps to the first channel
   */
  public DxSynth(File file, FileFormat format, boolean usedProgramChange, boolean allowChannels, boolean forceOnChannel) {
    this.format = format;
    this.usedProgramChange = usedProgramChange;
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
   * Takes over the voices and performances of another synth.
   */
  public final void copyFrom(DxSynth other) {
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
      byte bulk[] = SyxFormat.voiceBulk(this, 0);
      messages.add(new SysexMessage(bulk, bulk.length));
      if (usedProgramChange)
        messages.add(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 0, 0));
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
