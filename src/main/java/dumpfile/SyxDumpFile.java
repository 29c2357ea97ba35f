/*
 * Reads and writes raw sysex dump files, building on the inherited identify, read and record
 * methods and the inherited synth model. isSyxDump peeks at the first message and accepts the file
 * when it is one of the listed kinds. writeSyxDump turns the synth's voices, multis, system data,
 * pans, microtunings and first song into messages written one after another to one file.
 * readMessages repeats identify and the matching read method until the stream runs out. skipDump
 * walks each message by its encoded length and records it. The reading methods buffer the whole
 * file so mark and reset can reach back over any single message.
 */
package dumpfile;

import common.synth.SynthException;
import model.multi.Multi;
import model.pan.Pan;
import app.song.Song;
import app.song.SongCollection;
import model.system.SystemData;
import synth.microtuning.Microtuning;
import model.voice.Voice;
import mitaVik.SyPatchSource;
import mitaVik.panning.SysexReader;
import sysex.ExtendedMultiDataMessage;
import sysex.MultiDataMessage;
import sysex.PatternMessage;
import sysex.SequencerDataMessage;
import sysex.SequencerHeaderMessage;
import sysex.SongDataMessage;
import sysex.SongHeaderMessage;
import sysex.SongPatternMessage;
import sysex.Sy99MultiDataMessage;
import sysex.Sy99VoiceDataMessage;
import sysex.SystemDataMessage;
import sysex.ToneMessage;
import sysex.VoiceDataMessage;
import util.SyIoUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SyxDumpFile extends SysexReader {

  public static boolean isSyxDump(File file) throws IOException {
    BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file), 10000); // "large" enough buffer
                                                                         // to make sure we can peek
    boolean ret = false;

    // Only the first message decides, and SY99_MASTER_MESSAGE and the SY99 additional-data kinds
    // are absent from the list, so a file whose first message is one of them is not treated as a
    // syx dump.
    switch (identify(fileIn)) {
    case CURRENT_VOICE:
    case INTERNAL_VOICE:
    case CURRENT_MULTI:
    case INTERNAL_MULTI:
    case SYSTEM_MESSAGE:
    case MICROTUNING_MESSAGE:
    case PANDATA_MESSAGE:
    case SEQUENCER_SETUP__MESSAGE:
    case SEQUENCER_SONG_AND_PATTERN_MESSAGE:
    case SEQUENCER_NSEQ_MESSAGE:
    case TG77_ADDITIONAL_MULTI_DATA_MESSAGE:
    case TG77_PROGRAM_CHANGE_MESSAGE:
      // The case falls through into the empty default, which leaves ret true.
      ret = true;

    default: // no problems-- use default initial values
    }

    fileIn.close();

    return ret;
  }

  public SyxDumpFile(SyPatchSource origin) {
    super(origin);
  }

  /**
   * Writes in a fixed order: voices, multis, system data, masters and program changes, pans,
   * microtunings, songs.
   */
  public boolean writeSyxDump(File fileOut) throws IOException {

    // Each message writes itself to this stream in the order of the blocks below, so reordering
    // the blocks changes the byte order of the dump.
    FileOutputStream dataOut = new FileOutputStream(fileOut);

    if (synth.hasVoices()) // for each member in voices group
    {
      // A lone voice is written with the value 127 and its own bank; with several voices each uses
      // 0 and the default bank, keeping its own number.
      if (synth.voices().size() == 1) {
        Voice voice = synth.voices().get(0);

        VoiceDataMessage voiceMessage = new VoiceDataMessage(voice,
                                               127,
                                               voice.getBank(),
                                               voice.getNumber());
        voiceMessage.write(dataOut);

        // Additional data, when present, follows right after its voice's main message.
        if (voice.hasAdditionalData()) {
          Sy99VoiceDataMessage additionalMessage = new Sy99VoiceDataMessage(voice,
                                                  127,
                                                  voice.getBank(),
                                                  voice.getNumber());
          additionalMessage.write(dataOut);
        }

      } else {
        for (int i = 0; i < synth.voices().size(); i++) // for each member in voices group
        {
          Voice voice = synth.voices().get(i);

          VoiceDataMessage voiceMessage = new VoiceDataMessage(voice,
                                                 0,
                                                 voice.getDefaultBank(), // just use "default" bank number
                                                 voice.getNumber());
          voiceMessage.write(dataOut);

          if (voice.hasAdditionalData()) {
            Sy99VoiceDataMessage additionalMessage = new Sy99VoiceDataMessage(voice,
                                                    0,
                                                    voice.getDefaultBank(), // just use "default" bank number
                                                    voice.getNumber());
            additionalMessage.write(dataOut);
          }
        }
      }
    }

    if (synth.hasMultis()) // for each member in multis group
    {
      // A lone multi is written with 127, its bank and number 0 instead of its own number; several
      // multis use 0 with their own bank and number.
      if (synth.multis().size() == 1) {
        Multi multi = synth.multis().get(0);

        MultiDataMessage multiMessage = new MultiDataMessage(multi,
                                                    127,
                                                    multi.getBank(),
                                                    0);
        multiMessage.write(dataOut);

        if (multi.hasAdditionalData()) {
          Sy99MultiDataMessage additionalMessage = new Sy99MultiDataMessage(multi,
                                                       127,
                                                       multi.getBank(),
                                                       0);
          additionalMessage.write(dataOut);
        }
      } else {
        for (int i = 0; i < synth.multis().size(); i++) // for each member in multis group
        {
          Multi multi = synth.multis().get(i);

          MultiDataMessage multiMessage = new MultiDataMessage(multi,
                                                      0,
                                                      multi.getBank(),
                                                      multi.getNumber());
          multiMessage.write(dataOut);

          if (multi.hasAdditionalData()) {
            Sy99MultiDataMessage additionalMessage = new Sy99MultiDataMessage(multi,
                                                         0,
                                                         multi.getBank(),
                                                         multi.getNumber());
            additionalMessage.write(dataOut);
          }

          // Extended data is written only in this several-multis branch, after any additional data
          // for the same multi.
          if (multi.hasExtendedData()) {
            ExtendedMultiDataMessage extendedMessage = new ExtendedMultiDataMessage(multi,
                                                0,
                                                multi.getBank(),
                                                multi.getNumber());
            extendedMessage.write(dataOut);
          }
        }
      }
    }

    // System data is emitted before the masters and program-change messages, which are built from
    // the same system object in the next block.
    if (synth.hasSystemData()) {
      SystemData part = synth.systemData();
      SystemDataMessage dump = new SystemDataMessage(part, 0);
      dump.write(dataOut);
    }
    if (synth.hasSystemData()) {
      SystemData system = synth.systemData();

      // The masters message is optional; the program-change message is always written.
      if (synth.hasMasters()) {
        // Both this message and the program-change message take the system's device number.
        SequencerHeaderMessage mastersMessage = new SequencerHeaderMessage(system, system.getDeviceNumber());
        mastersMessage.write(dataOut);
      }

      SequencerDataMessage programChangeMessage = new SequencerDataMessage(system, system.getDeviceNumber());
      programChangeMessage.write(dataOut);
    }
    // Pans and microtunings each emit one message per member, in group order, using that member's
    // own device number.
    if (synth.hasPans()) { // for each member in pans group
      for (int i = 0; i < synth.pans().size(); i++) {
        Pan pan = synth.pans().get(i);
        PatternMessage panMessage = new PatternMessage(pan, pan.getDeviceNumber());
        panMessage.write(dataOut);
      }
    }
    if (synth.hasMicrotunings()) { // for each member in microtunings group
      for (int i = 0; i < synth.microtunings().size(); i++) {
        Microtuning microtuning = synth.microtunings().get(i);
        ToneMessage microtuningMessage = new ToneMessage(microtuning, microtuning.getDeviceNumber());
        microtuningMessage.write(dataOut);
      }
    }
    if (synth.hasSequencers()) {
      SongCollection songs = synth.sequencers();
      // Only the first song is written: the header depends on the collection being loaded, and the
      // body is the song data when the song is loaded, else its pattern form when parsed, else
      // nothing.
      Song song = songs.getSong(0);
      if (songs.isLoaded()) {
        SongHeaderMessage songHeader = new SongHeaderMessage(songs, 0);
        songHeader.write(dataOut);
      }
      if (song.isLoaded()) {
        SongDataMessage songData = new SongDataMessage(song, 0);
        songData.write(dataOut);
      } else if (song.isParsed()) {
        SongPatternMessage songData = new SongPatternMessage(song, 0);
        songData.write(dataOut);
      }
    }

    dataOut.close();

    // Returns true whenever no exception escapes, so failure is signalled only by an IOException.
    return true;
  }

  /**
   * Method to read a collection of messages from the sysex stream.
   */
  public boolean readMessages(File file) throws SynthException, IOException {
    // Set only by the kinds below that update it, so a file holding only TG77 or SY99 extra-data,
    // master or program-change messages yields false even though those messages were read.
    boolean hasData = false;

    // An empty file holds no messages, and BufferedInputStream rejects a zero-size buffer.
    if (file.length() == 0) {
      return false;
    }

    // buffer the whole file so that mark/reset works for every message
    BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file), (int)file.length());

    // The loop makes progress only through what identify and the read methods consume from fileIn.
    while (fileIn.available() > 0) {
      // find all valid messages
      switch (identify(fileIn)) {
      case CURRENT_VOICE:
      case INTERNAL_VOICE:
        readVoice(fileIn);
        hasData = true;
        break;
      case CURRENT_MULTI:
      case INTERNAL_MULTI:
        readMulti(fileIn);
        hasData = true;
        break;
      case SYSTEM_MESSAGE:
        readSystem(fileIn);
        hasData = true;
        break;
      case MICROTUNING_MESSAGE:
        readMicrotuning(fileIn);
        hasData = true;
        break;
      case PANDATA_MESSAGE:
        readPan(fileIn);
        hasData = true;
        break;
      case SEQUENCER_SETUP__MESSAGE:
        readSequencerSetup(fileIn);
        hasData = true;
        break;
      case SEQUENCER_SONG_AND_PATTERN_MESSAGE:
        readSong(fileIn);
        hasData = true;
        break;
      case SEQUENCER_NSEQ_MESSAGE:
        readSongTracks(fileIn);
        hasData = true;
        break;
      case TG77_ADDITIONAL_MULTI_DATA_MESSAGE:
        readExtendedMulti(fileIn);
        break;
      case TG77_PROGRAM_CHANGE_MESSAGE:
        readProgramChange(fileIn);
        break;

      // End of data closes the stream and returns whatever hasData holds at that point.
      case END_OF_FILE:
        // do nothing, just exit loop
        fileIn.close();
        return hasData;

      case SY99_ADDITIONAL_VOICE_DATA_MESSAGE:
        readAdditionalVoice(fileIn);
        break;
      case SY99_ADDITIONAL_MULTI_DATA_MESSAGE:
        readAdditionalMulti(fileIn);
        break;
      case SY99_MASTER_MESSAGE:
        readMasters(fileIn);
        break;

      // Any unrecognized kind aborts the whole read with false, even when earlier messages were
      // already loaded; the next 12 bytes are printed for diagnosis.
      default:
        byte[] buf = new byte[12]; // buffer to print
        fileIn.read(buf);

        System.out.println("  ** UNKNOWN MESSAGE: ");

        // Bytes are sign-extended, so 0xF0 prints as fffffff0; if fewer than 12 bytes remained,
        // the unfilled entries print as 0.
        for (int i = 0; i < 12; i++) {
          System.out.print(Integer.toHexString(buf[i]) + ", ");
        }

        System.out.println();

        fileIn.close();
        return false;
      }
    }

    fileIn.close();

    return hasData;
  }

  /**
   * General sysex scanning function.
   */
  public void skipDump(File fileIn) throws IOException {
    // Flags are reset first, even for an empty file, which then returns with nothing recorded.
    resetFlags();

    if (fileIn.length() == 0) {
      return;
    }

    // buffer the whole file so that mark/reset works for every message
    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fileIn), (int)fileIn.length());

    int dataLength;

    String code;

    // Each pass records the message at the current position, then jumps past it using its encoded
    // length.
    while (buf.available() > 0) {
      recordMessage(buf);

      // Peek at the header without moving; the whole-file buffer keeps mark(32) valid, and near
      // the end fewer than 32 bytes may be read, leaving the rest of the array zero.
      byte[] header = new byte[32];
      buf.mark(32);
      buf.read(header, 0, header.length);
      buf.reset();
      // Skip the first four header bytes so the next two reads are the length bytes at offsets 4
      // and 5.
      buf.skip(4);

      dataLength = SyIoUtil.decodeLength((byte)buf.read(), (byte)buf.read());

      // The ten bytes at offsets 6 to 15 hold the message code; they lie inside the data span
      // skipped below.
      code = new String(header, 6, 10);

      if (code.equals("LM  0040VC")) {
        // For this code the skip is four bytes shorter: a decoded length of 100 skips 96 data
        // bytes.
        dataLength -= 4;
      }

      // Past the length bytes, skip the data span and then two trailing bytes; with a decoded
      // length of 100 the pass advances 4 + 2 + 100 + 2 = 108 bytes in total.
      buf.skip(dataLength);

      buf.skip(2);
    }

    buf.close();
  }
}
