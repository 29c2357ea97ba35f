package app.song;

/**
 * Specifies format for file I/O: File, MIDI stream or database.
 */
public enum SourceKind {
  /**
   * FILE reads skip 16 leading bytes, and MIDI leaves out the length bytes and pads with 0xf8.
   */
  FILE, MIDI, DATABASE;
}
