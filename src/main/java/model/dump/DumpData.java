package model.dump;

import app.samples.Sample;
import sysex.Sy99Lm0040SaMessage;
import sysex.msds.MsdsHeaderMessage;
import sysex.msds.MsdsPacketMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Turns the messages of a sample dump into a sample: the header gives the length and word size,
 * the packets the words (7 bits a byte, most significant first, offset by half the range), and an
 * SY99 sample message the name.
 */
public class DumpData {
  private final Sample sample;

  public DumpData(Sample sample) {
    this.sample = sample;
  }

  public void setMessages(Vector messages) throws IOException {
    MsdsHeaderMessage header = null;
    ByteArrayOutputStream words = new ByteArrayOutputStream();
    for (Object m : messages) {
      if (m instanceof MsdsHeaderMessage)
        header = (MsdsHeaderMessage) m;
      else if (m instanceof MsdsPacketMessage && header != null) {
        byte packet[] = ((MsdsPacketMessage) m).getData();
        int bits = header.getBits(), step = (bits + 6) / 7;
        for (int i = 0; i + step <= packet.length && words.size() < header.getSampleLength() * 2; i += step) {
          int value = 0;
          for (int j = 0; j < step; j++)
            value = value << 7 | packet[i + j];
          value = (value >> (7 * step - bits)) - (1 << (bits - 1));
          value <<= 16 - bits;
          words.write(value >> 8);
          words.write(value);
        }
      } else if (m instanceof Sy99Lm0040SaMessage)
        sample.setName(((Sy99Lm0040SaMessage) m).getName());
    }
    if (header == null)
      return;
    byte record[] = new byte[51];
    int length = words.size() / 2;
    record[1] = (byte) (length >> 16);
    record[2] = (byte) (length >> 8);
    record[3] = (byte) length;
    sample.readHeader(new ByteArrayInputStream(record));
    sample.readSampleData(new ByteArrayInputStream(words.toByteArray()));
  }
}
