package dumpfile;

import common.ErrorLog;
import common.synth.SynthException;
import model.multi.Multi;
import model.multi.MultiGroup;
import model.voice.Voice;
import model.voice.VoiceGroup;
import mitaVik.SyPatchSource;
import mitaVik.panning.SysexReader;
import sysex.MultiDataMessage;
import sysex.Sy99MultiDataMessage;
import sysex.Sy99VoiceDataMessage;
import sysex.VoiceDataMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

/**
 * Reads sysex dumps out of a standard MIDI file into the patch source and writes them back.
 * Non-sysex events are kept so they survive a round trip.
 */
public final class MidiDumpFile extends SysexReader {
  private Vector events; // MidiEvent elements
  private Vector eventTracks; // Integer elements | wraps event's Track number
  private boolean sysexFound; // did the last read operation find any sysex?

  /**
   * True only when the file starts with the MIDI header chunk id "MThd". A file shorter than four
   * bytes leaves zeros in the buffer and gives false.
   */
  public static boolean isMidiFile(File file) throws IOException {
    BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file));
    byte[] header = new byte[10]; // first bytes of the file

    fileIn.read(header);

    fileIn.close();

    if (header[0] == 'M' && header[1] == 'T' && header[2] == 'h' && header[3] == 'd') {
      return true;
    } else {
      return false;
    }
  }

  public MidiDumpFile(SyPatchSource origin) {
    super(origin);
  }

  /**
   * Utilize Java Sound API to extract Sysex data from a Midi File.
   * 
   * Sysex data can be formatted in two ways in a standard MIDI file Sequence.
   * First, the file may just contain a single sysex message, which is surrounded by standard
   * sysex tags (0xF0 & 0xF7). Second, the file may contain a sysex block broken into multiple
   * SysexMessage events, where the last event is tagged with an end of sysex tag (0xF7).
   * All other events are kept for writing them back later.
   *  
   * @param fileIn MIDI file containing sysex data
   * @return true if sysex data was found/read correctly, false otherwise
   * @throws IOException
   * @throws InvalidMidiDataException
   */
  public boolean loadSequence(File fileIn) throws SynthException, IOException, InvalidMidiDataException {

    // reset all flags & data references
    sysexFound = false;
    // Parallel lists: entry k of eventTracks is the track index of entry k of events.
    events = new Vector();
    eventTracks = new Vector();

    Sequence seq = null;

    // for assembling data spread over multiple events
    Vector sysexData = new Vector();
    // Total length of a split block: the first part counts in full, and every continuation part
    // counts without its leading 0xF7 status byte.
    int sysexLength = 0;

    // STEP 1: read the data as MIDI data
    try {
      seq = MidiSystem.getSequence(fileIn);
      // The format is saved so writeMidiFile can reuse its division type, resolution and file
      // type.
      synth.setMidiFileFormat(MidiSystem.getMidiFileFormat(fileIn));
    } catch (InvalidMidiDataException imde) {
      // An unreadable file is reported and treated as holding no sysex rather than rethrown.
      ErrorLog.report("Invalid MIDI Data detected", imde);
      return false;
    }

    // if read sequence was empty, nothing more to do here
    if (seq == null) {
      return sysexFound;
    }

    // STEP 2: loop thru each event, checking for some of the sysex forms we expect
    Track[] allTracks = seq.getTracks();
    for (int i = 0; i < allTracks.length; i++) {
      Track t = allTracks[i];

      for (int j = 0; j < t.size(); j++) {
        MidiEvent event = t.get(j);
        MidiMessage m = event.getMessage();

        // non-sysex events are kept, sysex data is processed immediately

        if (!(m instanceof SysexMessage)) {
          events.add(event);
          eventTracks.add(Integer.valueOf(i));
        } else {
          // 0xF0 opens a sysex block; 0xF7 carries a continuation of a block opened earlier.
          if (m.getStatus() == 0xF0) {

            // a single event holding a complete sysex block
            if (m.getMessage()[m.getLength() - 1] == (byte) 0xF7) {
              // The block is complete if the event's last byte already is the end-of-sysex tag.
              sysexFound = true;

              handleSysex(
                  new BufferedInputStream(new ByteArrayInputStream(((SysexMessage) m).getMessage())), i,
                  event);

            } else {
              // the sysex block is split over several events, so start
              // assembling the data now-- we'll need that total size later
              sysexData.clear();
              // A new start discards any unfinished block still being assembled.
              byte[] block = m.getMessage();
              sysexData.add(block);
              sysexLength = block.length;
            }

          } else if (m.getStatus() == 0xF7) {
            byte[] block = m.getMessage();

            // assemble the other sysex data blocks
            sysexData.add(block);
            // Leave the continuation's own 0xF7 status byte out of the count. Example: a 10-byte
            // first part plus continuations of 6 and 4 bytes gives 10 + 5 + 3 = 18.
            sysexLength += block.length - 1;

            // the block is complete once its end of sysex tag is found
            if (m.getMessage()[m.getLength() - 1] == (byte) 0xF7) {

              // Only the final part ends in 0xF7; earlier parts just accumulate. sysexData is
              // cleared after assembly, so a later continuation is not joined to this block.
              SysexMessage sx = assembleSysex(sysexData, sysexLength);

              sysexFound = true;
              handleSysex(new BufferedInputStream(new ByteArrayInputStream(sx.getMessage())), i,
                  event);
              sysexData.clear();
            }
          }
        }
      } // for - all events on the same track (j)
    } // for - all tracks

    // Only the non-sysex events are handed on; writeMidiFile rebuilds the sysex from the model.
    synth.setMidiEvents(events);
    return sysexFound;
  }

  /**
   * Reads one complete sysex block and stores the track index and tick on the resulting voice or
   * multi, so it can be written back at the same tick.
   */
  private void handleSysex(BufferedInputStream data, int trackNumber, MidiEvent event) throws SynthException, IOException {
    switch (identify(data)) {
    case CURRENT_VOICE:
    case INTERNAL_VOICE:
      Voice voice = readVoice(data);
      voice.setTrack(trackNumber);
      voice.setTick(event.getTick());
      sysexFound = true;
      break;
    case CURRENT_MULTI:
    case INTERNAL_MULTI:
      Multi multi = readMulti(data);
      multi.setTrack(trackNumber);
      multi.setTick(event.getTick());
      sysexFound = true;
      break;
    case SYSTEM_MESSAGE:
      readSystem(data);
      sysexFound = true;
      break;
    case PANDATA_MESSAGE:
      readPan(data);
      sysexFound = true;
      break;
    case MICROTUNING_MESSAGE:
      readMicrotuning(data);
      sysexFound = true;
      break;
    case SEQUENCER_SETUP__MESSAGE:
      readSequencerSetup(data);
      sysexFound = true;
      break;
    case SEQUENCER_SONG_AND_PATTERN_MESSAGE:
      readSong(data);
      sysexFound = true;
      break;
    case SEQUENCER_NSEQ_MESSAGE:
      readSongTracks(data);
      sysexFound = true;
      break;
    // The second message of a pair keeps its own tick as the additional tick.
    case SY99_ADDITIONAL_VOICE_DATA_MESSAGE:
      voice = readAdditionalVoice(data);
      voice.setTrack(trackNumber);
      voice.setAdditionalTick(event.getTick());
      break;
    case SY99_ADDITIONAL_MULTI_DATA_MESSAGE:
      multi = readAdditionalMulti(data);
      multi.setTrack(trackNumber);
      multi.setAdditionalTick(event.getTick());
      break;
    case SY99_MASTER_MESSAGE:
      readMasters(data);
      break;
    case TG77_ADDITIONAL_MULTI_DATA_MESSAGE:
      readExtendedMulti(data);
      break;
    case TG77_PROGRAM_CHANGE_MESSAGE:
      readProgramChange(data);
      break;
    }
  }

  /**
   * General sysex scanning function.
   */
  public static void scanSysex(File fileIn) throws IOException {
    // Records every sysex event as it is. Split blocks are not reassembled here, so each part is
    // recorded separately. An unreadable file is reported and leaves only the reset flags.
    resetFlags();

    Sequence seq = null;

    // STEP 1: read the data as MIDI data
    try {
      seq = MidiSystem.getSequence(fileIn);
    } catch (InvalidMidiDataException imde) {
      ErrorLog.report("Invalid MIDI Data detected", imde);
    }

    // if read sequence was empty, nothing more to do here
    if (seq == null) {
      return;
    }

    // STEP 2: loop thru each event, recording every sysex message
    Track[] allTracks = seq.getTracks();
    for (int i = 0; i < allTracks.length; i++) {
      Track t = allTracks[i];

      for (int j = 0; j < t.size(); j++) {
        MidiEvent event = t.get(j);
        MidiMessage m = event.getMessage();

        if ((m instanceof SysexMessage)) {
          recordMessage(new BufferedInputStream(new ByteArrayInputStream(((SysexMessage) m).getMessage())));

        } // else - not interested in this event
      } // for - all events on the same track (j)
    } // for - all tracks

    return;
  }

  /**
   * Rebuilds a MIDI file with one track holding the kept events plus regenerated voice and multi
   * messages. Stored track numbers are not used here, so every event ends up on that single track.
   */
  public boolean writeMidiFile(File fileOut) throws IOException {
    try {
      // Division, resolution and file type come from the format saved by loadSequence.
      Sequence seq = new Sequence(synth.getMidiFileFormat().getDivisionType(), synth.getMidiFileFormat().getResolution());
      Track t = seq.createTrack();

      // re-add all non-sysex initialization data
      Vector events = synth.getMidiEvents();
      if (events != null) {
        for (int i = 0; i < events.size(); i++) {
          // Track.add inserts by tick, so events land in time order whatever order they are added
          // in.
          t.add((MidiEvent) events.get(i));
        }
      }

      // for each member in voices group add event
      if (synth.hasVoices()) {
        VoiceGroup voices = synth.voices();
        // A lone voice is written with 127 as the second argument; each member of a larger group
        // gets 0.
        if (voices.size() == 1) {
          Voice voice = synth.voices().get(0);

          VoiceDataMessage voiceMessage = new VoiceDataMessage(voice,
                                127,
                                voice.getBank(),
                                voice.getNumber());
          MidiEvent e = new MidiEvent(voiceMessage, voice.getTick());
          t.add(e);

          // The additional message goes at its separately stored tick.
          if (voice.hasAdditionalData()) {
            Sy99VoiceDataMessage additionalMessage = new Sy99VoiceDataMessage(voice,
                                   127,
                                   voice.getBank(),
                                   voice.getNumber());
            e = new MidiEvent(additionalMessage, voice.getAdditionalTick());
            t.add(e);
          }

        } else {
          // for each member in voices group add event
          for (int i = 0; i < voices.size(); i++) {
            Voice voice = synth.voices().get(i);

            VoiceDataMessage voiceMessage = new VoiceDataMessage(voice,
                                  0,
                                  voice.getBank(),
                                  voice.getNumber());
            MidiEvent e = new MidiEvent(voiceMessage, voice.getTick());
            t.add(e);

            if (voice.hasAdditionalData()) {
              Sy99VoiceDataMessage additionalMessage = new Sy99VoiceDataMessage(voice,
                                     0,
                                     voice.getBank(),
                                     voice.getNumber());
              e = new MidiEvent(additionalMessage, voice.getAdditionalTick());
              t.add(e);
            }
          }
        }
      }

      if (synth.hasMultis()) {
        MultiGroup multis = synth.multis();

        if (multis.size() == 1) {
          Multi multi = synth.multis().get(0);

          MultiDataMessage initMultiEvent = new MultiDataMessage(multi,
                                   127,
                                   multi.getBank(),
                                   multi.getNumber());
          MidiEvent e = new MidiEvent(initMultiEvent, multi.getTick());
          t.add(e);

          if (multi.hasAdditionalData()) {
            Sy99MultiDataMessage initMultiEvent2 = new Sy99MultiDataMessage(multi,
                                      127,
                                      multi.getBank(),
                                      multi.getNumber());
            e = new MidiEvent(initMultiEvent2, multi.getAdditionalTick());
            t.add(e);
          }

        } else {
          // for each member in multis group add event
          for (int i = 0; i < multis.size(); i++) {
            Multi multi = synth.multis().get(i);

            MultiDataMessage initMultiEvent = new MultiDataMessage(multi,
                                     0,
                                     multi.getBank(),
                                     multi.getNumber());
            MidiEvent e = new MidiEvent(initMultiEvent, multi.getTick());
            t.add(e);

            if (multi.hasAdditionalData()) {
              Sy99MultiDataMessage initMultiEvent2 = new Sy99MultiDataMessage(multi,
                                        0,
                                        multi.getBank(),
                                        multi.getNumber());
              e = new MidiEvent(initMultiEvent2, multi.getAdditionalTick());
              t.add(e);
            }
          }
        }
      }

      MidiSystem.write(seq, synth.getMidiFileFormat().getType(), fileOut);

      return true;

    } catch (InvalidMidiDataException imde) {
      // Reported, then false is returned.
      ErrorLog.report("Invalid MIDI Data detected", imde);
    }

    return false;
  }
}
