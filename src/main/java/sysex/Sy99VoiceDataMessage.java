package sysex;

import model.voice.Voice;

import java.io.IOException;

/**
 * A voice's SY99 additional data. After a legacy voice the length field counts 4 bytes more
 * than are sent.
 */
public class Sy99VoiceDataMessage extends DumpMessage {
  public Sy99VoiceDataMessage(Voice voice, int memory, int bank, int number) throws IOException {
    super(voice.getDeviceNumber(), 0x7a, "LM  0040VC", voice.getName(), bank, memory, memory == 127 ? 0x7f : number,
        bytes(voice::writeParameter), voice.isLegacy() ? 4 : 0);
  }
}
