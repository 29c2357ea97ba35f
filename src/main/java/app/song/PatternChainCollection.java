/*
 * Holds a fixed table of pattern chain entries, one byte each, and copies it to and from a byte
 * stream. The constructor sets every entry to 255, the value getUsedCount treats as the end of the
 * used run, so a new collection reports zero used chains. writeTo and readFrom walk the same
 * indexes in the same order, so a table written by one is read back entry for entry by the other.
 */
package app.song;

import common.synth.SynthCollection;
import common.synth.SynthElement;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PatternChainCollection extends SynthCollection
{
    public static final DataFlavor flavor = new DataFlavor(PatternChainCollection.class, "SY Sequencer Pattern Chain Collection");
    /**
     * Every loop uses the current value of this field, so it must equal the number of chains the
     * constructor added, or getChain is asked for indexes the list does not hold.
     */
    public static int patternChainCount = 999;

    public PatternChainCollection(SynthElement parent)
    {
        super(parent, 0);
        flavors[0] = flavor;
        reset();
        for (int i = 0; i < patternChainCount; i++)
	{
            PatternChain chain = new PatternChain(this, i);
            chain.setValue(255);
            add(chain);
	}
    }

    @Override
    public final void reset()
    {
        super.reset();
        name = "User Pattern Chains";
        nameLength = name.length();
    }

    public final PatternChain getChain(int i)
    {
        return (PatternChain) super.get(i);
    }

    @Override
    public final String label()
    {
        return name;
    }

    @Override
    public Object clone()
    {
        PatternChainCollection result = new PatternChainCollection(parent);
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
        for (int i = 0; i < patternChainCount; i++)
            os.write(getChain(i).getValue());
    }

    public final void readFrom(InputStream is) throws IOException
    {
        // At end of stream read returns -1, and -1 & 0xff is 255, so entries past the end of the
        // input become end markers.
        for (int i = 0; i < patternChainCount; i++)
            getChain(i).setValue(is.read() & 0xff);
    }

    // counts the chains before the first one holding the end marker 255
    public final int getUsedCount()
    {
        int i;
        for (i = 0; i < patternChainCount; i++)
	{
            PatternChain chain = getChain(i);
            if (chain.getValue() == 255)
                break;
	}	
        // If no entry holds 255 the loop runs out and the result is patternChainCount; for entries
        // 4, 9, 255 the loop stops at index 2 and returns 2.
        return i;
    }
}
