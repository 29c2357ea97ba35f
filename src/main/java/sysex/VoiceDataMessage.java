/*
 * Builds a dump of one voice: its bulk data followed by the caller's number byte.
 */
package sysex;

import model.voice.Voice;

import java.io.IOException;

/**
 * A voice's bulk data, followed by its number.
 */
public class VoiceDataMessage extends DumpMessage {
  public VoiceDataMessage(Voice voice, int memory, int bank, int number) throws IOException {
    // With memory 127 the header's number becomes 0x7f, but the body still ends with the given
    // number.
    super(voice.getDeviceNumber(), 0x7a, "LM  8101VC", voice.getName(), bank, memory, memory == 127 ? 0x7f : number,
        bytes(o -> {
          voice.writeBulk(o);
          o.write(number);
        }), 0);
  }
}
