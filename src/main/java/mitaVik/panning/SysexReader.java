/*
 * Reads bulk-dump SysEx messages from a buffered stream and loads each into the matching object
 * held by the patch source. identify peeks at the next message's header without consuming the
 * message and classifies it by a ten-character tag. It also leaves legacyFormat and dataLength in
 * static fields, which readVoice and readAdditionalVoice then rely on, so identify must run on a
 * message before that message is read. Each read method verifies the checksum and fills an
 * existing object in place. recordMessage tallies which kinds were seen, resetFlags clears the
 * tallies and the static getters report them.
 */
package mitaVik.panning;

import sysex.BankDumpMessage;
import sysex.ChecksumMessage;
import sysex.MidiDataMessage;
import sysex.MidiStreamMessage;
import sysex.MultiDumpMessage;
import sysex.MultiParameterMessage;
import sysex.SequencerPatternMessage;
import sysex.SequencerSongMessage;
import sysex.SingleDumpMessage;
import sysex.StreamDataMessage;
import sysex.StreamMessage;
import sysex.VoiceDumpMessage;
import sysex.VoiceParameterMessage;
import sysex.VoiceSetupMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.SysexMessage;

import app.multi.MultiPartLegacy;
import app.multi.MultiPartStandard;
import app.sequencer.SequencerBank;
import app.song.Song;
import app.song.SongCollection;
import app.song.SourceKind;
import model.multi.Multi;
import model.pan.Pan;
import model.system.SystemData;
import model.voice.Voice;
import model.voice.VoiceGroup;
import synth.master.Master;
import synth.microtuning.Microtuning;
import common.synth.SynthException;
import dumpfile.StreamKind;
import mitaVik.SyPatchSource;

public class SysexReader {

	/**
	 * Static, so it is shared by every reader; identify sets it from each voice header, and
	 * readVoice uses it to pick the voice class.
	 */
	private static boolean legacyFormat = false;
	/**
	 * Counted by recordMessage and cleared by resetFlags.
	 */
	private static int voiceCount = 0;
	private static int multiCount = 0;
	private static boolean voiceReceived = false;
	/**
	 * Passed into the voice objects built by readVoice, so it only has an effect if recordMessage
	 * saw that message type first.
	 */
	private static boolean sy99VoiceDataReceived = false;
	private static boolean multiReceived = false;
	private static boolean sy99MultiDataReceived = false;
	private static boolean tg77MultiDataReceived = false;
	private static boolean sy99MasterReceived = false;
	private static boolean sequencerSongReceived = false;
	private static boolean sequencerSetupReceived = false;
	private static boolean systemReceived = false;
	private static boolean pandataReceived = false;
	private static boolean microtuningReceived = false;
	private static boolean tg77ProgramChangeReceived = false;

	/**
	 * Increases on every bad checksum, even when checksum checking is disabled and no exception is
	 * thrown.
	 */
	private int checksumErrorCount = 0;
	private boolean checksumEnabled = false;
	protected SyPatchSource synth;

	/**
	 * Leaves the stream positioned on the 0xF0 start byte, or returns END_OF_FILE once available()
	 * reports nothing left; any bytes before the start byte are consumed.
	 */
	protected static MessageType identify(BufferedInputStream bin) throws IOException {
		byte[] buffer = new byte[33];
		boolean gotSOX = false;
		// skip ahead to the next SysEx start byte (0xF0)
		while (!gotSOX) {
			if (bin.available() <= 0) {
				return MessageType.END_OF_FILE;
			}
			// The one-byte mark is reset only when the byte is 0xF0, so each non-start byte is
			// dropped for good.
			bin.mark(1);
			if ((byte) bin.read() == (byte) 0xf0) {
				gotSOX = true;
				bin.reset();
			}
		}
		// Mark, read and reset let the 33-byte header be inspected while the whole message is left
		// in the stream for the read methods.
		bin.mark(33);
		bin.read(buffer, 0, 33);
		bin.reset();
		// The message needs the 0xF0 start byte and the 0x43 manufacturer byte, and the device
		// byte must have a zero high nibble; anything else is INVALID_MESSAGE.
		if ((buffer[0] == (byte) 0xf0) && (buffer[1] == (byte) 0x43) && ((buffer[2] & 0xf0) == 0)) {
			if ((buffer[3] & 0x7f) == 0x7a) {
				// Two 7-bit bytes form a 14-bit length; for example 0x02 and 0x10 give 2 << 7 | 16
				// = 272.
				dataLength = (buffer[4] & 0x7f) << 7 | (buffer[5] & 0x7f);
				// Bytes 6 to 15 form the ten-character tag that picks the message type, decoded
				// with the platform default charset.
				String header = new String(buffer, 6, 10);
				if (header.equals("LM  8101VC")) {
					// Any value other than 0x0a at byte 32 clears the flag, so each voice header
					// overrides the previous one.
					if (buffer[32] == (byte) 0x0a) {
						legacyFormat = true;
					} else {
						legacyFormat = false;
					}
					// A value of 0x7f at byte 30 marks the current edit buffer rather than an
					// internal memory slot.
					if (buffer[30] == 0x7f) {
						return MessageType.CURRENT_VOICE;
					}
					return MessageType.INTERNAL_VOICE;
				} else if (header.equals("LM  8101MU")) {
					if (buffer[30] == 0x7f) {
						return MessageType.CURRENT_MULTI;
					}
					return MessageType.INTERNAL_MULTI;
				} else if (header.equals("LM  0040VC")) {
					// This depends on the flag set by an earlier voice header; for example a
					// length of 272 becomes 268.
					if (legacyFormat) {
						dataLength -= 4;
					}
					return MessageType.SY99_ADDITIONAL_VOICE_DATA_MESSAGE;
				} else if (header.equals("LM  0040MU")) {
					return MessageType.SY99_ADDITIONAL_MULTI_DATA_MESSAGE;
				} else if (header.equals("LM  8101PN")) {
					return MessageType.PANDATA_MESSAGE;
				} else if (header.equals("LM  8101MT")) {
					return MessageType.MICROTUNING_MESSAGE;
				} else if (header.equals("LM  8101SY")) {
					return MessageType.SYSTEM_MESSAGE;
				} else if (header.equals("LM  8104MU")) {
					return MessageType.TG77_ADDITIONAL_MULTI_DATA_MESSAGE;
				} else if (header.equals("LM  8104PC")) {
					return MessageType.TG77_PROGRAM_CHANGE_MESSAGE;
				} else if (header.equals("LM  0040MS")) {
					return MessageType.SY99_MASTER_MESSAGE;
				}
			} else if ((buffer[3] & 0x7f) == 0x7e) {
				String header = new String(buffer, 6, 10);
				if (header.equals("LM  8101SS")) {
					return MessageType.SEQUENCER_SETUP__MESSAGE;
				}
			} else if ((buffer[3] & 0x7f) == 0x0a) {
				String header = new String(buffer, 6, 10);
				if (header.equals("LM  KSEQ  ")) {
					return MessageType.SEQUENCER_SONG_AND_PATTERN_MESSAGE;
				} else if (header.equals("LM  NSEQ  ")) {
					return MessageType.SEQUENCER_NSEQ_MESSAGE;
				}
			}
		}
		// Also reached for a known format byte with an unrecognised tag.
		return MessageType.INVALID_MESSAGE;
	}

	/**
	 * Written by identify and read by the constructors in readVoice and readAdditionalVoice, so
	 * its value always comes from the most recently identified header.
	 */
	private static int dataLength = 0;

	public SysexReader(SyPatchSource synth) {
		this.synth = synth;
	}

	/**
	 * Always counts a failure, but throws only when setChecksumEnabled(true) has been called.
	 */
	private void verifyChecksum(ChecksumMessage message) throws SynthException {
		if (!message.isChecksumValid()) {
			checksumErrorCount++;
			if (checksumEnabled) {
				throw new SynthException("Invalid SYSEX Message detected: Checksum Error");
			}
		}
	}

	/**
	 * The first byte is discarded. A peeked 0x7f selects slot 0 and is left unread, and any other
	 * value is consumed as the slot index.
	 */
	protected final Multi readMulti(BufferedInputStream bin) throws SynthException, IOException {
		VoiceDumpMessage message;
		message = new VoiceDumpMessage(bin);
		message.readByte();
		verifyChecksum(message);
		int destination;
		if (message.peekByte() == 0x7f) {
			destination = 0;
		} else {
			destination = message.readByte();
		}
		Multi multi = synth.multis().get(destination);
		multi.readBulk(message.getDataStream(), true);
		// The multi number follows the bulk data in the message, so it must be read after
		// readBulk.
		multi.setNumber(message.readByte());
		multi.setName(message.getName());
		return multi;
	}

	/**
	 * The checksum is checked on the framed message, and then the bank contents are read straight
	 * from the same input stream.
	 */
	protected final SequencerBank readMasters(BufferedInputStream bin) throws SynthException, IOException {
		StreamMessage message;
		message = new StreamMessage(bin);
		verifyChecksum(message);
		SequencerBank masters = synth.masters();
		// The bank is read straight from the input stream. The three passes below must keep the
		// dump's order: master contents, then master data, then trailers.
		masters.read(bin);
		for (int i = 0; i < masters.size(); i++) {
			Master master = masters.get(i);
			for (int k = 0; k < master.size(); k++) {
				master.get(k).read(bin);
			}
		}
		for (int j = 0; j < masters.size(); j++) {
			Master master = masters.get(j);
			master.read(bin);
		}
		for (int i = 0; i < masters.size(); i++) {
			Master master = masters.get(i);
			master.readTrailer(bin);
		}
		return masters;
	}

	/**
	 * Uses the same slot selection as readMulti, but loads only setup data into the existing
	 * multi.
	 */
	protected final Multi readAdditionalMulti(BufferedInputStream bin) throws SynthException, IOException {
		VoiceSetupMessage message;
		message = new VoiceSetupMessage(bin);
		message.readByte();
		verifyChecksum(message);
		int destination;
		if (message.peekByte() == 0x7f) {
			destination = 0;
		} else {
			destination = message.readByte();
		}
		Multi multi = synth.multis().get(destination);
		multi.readSetup(message.getDataStream());
		return multi;
	}

	/**
	 * Fills the single shared system data object and renames it.
	 */
	protected final SystemData readSystem(BufferedInputStream bin) throws SynthException, IOException {
		SequencerSongMessage message = new SequencerSongMessage(bin);
		verifyChecksum(message);
		SystemData dest = synth.systemData();
		dest.readSystem(message.getDataStream());
		dest.setName(message.getName());
		return dest;
	}

	/**
	 * Writes into the same object as readSystem, and both methods set its name, so whichever
	 * message is read last supplies the name.
	 */
	protected final SystemData readProgramChange(BufferedInputStream bin) throws SynthException, IOException {
		SequencerPatternMessage message = new SequencerPatternMessage(bin);
		verifyChecksum(message);
		SystemData dest = synth.systemData();
		dest.readProgramChange(message.getDataStream());
		dest.setName(message.getName());
		return dest;
	}

	/**
	 * Slot selection matches readMulti, and the parameter data overwrites the existing multi in
	 * place.
	 */
	protected final Multi readExtendedMulti(BufferedInputStream bin) throws SynthException, IOException {
		VoiceParameterMessage message;
		message = new VoiceParameterMessage(bin);
		message.readByte();
		verifyChecksum(message);
		int destination;
		if (message.peekByte() == 0x7f) {
			destination = 0;
		} else {
			destination = message.readByte();
		}
		Multi multi = synth.multis().get(destination);
		multi.readParameter(message.getDataStream());
		return multi;
	}

	/**
	 * The setup data is always parsed as the SY77 stream kind.
	 */
	protected final SongCollection readSequencerSetup(BufferedInputStream bin) throws SynthException, IOException {
		StreamDataMessage message;
		message = new StreamDataMessage(bin);
		verifyChecksum(message);
		SongCollection dest = synth.sequencers();
		dest.readFrom(message.getDataStream(), StreamKind.SY77_MIDI_STREAM);
		return dest;
	}

	/**
	 * The song is always loaded into the collection's first song.
	 */
	protected final Song readSong(BufferedInputStream bin) throws SynthException, IOException {
		MidiStreamMessage message;
		message = new MidiStreamMessage(bin);
		verifyChecksum(message);
		InputStream stream = message.getDataStream();
		SongCollection collection = synth.sequencers();
		Song dest = collection.getSong(0);
		// The framing bytes are excluded, e.g. a length of 1034 leaves 1000 data bytes.
		int size = message.getLength() - ChecksumMessage.FRAMING;
		dest.readSong(stream, size, SourceKind.MIDI);
		return dest;
	}

	/**
	 * Parses the message's raw data as tracks into the same first song that readSong fills.
	 */
	protected final Song readSongTracks(BufferedInputStream bin) throws SynthException, IOException {
		MidiDataMessage message;
		message = new MidiDataMessage(bin);
		verifyChecksum(message);
		SongCollection collection = synth.sequencers();
		Song dest = collection.getSong(0);
		dest.parseTracks(message.getData());
		return dest;
	}

	/**
	 * The slot byte is read before the checksum is verified, and 0x7f gets no special treatment,
	 * so the byte is used directly as the index.
	 */
	protected final Pan readPan(BufferedInputStream bin) throws SynthException, IOException {
		BankDumpMessage message;
		message = new BankDumpMessage(bin);
		int destination = message.readByte();
		verifyChecksum(message);
		Pan pan = synth.pans().get(destination);
		pan.read(message.getDataStream());
		pan.setName(message.getName());
		return pan;
	}

	/**
	 * Like readPan, the first byte is used directly as the microtuning index.
	 */
	protected final Microtuning readMicrotuning(BufferedInputStream bin) throws SynthException, IOException {
		SingleDumpMessage message;
		message = new SingleDumpMessage(bin);
		int destination = message.readByte();
		verifyChecksum(message);
		Microtuning microtuning = synth.microtunings().get(destination);
		microtuning.read(message.getDataStream());
		microtuning.setName(message.getName());
		return microtuning;
	}

	/**
	 * Unlike readMulti, the checksum is verified before the leading byte is discarded.
	 */
	protected final Voice readVoice(BufferedInputStream bin) throws SynthException, IOException {
		MultiDumpMessage message;
		message = new MultiDumpMessage(bin, dataLength);
		verifyChecksum(message);
		message.readByte();
		int destination;
		if (message.peekByte() == 0x7f) {
			destination = 0;
		} else {
			destination = message.readByte();
		}
		VoiceGroup collection = synth.voices();
		Voice voice = collection.get(destination);
		// swap in a voice of the matching format if the stored one differs from the dump
		if (voice.isLegacy()) {
			if (!legacyFormat) {
				voice = new MultiPartStandard(collection, destination, sy99VoiceDataReceived);
				collection.set(voice, destination);
			}
		} else if (legacyFormat) {
			voice = new MultiPartLegacy(collection, destination, sy99VoiceDataReceived);
			collection.set(voice, destination);
		}
		voice.readBulk(message.getDataStream(), true);
		// The number follows the bulk data, as in readMulti.
		voice.setNumber(message.readByte());
		voice.setName(message.getName());
		return voice;
	}

	/**
	 * No format swap is made here, so the voice already in the slot must match the data that
	 * follows.
	 */
	protected final Voice readAdditionalVoice(BufferedInputStream bin) throws SynthException, IOException {
		MultiParameterMessage message;
		message = new MultiParameterMessage(bin, dataLength);
		verifyChecksum(message);
		message.readByte();
		int destination;
		if (message.peekByte() == 0x7f) {
			destination = 0;
		} else {
			destination = message.readByte();
		}
		VoiceGroup collection = synth.voices();
		Voice dest = collection.get(destination);
		dest.readParameter(message.getDataStream(), true);
		return dest;
	}

	/**
	 * Only identify runs here, so the message itself stays in the stream and the caller must
	 * advance past it. END_OF_FILE and INVALID_MESSAGE match no case and change nothing.
	 */
	protected static void recordMessage(BufferedInputStream bin) throws IOException {
		MessageType type = SysexReader.identify(bin);
		switch (type) {
		case INTERNAL_VOICE:
		case CURRENT_VOICE:
			SysexReader.voiceReceived = true;
			SysexReader.voiceCount++;
			break;
		case INTERNAL_MULTI:
		case CURRENT_MULTI:
			SysexReader.multiReceived = true;
			SysexReader.multiCount++;
			break;
		case SYSTEM_MESSAGE:
			SysexReader.systemReceived = true;
			break;
		case MICROTUNING_MESSAGE:
			SysexReader.microtuningReceived = true;
			break;
		case PANDATA_MESSAGE:
			SysexReader.pandataReceived = true;
			break;
		case SEQUENCER_SETUP__MESSAGE:
			SysexReader.sequencerSetupReceived = true;
			break;
		case SEQUENCER_SONG_AND_PATTERN_MESSAGE:
		case SEQUENCER_NSEQ_MESSAGE:
			SysexReader.sequencerSongReceived = true;
			break;
		case SY99_ADDITIONAL_VOICE_DATA_MESSAGE:
			SysexReader.sy99VoiceDataReceived = true;
			break;
		case SY99_ADDITIONAL_MULTI_DATA_MESSAGE:
			SysexReader.sy99MultiDataReceived = true;
			break;
		case SY99_MASTER_MESSAGE:
			SysexReader.sy99MasterReceived = true;
			break;
		case TG77_ADDITIONAL_MULTI_DATA_MESSAGE:
			SysexReader.tg77MultiDataReceived = true;
			break;
		case TG77_PROGRAM_CHANGE_MESSAGE:
			SysexReader.tg77ProgramChangeReceived = true;
			break;
		}
	}

	public static boolean getVoiceReceived() {
		return voiceReceived;
	}

	public static boolean getMultiReceived() {
		return multiReceived;
	}

	public static boolean getMicrotuningReceived() {
		return microtuningReceived;
	}

	public static boolean getPandataReceived() {
		return pandataReceived;
	}

	public static boolean getSystemReceived() {
		return systemReceived;
	}

	public static boolean getSequencerSongReceived() {
		return sequencerSongReceived;
	}

	public static boolean getSequencerSetupReceived() {
		return sequencerSetupReceived;
	}

	/**
	 * legacyFormat and dataLength are not cleared and keep the values from the last header.
	 */
	protected static void resetFlags() {
		voiceCount = 0;
		multiCount = 0;
		voiceReceived = false;
		sy99VoiceDataReceived = false;
		multiReceived = false;
		sy99MultiDataReceived = false;
		tg77MultiDataReceived = false;
		sy99MasterReceived = false;
		pandataReceived = false;
		microtuningReceived = false;
		sequencerSongReceived = false;
		sequencerSetupReceived = false;
		systemReceived = false;
		tg77ProgramChangeReceived = false;
	}

	public static int getVoiceCount() {
		return voiceCount;
	}

	public static int getMultiCount() {
		return multiCount;
	}

	/**
	 * length must equal the first fragment's size plus each later fragment's size minus one; for
	 * fragments of 10, 6 and 4 bytes that is 10 + 5 + 3 = 18. The list is emptied after it is
	 * joined.
	 */
	public static SysexMessage assembleSysex(Vector messageList, int length) throws InvalidMidiDataException {
		byte[] message = null;
		if (messageList.size() != 0) {
			message = new byte[length];
			int index = 0;
			// later fragments repeat the leading status byte, so it is skipped
			for (int j = 0; j < messageList.size(); j++) {
				byte[] fragment = (byte[]) messageList.get(j);
				if (j == 0) {
					System.arraycopy(fragment, 0, message, index, fragment.length);
					index += fragment.length;
				} else {
					System.arraycopy(fragment, 1, message, index, fragment.length - 1);
					index += fragment.length - 1;
				}
			}
			messageList.clear();
		}
		SysexMessage sysex = new SysexMessage();
		sysex.setMessage(message, message.length);
		return sysex;
	}

	/**
	 * True if any of the three extra data types was recorded since the last resetFlags.
	 */
	public static boolean hasSy99Data() {
		if (SysexReader.sy99VoiceDataReceived || SysexReader.sy99MultiDataReceived || SysexReader.sy99MasterReceived) {
			return true;
		}
		return false;
	}

	/**
	 * True if either extra data type was recorded since the last resetFlags.
	 */
	public static boolean hasTg77Data() {
		if (SysexReader.tg77ProgramChangeReceived || SysexReader.tg77MultiDataReceived) {
			return true;
		}
		return false;
	}

	/**
	 * Controls whether verifyChecksum throws; bad checksums are counted either way.
	 */
	public final void setChecksumEnabled(boolean enabled) {
		checksumEnabled = enabled;
	}

}
