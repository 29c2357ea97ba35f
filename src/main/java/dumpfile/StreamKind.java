/*
 * Four stream kinds, pairing two model prefixes with file or MIDI delivery.
 */
package dumpfile;

public enum StreamKind {
  SY77_FILE_STREAM,
  SY77_MIDI_STREAM,
  SY99_FILE_STREAM,
  SY99_MIDI_STREAM;
}
