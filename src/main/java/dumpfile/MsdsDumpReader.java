package dumpfile;

import model.dump.DumpData;
import sysex.Sy99Lm0040SaMessage;
import sysex.msds.MsdsHeaderMessage;
import sysex.msds.MsdsPacketMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Class for reading MSDS dump files.
 * 
 * [This class is not thread-safe.]
 */
public final class MsdsDumpReader {
  private File file;
  /**
   * The data length of the last SY99 header peeked, shared by every reader; readDump passes it to
   * the message built next.
   */
  private static int dataLength = 0;

  /**
   * Peeks the kind of the next message. Bytes before the next 0xF0 are consumed and dropped, while
   * the header itself is left unread.
   */
  private static MessageKind readMessageKind(BufferedInputStream fileIn) throws IOException {
    byte data;
    byte[] header = new byte[33];
    boolean sysexStart = false;

    // skip everything up to the next sysex start byte
    while (!sysexStart) {
      if (fileIn.available() <= 0) {
        return MessageKind.END_OF_FILE;
      }

      // Mark before each byte so the 0xF0 can be pushed back.
      fileIn.mark(1);
      data = (byte)fileIn.read();

      if (data == (byte)0xF0) {
        sysexStart = true;
        fileIn.reset();
      }
    }

    // If fewer than 33 bytes remain, the rest of the header stays zero.
    fileIn.mark(33);
    fileIn.read(header, 0, header.length);
    fileIn.reset();

    if (header[0] == (byte)0xF0) {
      if (header[1] == 'C') {
        if ((header[2] & 0xF0) == 0 && (header[3] & 0x7F) == 0x7A) {
          // Two 7-bit bytes form a 14-bit number; for example, 0x01 and 0x05 give 128 + 5 = 133.
          dataLength = ((header[4] & 0x7F) << 7) | (header[5] & 0x7F);

          String code = new String(header, 6, 10);

          if (code.equals("LM  0040SA")) {
            return MessageKind.SY99_LM0040SA_MESSAGE;
          }
        }

      } else if (header[1] == 0x7E) {

        if (header[3] == 0x01) {
          return MessageKind.MSDS_DUMP_HEADER_MESSAGE;
        } else if (header[3] == 0x02) {
          return MessageKind.MSDS_DUMP_PACKET_MESSAGE;
        }

        // else can't identify file at all
      }
    }

    return MessageKind.INVALID_MESSAGE;
  }

  /**
   * Only the first message is checked.
   */
  public static boolean isMsdsDump(File file) throws IOException {
    BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file), 10000); // "large" enough buffer to make
                                                                         // sure we can peek
    boolean ret = false;

    switch (readMessageKind(fileIn)) {
    case MSDS_DUMP_HEADER_MESSAGE:
      ret = true;

    default: // no problems-- use default initial values
    }

    fileIn.close();

    return ret;
  }

  public MsdsDumpReader(File file) {
    this.file = file;
  }

  /**
   * Method to read a collection of messages from the sysex stream.
   * 
   * The messages read are handed to 'source'.
   */
  public boolean readDump(DumpData source) throws IOException {
    boolean hasData = false;
    // buffer the whole file so that mark/reset works for every message
    BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file), (int)file.length());

    Vector messages = new Vector();

    while (fileIn.available() > 0) {
      // find all valid messages
      switch (readMessageKind(fileIn)) {
      case MSDS_DUMP_HEADER_MESSAGE:
        messages.add(new MsdsHeaderMessage(fileIn, 16));
        hasData = true;
        break;
      case MSDS_DUMP_PACKET_MESSAGE:
        messages.add(new MsdsPacketMessage(fileIn, 122));
        hasData = true;
        break;
      case SY99_LM0040SA_MESSAGE:
        messages.add(new Sy99Lm0040SaMessage(fileIn, dataLength));
        hasData = true;
        break;
      case END_OF_FILE:
        // do nothing
        break;
      // An unknown message stops reading: its next 12 bytes are printed, false is returned, and
      // source keeps its old messages.
      default:
        byte[] buf = new byte[12]; // buffer to print
        fileIn.read(buf);

        System.out.println("  ** UNKNOWN MESSAGE: ");

        for (int i = 0; i < 12; i++) {
          System.out.print(Integer.toHexString(buf[i]) + ", ");
        }

        System.out.println();

        fileIn.close();
        return false;
      }
    }

    fileIn.close();

    if (messages.size() != 0) {
      source.setMessages(messages);
    }

    return hasData;
  }
}
