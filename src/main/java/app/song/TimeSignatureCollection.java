/*
 * Holds a fixed table of user time signature entries, each started at 28, and copies it to and
 * from a byte stream, one byte per entry. Both stream methods walk indexes 0 up to
 * timeSignatureCount in the same order, so a written table reads back in place. No value marks the
 * end of the used entries; every entry is always written and read.
 */
package app.song;

import common.synth.SynthCollection;
import common.synth.SynthElement;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimeSignatureCollection extends SynthCollection
{
    public static final DataFlavor flavor = new DataFlavor(TimeSignatureCollection.class, "SY Sequencer Time Signature Collection");
    /**
     * Both stream loops use the current value of this field, so it must equal the number of
     * entries the constructor added, or getTimeSignature is asked for indexes the list does not
     * hold.
     */
    public static int timeSignatureCount = 999;

    public TimeSignatureCollection(SynthElement parent)
    {
        super(parent, 0);
        flavors[0] = flavor;
        reset();
        for (int i = 0; i < timeSignatureCount; i++)
	{
            TimeSignature timeSignature = new TimeSignature(this, i);
            timeSignature.setValue((byte) 28);
            add(timeSignature);
	}
    }

    @Override
    public final void reset()
    {
        super.reset();
        name = "User Time Signatures";
        nameLength = name.length();
    }

    private TimeSignature getTimeSignature(int i)
    {
        return (TimeSignature) super.get(i);
    }

    @Override
    public final String label()
    {
        return name;
    }

    @Override
    public Object clone()
    {
        TimeSignatureCollection result = new TimeSignatureCollection(parent);
        copyStateTo(result);
        return result;
    }

    @Override
    public final boolean isUserEditable()
    {
        return true;
    }

    public final void writeTo(OutputStream os) throws IOException
    {
        for (int i = 0; i < timeSignatureCount; i++)
            os.write(getTimeSignature(i).getValue());
    }

    public final void readFrom(InputStream is) throws IOException
    {
        for (int i = 0; i < timeSignatureCount; i++)
	{
            TimeSignature timeSignature = getTimeSignature(i);
            // At end of stream read returns -1, which the cast keeps as the byte -1, so missing
            // input does not fall back to the default of 28.
            timeSignature.setValue((byte) is.read());
	}
    }
}
