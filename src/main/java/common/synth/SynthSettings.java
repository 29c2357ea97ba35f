package common.synth;

import java.io.File;

import util.AppConfig;

/**
 * The settings both programs share; PreferencesManager loads and saves every public field.
 */
public class SynthSettings {
  /** 0 for a plain librarian, 1 to ask for the channel options of every new document. */
  public static int appMode = 0;
  public static boolean isAlveVio = false;
  /** Sends the editor synth to the synthesizer at start. */
  public static boolean autoLoad = false;
  public static boolean maximiseWindows = false;
  public static boolean iconifyWindows = false;
  /** New windows take the default size. */
  public static boolean considerDefaults = true;
  /** A window's new size becomes the default size. */
  public static boolean setDefaults = false;
  public static String libraryPath = new File(AppConfig.getDirectory(), "library").getPath();
  public static boolean showTipsOnStartup = false;
  public static int currentTip = 0;
  public static boolean undoEnabled = true;
  /** Converted voices get the default control settings. */
  public static boolean applyDefaults = false;
  /** The SY model the program works for: SY77_SYNTHESIZER or SY99_SYNTHESIZER. */
  public static String currentSynth = "SY77_SYNTHESIZER";
  /** Pan deletions, insertions, moves and sorts can be undone. */
  public static boolean panUndo = true;
  /** Voices pasted into another document take the pans they use along. */
  public static boolean panCopy = true;
  /** The MIDI output device names of the two ports; empty picks the first output. */
  public static String primaryDevice = "";
  public static String secondaryDevice = "";
}
