package app.song;

import common.synth.SynthObject;
import mitaVik.SyPatchSource;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a Song.<br>
 */
public class Song extends SynthObject {
  /**
   * Identifies a Song in clipboard and drag-and-drop transfers.
   */
  public static final DataFlavor songFlavor = new DataFlavor(Song.class, "SY Sequencer");

  // patch header
  private byte masterVolume;
  private byte transpose;
  private byte reverb;
  private byte chorus;
  private byte pitchRange;
  private byte tuning;
  private byte filterCutoff;
  private byte filterResonance;
  private byte attackTime;
  private byte releaseTime;
  private byte tempo;
  private byte swing;
  private byte gate;
  private byte accent;
  private byte octaveShift;
  private byte pitchBend;
  /**
   * Stored as two big-endian bytes, and only when the source kind is not MIDI.
   */
  private int length;
  private byte channelLevel1;
  private byte channelLevel2;
  private byte channelLevel3;
  private byte channelLevel4;
  private byte channelLevel5;
  private byte channelLevel6;
  private byte channelLevel7;
  private byte channelLevel8;
  private byte channelLevel9;
  private byte channelLevel10;
  private byte channelLevel11;
  private byte channelLevel12;
  private byte channelLevel13;
  private byte channelLevel14;
  private byte channelLevel15;
  private byte channelLevel16;
  private byte loopStart;
  private byte loopEnd;
  private byte stepLength;
  private byte resolution;
  private byte reserved1;
  private byte reserved2;

  // contents
  private TrackCollection tracks;
  private PatternCollection patterns;
  private PatternChainCollection chains;
  private TimeSignatureCollection timeSignatures;

  // status vars
  private boolean loaded = false;
  private boolean parsed = false; // true if this Song has had its data packet parsed and distributed to any Patterns contained herein

  /**
   * Constructor
   *
   * @param parentObj parent node
   */
  public Song(SynthObject parentObj) {
    // The four collections are added as children 0 to 3 in this order, and copyTo looks them up by
    // these positions.
    super(parentObj, 0);

    nameLength = 8;
    flavors[0] = songFlavor;

    tracks = new TrackCollection(this);
    patterns = new PatternCollection(this);
    chains = new PatternChainCollection(this);
    timeSignatures = new TimeSignatureCollection(this);

    add(tracks);
    add(patterns);
    add(chains);
    add(timeSignatures);

    reset();
    expanded = false;
  }

  /**
   * Every data field manually copied from this Song to destination.
   *
   * @param destination Song object to copy to
   */
  public final void copyTo(Song destination) {
    super.copyStateTo(destination);
    destination.masterVolume = masterVolume;
    destination.transpose = transpose;
    destination.reverb = reverb;
    destination.chorus = chorus;
    destination.pitchRange = pitchRange;
    destination.tuning = tuning;
    destination.filterCutoff = filterCutoff;
    destination.filterResonance = filterResonance;
    destination.attackTime = attackTime;
    destination.releaseTime = releaseTime;
    destination.tempo = tempo;
    destination.swing = swing;
    destination.gate = gate;
    destination.accent = accent;
    destination.octaveShift = octaveShift;
    destination.pitchBend = pitchBend;
    destination.length = length;
    destination.channelLevel1 = channelLevel1;
    destination.channelLevel2 = channelLevel2;
    destination.channelLevel3 = channelLevel3;
    destination.channelLevel4 = channelLevel4;
    destination.channelLevel5 = channelLevel5;
    destination.channelLevel6 = channelLevel6;
    destination.channelLevel7 = channelLevel7;
    destination.channelLevel8 = channelLevel8;
    destination.channelLevel9 = channelLevel9;
    destination.channelLevel10 = channelLevel10;
    destination.channelLevel11 = channelLevel11;
    destination.channelLevel12 = channelLevel12;
    destination.channelLevel13 = channelLevel13;
    destination.channelLevel14 = channelLevel14;
    destination.channelLevel15 = channelLevel15;
    destination.channelLevel16 = channelLevel16;
    destination.loopStart = loopStart;
    destination.loopEnd = loopEnd;
    destination.stepLength = stepLength;
    destination.resolution = resolution;
    destination.reserved1 = reserved1;
    destination.reserved2 = reserved2;
    destination.loaded = loaded;
    destination.parsed = parsed;

    destination.tracks = (TrackCollection) destination.children.get(0);
    destination.patterns = (PatternCollection) destination.children.get(1);
    destination.chains = (PatternChainCollection) destination.children.get(2);
    destination.timeSignatures = (TimeSignatureCollection) destination.children.get(3);
  }

  /**
   * Compares two Song objects.
   * Returns true if every byte of stored data is the same as that in this object.
   *
   * @param obj Song object to compare to
   */
  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) return false;

    Song patch = (Song) obj;
    if (masterVolume != patch.masterVolume) return false;
    if (transpose != patch.transpose) return false;
    if (reverb != patch.reverb) return false;
    if (chorus != patch.chorus) return false;
    if (pitchRange != patch.pitchRange) return false;
    if (tuning != patch.tuning) return false;
    if (filterCutoff != patch.filterCutoff) return false;
    if (filterResonance != patch.filterResonance) return false;
    if (attackTime != patch.attackTime) return false;
    if (releaseTime != patch.releaseTime) return false;
    if (tempo != patch.tempo) return false;
    if (swing != patch.swing) return false;
    if (gate != patch.gate) return false;
    if (accent != patch.accent) return false;
    if (octaveShift != patch.octaveShift) return false;
    if (pitchBend != patch.pitchBend) return false;
    if (length != patch.length) return false;
    if (channelLevel1 != patch.channelLevel1) return false;
    if (channelLevel2 != patch.channelLevel2) return false;
    if (channelLevel3 != patch.channelLevel3) return false;
    if (channelLevel4 != patch.channelLevel4) return false;
    if (channelLevel5 != patch.channelLevel5) return false;
    if (channelLevel6 != patch.channelLevel6) return false;
    if (channelLevel7 != patch.channelLevel7) return false;
    if (channelLevel8 != patch.channelLevel8) return false;
    if (channelLevel9 != patch.channelLevel9) return false;
    if (channelLevel10 != patch.channelLevel10) return false;
    if (channelLevel11 != patch.channelLevel11) return false;
    if (channelLevel12 != patch.channelLevel12) return false;
    if (channelLevel13 != patch.channelLevel13) return false;
    if (channelLevel14 != patch.channelLevel14) return false;
    if (channelLevel15 != patch.channelLevel15) return false;
    if (channelLevel16 != patch.channelLevel16) return false;
    if (loopStart != patch.loopStart) return false;
    if (loopEnd != patch.loopEnd) return false;
    if (stepLength != patch.stepLength) return false;
    if (resolution != patch.resolution) return false;
    if (reserved1 != patch.reserved1) return false;
    if (reserved2 != patch.reserved2) return false;

    return true;
  }

  /**
   * Writes this Song's 8-character name to stream.
   */
  public final void writeName(OutputStream out) throws IOException {
    out.write(name.getBytes());
    for (int i = name.length(); i < 8; i++) // pad string to expected length
      out.write(32);
  }

  /**
   * Writes song to stream.
   *
   * @param out OutputStream to write data to.
   * @param kind source kind
   */
  public final int writeSong(OutputStream out, SourceKind kind) throws IOException {
    int trackSize, offset, size;
    Pattern pattern;
    PatternChain chain;
    ByteArrayOutputStream dataOut;
    boolean used[] = new boolean[99];
    int start[] = new int[99];
    int end[] = new int[99];

    dataOut = new ByteArrayOutputStream();
    trackSize = offset = writeTracks(dataOut);
    for (int i = 0; i < 99; i++) {
      if ((pattern = patterns.getPattern(i)).hasData()) {
        size = pattern.getSize();
        used[i] = true;
        start[i] = offset - trackSize;
        end[i] = offset + size - 1 - trackSize;
        dataOut.write(pattern.getData());
        offset += size;
      }
    }
    // Marks the end of the data. parseTracks stops scanning at this byte.
    dataOut.write(241); // end of file marker
    byte buffer[] = dataOut.toByteArray();

    final int chainCount = chains.getUsedCount();
    final int patternSize = patterns.getDataSize();
    int mask = patterns.getUsedMask();
    chain = chains.getChain(0);
    // If chain 0's value is 0xFF, all sequence bits are cleared; otherwise only bit 15 of the
    // sequence mask survives. The track mask is then ORed in.
    mask &= chain.getValue() == 0xFF ? 0x0000 : 0x8000;
    mask |= tracks.getUsedMask();

    out.write(masterVolume);
    out.write(transpose);
    out.write(reverb);
    out.write(chorus);
    out.write(pitchRange);
    out.write(tuning);
    out.write(filterCutoff);
    out.write(filterResonance);
    out.write(attackTime);
    out.write(releaseTime);
    out.write(tempo);
    out.write(swing);
    out.write(gate);
    out.write(accent);
    out.write(octaveShift);
    out.write(pitchBend);
    // MIDI streams leave out the two length bytes; readSong skips them under the same condition.
    if (kind != SourceKind.MIDI) {
        out.write((length >> 8) & 0xFF);
        out.write((length & 0xFF));
    }
    writeName(out);
    // The mask is written low byte first. readSong skips these two bytes, since they are rebuilt
    // from the contents on every save.
    out.write(mask & 0xFF);
    out.write((mask >> 8) & 0xFF);
    out.write(channelLevel1);
    out.write(channelLevel2);
    out.write(channelLevel3);
    out.write(channelLevel4);
    out.write(channelLevel5);
    out.write(channelLevel6);
    out.write(channelLevel7);
    out.write(channelLevel8);
    out.write(channelLevel9);
    out.write(channelLevel10);
    out.write(channelLevel11);
    out.write(channelLevel12);
    out.write(channelLevel13);
    out.write(channelLevel14);
    out.write(channelLevel15);
    out.write(channelLevel16);

    timeSignatures.writeTo(out);

    // Splits a 16-bit value into 7, 1 and 8 bits. For example, 0x1234 gives the bytes 9, 0 and
    // 0x34; readSong rebuilds it as 9 << 9 | 0 << 8 | 0x34.
    out.write((patternSize & 0xfe00) >> 9); // upper 7 bits
    out.write((patternSize & 0x0100) >> 8); // lower 1 bit
    out.write(patternSize & 0xff);

    // Each of the 99 slots starts with a flag byte. A used slot follows it with its header and
    // then its start and end offsets.
    for (int i = 0; i < 99; i++) {
      pattern = patterns.getPattern(i);
      if (used[i]) {
        out.write(1);
        pattern.writeHeader(out);
        out.write((start[i] & 0xfe00) >> 9);
        out.write((start[i] & 0x0100) >> 8);
        out.write(start[i] & 0xff);
        out.write((end[i] & 0xfe00) >> 9);
        out.write((end[i] & 0x0100) >> 8);
        out.write(end[i] & 0xff);
      } else {
        // An unused slot is its zero flag plus 8 filler bytes, and readSong skips exactly 8 bytes
        // after that flag.
        out.write(0);
        out.write(0x1c);
        out.write(1);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
      }
    }

    chains.writeTo(out);
    out.write(loopStart);
    // The used-chain count goes out as two big-endian bytes. readSong skips them and recomputes
    // the count from the chains.
    out.write((chainCount >> 8) & 0xFF);
    out.write(chainCount & 0xFF);
    out.write(loopEnd);
    out.write(stepLength);
    out.write(resolution);
    out.write(reserved1);
    out.write(reserved2);
    // MIDI padding is two bytes longer than the file padding, making up for the two length bytes
    // left out. The data buffer therefore starts at the same header offset in both forms.
    if (kind != SourceKind.MIDI) {
      for (int i = 0; i < 112; i++) // reserved
        out.write(0);
    } else {
      // if we are saving a Song to disk as part of a midi stream, pad it with
      // 0xf8 midi ticks for the requisite amount of time for the synth to process
      // the Song.
      for (int i = 0; i < 114; i++)
        out.write(0xf8);
    }
    out.write(buffer);
    return buffer.length;
  }

  /**
   * This is the size of the data buffer plus the 3072-byte header. readSong subtracts the same
   * 3072 to size its data read.
   */
  public final int getDataSize() {
    Track track;
    Pattern pattern;
    int dataSize = 0;
    for (int i = 0; i < tracks.size(); i++) {
      if ((track = tracks.getTrack(i)).hasData()) {
        dataSize += track.getSize();
      }
    }

    // fixed-size Song header
    dataSize += 3072;
    for (int i = 0; i < patterns.size(); i++) {
      if ((pattern = patterns.getPattern(i)).hasData()) {
        dataSize += pattern.getSize();
      }
    }
    dataSize++; // end of file marker

    return dataSize;
  }

  /**
   * Writes Tracks to stream. Only Tracks that have data are written.
   * Returns size of track data written.
   */
  public final int writeTracks(OutputStream out) throws IOException {
    int size = 0;
    Track track;
    for (int i = 0; i < 15; i++) {
      if ((track = tracks.getTrack(i)).hasData()) {
        out.write(track.getData());
        size += track.getSize();
      }
    }
    return size;
  }

  @Override
  public final String label() {
    return "Song";
  }


  /**
   * Deserialize Song from stream.
   *
   * @param in InputStream to read from
   * @param size number of bytes
   * @param kind source kind
   */
  public final void readSong(InputStream in, int size, SourceKind kind) throws IOException {
    boolean used[] = new boolean[99];
    int start[] = new int[99];
    int end[] = new int[99];

    // dataPacket may have sys ex headers, so I need to skip over them
    if (kind == SourceKind.FILE)
      in.skip(16); // skip 16-byte header
    masterVolume = (byte) in.read();
    transpose = (byte) in.read();
    reverb = (byte) in.read();
    chorus = (byte) in.read();
    pitchRange = (byte) in.read();
    tuning = (byte) in.read();
    filterCutoff = (byte) in.read();
    filterResonance = (byte) in.read();
    attackTime = (byte) in.read();
    releaseTime = (byte) in.read();
    tempo = (byte) in.read();
    swing = (byte) in.read();
    gate = (byte) in.read();
    accent = (byte) in.read();
    octaveShift = (byte) in.read();
    pitchBend = (byte) in.read();
    if (kind != SourceKind.MIDI) {
        length = ((int) in.read()) & 0xFF;
        length = length << 8;
        length |= ((int) in.read()) & 0xFF;
    }
    byte[] t = new byte[8];
    in.read(t, 0, 8);


    // Zero bytes in the 8-byte name are turned into spaces.
    name = new String(t, 0, 8);
    name = name.replace('\000', ' ');
    in.skip((long) 2);
    channelLevel1 = (byte) in.read();
    channelLevel2 = (byte) in.read();
    channelLevel3 = (byte) in.read();
    channelLevel4 = (byte) in.read();
    channelLevel5 = (byte) in.read();
    channelLevel6 = (byte) in.read();
    channelLevel7 = (byte) in.read();
    channelLevel8 = (byte) in.read();
    channelLevel9 = (byte) in.read();
    channelLevel10 = (byte) in.read();
    channelLevel11 = (byte) in.read();
    channelLevel12 = (byte) in.read();
    channelLevel13 = (byte) in.read();
    channelLevel14 = (byte) in.read();
    channelLevel15 = (byte) in.read();
    channelLevel16 = (byte) in.read();
    timeSignatures.readFrom(in);
    // skip sequence data size
    in.skip(3);
    for (int i = 0; i < 99; i++) {
      if (in.read() == 1) {
        used[i] = true;
        patterns.getPattern(i).readHeader(in);
        // Rebuilds the 7/1/8-bit split that writeSong uses.
        start[i] = in.read() << 9;
        start[i] |= in.read() << 8;
        start[i] |= in.read();
        end[i] = in.read() << 9;
        end[i] |= in.read() << 8;
        end[i] |= in.read();
      } else {
        used[i] = false;
        in.skip((long) 8);
      }
    }
    chains.readFrom(in);
    loopStart = (byte) in.read();
    in.skip(2);
    loopEnd = (byte) in.read();
    stepLength = (byte) in.read();
    resolution = (byte) in.read();
    reserved1 = (byte) in.read();
    reserved2 = (byte) in.read();


    if (kind != SourceKind.MIDI) {
      in.skip((long) 112);// skip 112 unused bytes
    } else {
      in.skip((long) 114);// skip 114 padded 0xf8 bytes
    }
    // A size below 3072 reads no data, rather than creating a negative-sized array.
    byte[] dataStream = new byte[Math.max(0, size - 3072)];
    in.read(dataStream);
    distributePatterns(dataStream, used, start, end);
    loaded = true;

  }

  /**
   * Pattern offsets are relative to the start of the sequence data, which writeSong places right
   * after the track data. An offset pair that is inverted or lies outside the buffer leaves that
   * pattern with null data.
   */
  private void distributePatterns(byte buffer[], boolean used[], int start[], int end[]) {
    int offset = parseTracks(buffer); // parse tracks and return the offset to the Patterns

    Pattern pattern;
    int size;
    for (int i = 0; i < 99; i++) {
      pattern = patterns.getPattern(i);

      if (used[i]) {
        int first = offset + start[i];
        // For example, with offsets 40 and 59, size is 20 and the copy is taken only if first + 20
        // fits in the buffer.
        if ((size = end[i] - start[i] + 1) >= 0 && first >= 0 && first <= buffer.length - size) {
          byte[] t = new byte[size];
          System.arraycopy(buffer, first, t, 0, size);
          pattern.setData(t);
        } else
          pattern.setData(null);
      }
    }
  }

  /**
   * Scans for 0xF0 track starts. The byte after each one is the track number, valid from 0 to 14,
   * and 0x0F ends the scan.
   */
  public final int parseTracks(byte buffer[]) {
    boolean scanning = true;
    Track track;
    byte copy[];
    boolean found[] = new boolean[15];
    byte trackData[][] = new byte[15][];
    int p = 0, start, length, end, number;

    while (scanning && p < buffer.length) {
      if (buffer[p] == (byte) 0xF0) {
        start = p;
        end = p;
        length = 1;
        if (p + 1 >= buffer.length) {
          scanning = false; // no track number follows, end loop
        } else if ((number = buffer[p + 1]) != 0xF) //  Exit loop on first EOF event!
        {
          if (number < 0 || number >= 15) {
            scanning = false; // track number out of range, end loop
            continue;
          }

          // The copy runs from 0xF0 up to and including the first 0xF2 after it.
          while (end < buffer.length && buffer[end] != (byte) 0xF2) {
            end++;
            length++;
          }
          if (end >= buffer.length) {
            scanning = false; // track end marker missing, end loop
            continue;
          }
          // A repeated track number replaces the earlier copy.
          found[number] = true;
          copy = new byte[length];
          System.arraycopy(buffer, start, copy, 0, length);
          trackData[number] = copy;
          p = start + length;
        } else {
          scanning = false; // found EOF marker, end loop
        }
      } else if (buffer[p] == (byte) 0xF1) // see if we've run into the file marker, in which case we've run past the end of the data
      {
        scanning = false; // end loop
      } else if (++p == buffer.length) // we have run off the end of the buffer with out finding the EOF marker
      {
        scanning = false;
      }
    }
    // Every track is overwritten, and tracks not found in the buffer are cleared to null.
    for (int i = 0; i < 15; i++) {
      track = tracks.getTrack(i);
      if (found[i])
        track.setData(trackData[i]);
      else
        track.setData(null);
    }
    parsed = true;
    return p; // return number of bytes used by pattern data, and Patterns now point to their byte[] data, although this byte[] is NOT trimmed to its length
  }

  /**
   * Both default names are 8 characters, matching nameLength.
   */
  @Override
  public final void reset() {
    // reset name
    if ((getSource() != null) && ((SyPatchSource) getSource()).usesBlankNames())
      name = new String(" ------ ");
    else
      name = new String("INITSONG");

    // call parent reset
    super.reset();

    masterVolume = (byte) 0;
    transpose = (byte) 0;
    reverb = (byte) 0;
    chorus = (byte) 0;
    pitchRange = (byte) 0xb;
    tuning = (byte) 0xe0;
    filterCutoff = (byte) 0xff;
    filterResonance = (byte) 0xff;
    attackTime = (byte) 0xff;
    releaseTime = (byte) 0xff;

    tempo = (byte) 0x10;
    swing = (byte) 0;
    gate = (byte) 0x78;
    accent = (byte) 0x03;

    octaveShift = (byte) 0x04;
    pitchBend = (byte) 0;
    length = 0;


    // Channel levels 1 to 16 default to the values 0 to 15.
    channelLevel1 = (byte) 0;
    channelLevel2 = (byte) 1;
    channelLevel3 = (byte) 2;
    channelLevel4 = (byte) 3;
    channelLevel5 = (byte) 4;
    channelLevel6 = (byte) 5;
    channelLevel7 = (byte) 6;
    channelLevel8 = (byte) 7;
    channelLevel9 = (byte) 8;
    channelLevel10 = (byte) 9;
    channelLevel11 = (byte) 10;
    channelLevel12 = (byte) 11;
    channelLevel13 = (byte) 12;
    channelLevel14 = (byte) 13;
    channelLevel15 = (byte) 14;
    channelLevel16 = (byte) 15;
    loopStart = (byte) 0xff;
    loopEnd = (byte) 0x7a;
    stepLength = (byte) 0x3d;
    resolution = (byte) 0x1c;
    reserved1 = (byte) 0;
    reserved2 = (byte) 0;
  }

  @Override
  public final boolean isUserEditable() {
    return true;
  }

  @Override
  public String toString() {
    return "Song" + " " + getDisplayIndex() + ": " + getName();
  }

  @Override
  public Object clone() {
    Song p = new Song(parent);
    copyTo(p);
    return p;
  }

  /**
   * Distributes a node's child object to its proper name container variable.
   *
   * @param c  node
   * @param db childIndex
   */
  @Override
  public final void set(SynthObject c, int db) {
    super.set(c, db);

    if (c instanceof TrackCollection)
      tracks = (TrackCollection) c;
    else if (c instanceof PatternCollection)
      patterns = (PatternCollection) c;
    else if (c instanceof PatternChainCollection)
      chains = (PatternChainCollection) c;
    else if (c instanceof TimeSignatureCollection)
      timeSignatures = (TimeSignatureCollection) c;
  }

  public final PatternCollection getPatterns() {
    return patterns;
  }

  public final PatternChainCollection getChains() {
    return chains;
  }

  public final TrackCollection getTracks() {
    return tracks;
  }

  public final TimeSignatureCollection getTimeSignatures() {
    return timeSignatures;
  }

  public final boolean isLoaded() {
    return loaded;
  }

  public final boolean isParsed() {
    return parsed;
  }

  @Override
  public final String getDisplayIndex() {
    // Shows a 1-based, two-digit index: index 0 shows as "01", 8 as "09" and 9 as "10".
    int db = this.index;
    StringBuffer buffer = new StringBuffer(50);
    if (db < 9) // displayed index is 1-relative, not 0-relative;
      buffer.append("0");
    buffer.append(db + 1);
    return buffer.toString();
  }

  /**
   * Returns true.
   */
  @Override
  public final boolean hidesContents() {
    return true;
  }

  /**
   * Only track and pattern data count; the header fields, chains and time signatures do not.
   */
  @Override
  public final boolean isEmpty() {
    for (int i = 0; i < tracks.size(); i++)
      if (tracks.getTrack(i).hasData())
        return false;
    for (int i = 0; i < patterns.size(); i++)
      if (patterns.getPattern(i).hasData())
        return false;
    return true;
  }
}
