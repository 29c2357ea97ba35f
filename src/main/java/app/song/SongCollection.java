/*
 * Holds the sequencer-wide settings as a fixed run of single-byte fields next to a list of songs,
 * and streams those fields in one fixed order. The number of songs is chosen once in the
 * constructor from whether the source supports multiple songs. writeTo and readFrom share the
 * field order and the rule that the SY77 MIDI stream carries only the first 19 bytes. copyTo,
 * equals, reset and both stream methods each list every field, so a new field has to be added to
 * all of them.
 */
package app.song;

import common.synth.SynthCollection;
import common.synth.SynthElement;
import dumpfile.StreamKind;
import mitaVik.SyPatchSource;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SongCollection extends SynthCollection<Song>
{
    public static final DataFlavor flavor = new DataFlavor(SongCollection.class, "SY Sequencer Collection");
    
    private byte songParam01;
    private byte songParam02;
    private byte songParam03;
    private byte songParam04;
    private byte songParam05;
    private byte songParam06;
    private byte songParam07;
    private byte songParam08;
    private byte songParam09;
    private byte songParam10;
    private byte songParam11;
    private byte songParam12;
    /**
     * Stored as a byte so it streams in place between the 12th and 13th parameter; setEnabled only
     * writes 0 or 1, but readFrom can store any byte here.
     */
    private byte enabled;
    private byte songParam13;
    private byte songParam14;
    private byte songParam15;
    private byte songParam16;
    private byte songParam17;
    private byte songParam18;
    // the following parameters are not part of the SY77 MIDI stream
    private byte songParam19;
    private byte songParam20;
    private byte songParam21;
    private byte songParam22;
    private byte songParam23;
    private byte songParam24;
    private byte songParam25;
    private byte songParam26;
    private byte songParam27;
    private byte songParam28;
    private byte songParam29;
    private byte songParam30;
    private byte songParam31;
    private byte songParam32;

    /**
     * Set by readFrom and copied by copyTo, but equals does not compare it, so a loaded and an
     * unloaded collection with equal fields are equal.
     */
    private boolean loaded = false;

    public SongCollection(SynthElement parent)
    {
        super(parent, 0);

        // One song unless the source reports multiple songs, then ten; if getSource returns
        // anything other than a SyPatchSource the cast throws ClassCastException.
        int numOfSongs = 1;
        SyPatchSource source =
            (SyPatchSource)getSource();
        if (source.supportsMultipleSongs())
            numOfSongs = 10;
            
        for (int i = 0; i < numOfSongs; i++)
            add(new Song(this));
        reset();
        flavors[0] = flavor;
    }

    @Override
    public Object clone()
    {
        // The copy is built with the same parent, and copyTo then overwrites its base-class state
        // and every byte field.
        SongCollection result = new SongCollection(parent);
        copyTo(result);
        return result;
    }

    public final void copyTo(SongCollection target)
    {
        super.copyStateTo(target);
        target.songParam01 = songParam01;
        target.songParam02 = songParam02;
        target.songParam03 = songParam03;
        target.songParam04 = songParam04;
        target.songParam05 = songParam05;
        target.songParam06 = songParam06;
        target.songParam07 = songParam07;
        target.songParam08 = songParam08;
        target.songParam09 = songParam09;
        target.songParam10 = songParam10;
        target.songParam11 = songParam11;
        target.songParam12 = songParam12;
        target.enabled = enabled;
        target.songParam13 = songParam13;
        target.songParam14 = songParam14;
        target.songParam15 = songParam15;
        target.songParam16 = songParam16;
        target.songParam17 = songParam17;
        target.songParam18 = songParam18;
        target.songParam19 = songParam19;
        target.songParam20 = songParam20;
        target.songParam21 = songParam21;
        target.songParam22 = songParam22;
        target.songParam23 = songParam23;
        target.songParam24 = songParam24;
        target.songParam25 = songParam25;
        target.songParam26 = songParam26;
        target.songParam27 = songParam27;
        target.songParam28 = songParam28;
        target.songParam29 = songParam29;
        target.songParam30 = songParam30;
        target.songParam31 = songParam31;
        target.songParam32 = songParam32;
        target.loaded = loaded;
    }

    @Override
    public boolean equals(Object o)
    {
        // The byte fields are compared only after super.equals succeeds, and the first field that
        // differs returns false.
        if (!super.equals(o))
            return false;
        SongCollection cp = (SongCollection)o;
        if (songParam01 != cp.songParam01)
            return false;
        if (songParam02 != cp.songParam02)
            return false;
        if (songParam03 != cp.songParam03)
            return false;
        if (songParam04 != cp.songParam04)
            return false;
        if (songParam05 != cp.songParam05)
            return false;
        if (songParam06 != cp.songParam06)
            return false;
        if (songParam07 != cp.songParam07)
            return false;
        if (songParam08 != cp.songParam08)
            return false;
        if (songParam09 != cp.songParam09)
            return false;
        if (songParam10 != cp.songParam10)
            return false;
        if (songParam11 != cp.songParam11)
            return false;
        if (songParam12 != cp.songParam12)
            return false;
        if (enabled != cp.enabled)
            return false;
        if (songParam13 != cp.songParam13)
            return false;
        if (songParam14 != cp.songParam14)
            return false;
        if (songParam15 != cp.songParam15)
            return false;
        if (songParam16 != cp.songParam16)
            return false;
        if (songParam17 != cp.songParam17)
            return false;
        if (songParam18 != cp.songParam18)
            return false;
        if (songParam19 != cp.songParam19)
            return false;
        if (songParam20 != cp.songParam20)
            return false;
        if (songParam21 != cp.songParam21)
            return false;
        if (songParam22 != cp.songParam22)
            return false;
        if (songParam23 != cp.songParam23)
            return false;
        if (songParam24 != cp.songParam24)
            return false;
        if (songParam25 != cp.songParam25)
            return false;
        if (songParam26 != cp.songParam26)
            return false;
        if (songParam27 != cp.songParam27)
            return false;
        if (songParam28 != cp.songParam28)
            return false;
        if (songParam29 != cp.songParam29)
            return false;
        if (songParam30 != cp.songParam30)
            return false;
        if (songParam31 != cp.songParam31)
            return false;
        if (songParam32 != cp.songParam32)
            return false;
        return true;
    }

    @Override
    public final String label()
    {
        return "Songs";
    }

    public final Song getSong(int index)
    {
        return super.get(index);
    }

    /**
     * Always writes 19 bytes, the first 18 parameters with enabled between the 12th and 13th, then
     * 14 more unless the kind is the SY77 MIDI stream, giving 33 bytes for other kinds.
     * OutputStream.write keeps the low eight bits, so a byte of -1 goes out as 0xff.
     */
    public final void writeTo(OutputStream os, StreamKind kind)	throws IOException
    {
        os.write(songParam01);
        os.write(songParam02);
        os.write(songParam03);
        os.write(songParam04);
        os.write(songParam05);
        os.write(songParam06);
        os.write(songParam07);
        os.write(songParam08);
        os.write(songParam09);
        os.write(songParam10);
        os.write(songParam11);
        os.write(songParam12);
        os.write(enabled);
        os.write(songParam13);
        os.write(songParam14);
        os.write(songParam15);
        os.write(songParam16);
        os.write(songParam17);
        os.write(songParam18);
        if (kind != StreamKind.SY77_MIDI_STREAM)
        {
            os.write(songParam19);
            os.write(songParam20);
            os.write(songParam21);
            os.write(songParam22);
            os.write(songParam23);
            os.write(songParam24);
            os.write(songParam25);
            os.write(songParam26);
            os.write(songParam27);
            os.write(songParam28);
            os.write(songParam29);
            os.write(songParam30);
            os.write(songParam31);
            os.write(songParam32);
        }
    }

    /**
     * Must read in exactly the order writeTo writes and with the same kind, or every later field
     * shifts by the difference. For the SY77 MIDI stream, parameters 19 to 32 keep the values they
     * had before the call.
     */
    public final void readFrom(InputStream is, StreamKind kind) throws IOException
    {
        // At end of stream read returns -1, which the cast stores as the byte -1; loaded is still
        // set to true afterwards.
        songParam01 = (byte) is.read();
        songParam02 = (byte) is.read();
        songParam03 = (byte) is.read();
        songParam04 = (byte) is.read();
        songParam05 = (byte) is.read();
        songParam06 = (byte) is.read();
        songParam07 = (byte) is.read();
        songParam08 = (byte) is.read();
        songParam09 = (byte) is.read();
        songParam10 = (byte) is.read();
        songParam11 = (byte) is.read();
        songParam12 = (byte) is.read();
        enabled = (byte) is.read();
        songParam13 = (byte) is.read();
        songParam14 = (byte) is.read();
        songParam15 = (byte) is.read();
        songParam16 = (byte) is.read();
        songParam17 = (byte) is.read();
        songParam18 = (byte) is.read();
        if (kind != StreamKind.SY77_MIDI_STREAM)
        {
            songParam19 = (byte) is.read();
            songParam20 = (byte) is.read();
            songParam21 = (byte) is.read();
            songParam22 = (byte) is.read();
            songParam23 = (byte) is.read();
            songParam24 = (byte) is.read();
            songParam25 = (byte) is.read();
            songParam26 = (byte) is.read();
            songParam27 = (byte) is.read();
            songParam28 = (byte) is.read();
            songParam29 = (byte) is.read();
            songParam30 = (byte) is.read();
            songParam31 = (byte) is.read();
            songParam32 = (byte) is.read();
        }
        loaded = true;
    }

    @Override
    public final void reset()
    {
        name = new String("Sequencer");
        super.reset();
        // Parameters 19 to 32 and enabled start at 0; reset does not touch loaded, so a collection
        // that was read stays marked as loaded.
        songParam01 = 0;
        songParam02 = 1;
        songParam03 = 0;
        songParam04 = 8;
        songParam05 = 0;
        songParam06 = 17;
        songParam07 = 1;
        songParam08 = 1;
        songParam09 = 1;
        songParam10 = 1;
        songParam11 = 0;
        songParam12 = 1;      
        enabled = 0;
        songParam13 = 8;
        songParam14 = 24;
        songParam15 = 48;
        songParam16 = 72;
        songParam17 = 127;
        songParam18 = 1;
        songParam19 = 0;
        songParam20 = 0;
        songParam21 = 0;
        songParam22 = 0;
        songParam23 = 0;
        songParam24 = 0;
        songParam25 = 0;
        songParam26 = 0;
        songParam27 = 0;
        songParam28 = 0;
        songParam29 = 0;
        songParam30 = 0;
        songParam31 = 0;
        songParam32 = 0;
    }

    public final boolean isLoaded()
    {
        return loaded;
    }

    public final void setEnabled(boolean enabled)
    {
        if (enabled)
            this.enabled = 1;
        else
            this.enabled = 0;
    }

    public final boolean isEnabled()
    {
        // Any nonzero byte counts as enabled, so a value of 2 read from a stream gives true.
        if (enabled == 0)
            return false;
        return true;
    }

    public final int getDataSize()
    {
        // Starts from 1024 bytes and adds each song's size, so three songs of 100, 200 and 0 bytes
        // give 1324. The local variable does not hide the method: size() in the loop condition
        // still returns the song count.
        int size = 1024;
        for (int i = 0; i < size(); i++)
            size += getSong(i).getDataSize();
        return size;
    }
}
