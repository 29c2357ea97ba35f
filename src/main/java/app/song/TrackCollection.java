/*
 * Builds a list of 15 tracks and condenses which of them hold data into a bit mask through
 * getUsedMask. The constructor adds all tracks before calling reset, and getTrack casts each entry
 * back to Track.
 */
package app.song;

import common.synth.SynthCollection;
import common.synth.SynthElement;

import java.awt.datatransfer.DataFlavor;

public class TrackCollection extends SynthCollection
{
    public static final DataFlavor flavor = new DataFlavor(TrackCollection.class, "SY Sequencer Track Collection");

    public TrackCollection(SynthElement parent)
    {
        super(parent, 0);
        flavors[0] = flavor;
        for (int i = 0; i < 15; i++)
            add(new Track(this, i));
        reset();
    }

    @Override
    public final void reset()
    {
        super.reset();
        name = "Tracks";
        nameLength = name.length();
    }

    public final Track getTrack(int i)
    {
        return (Track) super.get(i);
    }

    @Override
    public final String label()
    {
        return name;
    }

    @Override
    public Object clone()
    {
        TrackCollection result = new TrackCollection(parent);
        copyStateTo(result);
        return result;
    }

    @Override
    public final boolean isUserEditable()
    {
        return true;
    }

    // one bit per used track, track 0 in the lowest bit
    public final int getUsedMask()
    {
        int mask = 0;
        int bit = 1;
        for (int i = 0; i < 15; i++)
	{
            Track track = getTrack(i);
            // bit doubles on every pass, so track 14 maps to 0x4000 and the mask never exceeds
            // 0x7FFF; data in tracks 0 and 2 only gives 5.
            if (track.hasData())
                mask |= bit;
            bit <<= 1;
	}
	return mask;
    }
}
