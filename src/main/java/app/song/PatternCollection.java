/*
 * Builds a list of 99 patterns and answers two questions over it: how many bytes the patterns
 * holding data take, and whether any pattern holds data. Both methods scan indexes 0 to 98 and
 * skip every pattern whose hasData is false.
 */
package app.song;

import common.synth.SynthCollection;
import common.synth.SynthElement;

import java.awt.datatransfer.DataFlavor;

public class PatternCollection extends SynthCollection
{
    public static final DataFlavor flavor = new DataFlavor(PatternCollection.class, "SY Sequencer Pattern Collection");

    public PatternCollection(SynthElement parent)
    {
        super(parent, 0);
        flavors[0] = flavor;
        for (int i = 0; i < 99; i++)
            add(new Pattern(this, i));
        reset();
    }

    @Override
    public final void reset()
    {
        super.reset();
        name = "Patterns";
        nameLength = name.length();
    }

    public final Pattern getPattern(int i)
    {
        return (Pattern) super.get(i);
    }

    @Override
    public final String label()
    {
        return name;
    }

    @Override
    public Object clone()
    {
        PatternCollection result = new PatternCollection(parent);
        copyStateTo(result);
        return result;
    }

    @Override
    public final boolean isUserEditable()
    {
        return true;
    }

    public final int getDataSize()
    {
        int size = 0;
        for (int i = 0; i < 99; i++)
	{
            Pattern pattern = getPattern(i);
            // Patterns without data add nothing, so a collection with no data gives 0.
            if (pattern.hasData())
                size += pattern.getSize();
	}
        return size;
    }

    public final int getUsedMask()
    {
        int mask = 0;
        for (int i = 0; i < 99; i++)
	{
            Pattern pattern = getPattern(i);
            if (pattern.hasData())
                mask |= 0x8000;
	}
	// The same bit is set for each pattern with data, so the result is 0 when none has data and
	// 0x8000 when at least one does.
	return mask;
    }
}
