package common;

/**
 * The kinds of file and synthesizer a document can come from, for both the DX7 and the SY
 * programs. Each SY disk format has its own constant.
 */
public enum FileFormat {
  EMPTY("unknown file"),
  SYX("System Exclusive file"),
  DX7_BULK("DX7 bulk file"),
  DX7_SQ("DX7 SQ file"),
  DX7_SQL("DX7 SQL file"),
  DX_SYNTHESIZER("DX7 synthesizer"),
  SY77_SYNTHESIZER("SY77 synthesizer"),
  SY99_SYNTHESIZER("SY99 synthesizer"),
  SY77_JNN("SY77 voice bank file"),
  SY99_JNN("SY99 voice bank file"),
  SY77_TNN("SY77 all-data file"),
  SY99_TNN("SY99 all-data file"),
  SY77_KNN("SY77 sequence file"),
  SY99_KNN("SY99 sequence file"),
  SY77_SYX("SY77 System Exclusive file"),
  SY99_SYX("SY99 System Exclusive file"),
  SY77_MID("SY77 MIDI file"),
  SY99_MID("SY99 MIDI file"),
  SY77_BULK("SY77 bulk performance file"),
  SY99_BULK("SY99 bulk performance file"),
  SY77_SYNALL("SY77 synth-all file"),
  SY99_BNN("SY99 synth-all file"),
  SY99_WAVE("SY99 wave file"),
  SY_RAW("SY raw data file"),
  MSDS("MIDI Sample Dump file");

  private final String description;

  FileFormat(String description) {
    this.description = description;
  }

  /**
   * True for the SY99 formats, which hold ten songs and the SY99 additional data.
   */
  public boolean isSy99() {
    return name().startsWith("SY99");
  }

  public static String describe(FileFormat format) {
    return format.description;
  }
}
