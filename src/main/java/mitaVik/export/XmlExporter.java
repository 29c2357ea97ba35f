package mitaVik.export;

import common.ErrorLog;

import synth.master.Master;
import synth.microtuning.Microtuning;
import model.multi.Multi;
import model.pan.Pan;
import synth.recording.MidiRecording;
import app.samples.Sample;
import app.song.Song;
import model.voice.Voice;
import synth.wave.Wave;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import mitaVik.SyPatchSource;
import mitaVik.dialogs.ExportOptions;

/** Writes information about a set of tones to an XML file. */
public class XmlExporter
{

    /** The full path to the file we are going to export. */
    private String outputPath = null;

    /** The output file. */
    private FileOutputStream fileStream = null;

    /** The output stream. */
    private PrintStream writer = null;

    /** The dialog which lets the user pick which items to export. */
    private ExportOptions dumper;

    /** True if we will export the voice names.
     * We always export all or none of the names in a category. */
    private boolean voices = false;

    /** True if we will export the multi setup names.
     * We always export all or none of the names in a category. */
    private boolean multis = false;

    /** True if we will export the master setup names.
     * We always export all or none of the names in a category. */
    private boolean masters = false;

    /** True if we will export the wave names.
     * We always export all or none of the names in a category. */
    private boolean waves = false;

    /** True if we will export the sample names.
     * We always export all or none of the names in a category. */
    private boolean samples = false;

    /** True if we will export the sequencer song names.
     * We always export all or none of the names in a category. */
    private boolean sequencers = false;

    /** True if we will export the pan names.
     * We always export all or none of the names in a category. */
    private boolean pans = false;

    /** True if we will export the microtuning names.
     * We always export all or none of the names in a category. */
    private boolean microtunings = false;

    /** True if we will export the MIDI recording names.
     * We always export all or none of the names in a category. */
    private boolean midiRecordings = false;

    /**
     * Shows the options dialog where the model allows it, asks for an output path and writes one
     * XML element per chosen category inside a single root element.
     */
    public final void export(JFrame parent, SyPatchSource patch, File initialFile, File intialDirectory)
    {
        // These checks only run when assertions are enabled; otherwise a null initialFile fails
        // when its name is read.
        assert parent != null;
        assert patch != null;
        assert initialFile != null;
        assert intialDirectory != null;

	dumper = new ExportOptions(patch);
	// Only the eight models listed first show the options dialog. The KNN and BNN models skip it
	// and only force the sequencer flag on.
	switch (patch.model())
	{
	case SY77_JNN:
	case SY77_TNN:
	case SY77_SYX:
	case SY77_MID:
	case SY99_JNN:
	case SY99_TNN:
	case SY99_SYX:
	case SY99_MID:
	{
	    dumper.show(parent, "XML");
	    if (dumper.isCancelled())
	    {
		// The user decided not to export anything.
		return;
	    }
	    // Cache the user's choices for later use.
	    voices = dumper.hasVoices();
	    multis = dumper.hasMultis();
	    masters = dumper.hasMasters();
	    pans = dumper.hasPans();
	    microtunings = dumper.hasMicrotunings();
	    waves = dumper.hasWaves();
	    samples = dumper.hasSamples();
	    sequencers = dumper.hasSequencers();
	    midiRecordings = dumper.hasMidiRecordings();
	    break;
	}

	case SY77_KNN:
	{
	    // We always want to export sequencer names.
	    sequencers = true;
	    break;
	}

	case SY99_KNN:
	{
	    // We always want to export sequencer names.
	    sequencers = true;
	    break;
	}

	case SY99_BNN:
	{
	    // We always want to export sequencer names.
	    sequencers = true;
	    break;
	}
	}

	boolean haveOutputPath = false;

	// Let the user choose the output file.
        {
            assert parent != null;
            assert initialFile != null;
            assert intialDirectory != null;
            
            JFileChooser chooser = new JFileChooser();
            chooser.addChoosableFileFilter(new ExportFileFilter());
            chooser.setDialogTitle("Select Output XML File");
            if (intialDirectory != null)
            {
                chooser.setCurrentDirectory(intialDirectory);
            }
            // Suggested name is the initial file's name with its last extension swapped for .xml,
            // e.g. "bank01.syx" becomes "bank01.xml".
            outputPath = initialFile.getName();
            int extensionPosition = outputPath.lastIndexOf('.');
            if (extensionPosition != -1)
            {
                // Replace the original extension with .xml.
                outputPath = outputPath.substring(0, extensionPosition) + ".xml";
            }
            else
            {
                // No extension.  Append .xml.
                outputPath = outputPath + ".xml";
            }
            chooser.setSelectedFile(new File(outputPath));
            if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
            {
                outputPath = chooser.getSelectedFile().getAbsolutePath();
                // Case-sensitive check, so "out.XML" becomes "out.XML.xml".
                if (!outputPath.endsWith(".xml"))
                {
                    outputPath = outputPath + ".xml";
                }
                haveOutputPath = true;
            }
        }

	// Create the file and write it.
	if (haveOutputPath)
	{
	    try
	    {
		// Opening the file is the only step whose failure is reported. FileNotFoundException is an
		// IOException, and returning here writes nothing.
		fileStream = new FileOutputStream(outputPath);
		// PrintStream never throws IOException. Write failures from here on only set its internal
		// error flag, which is checked once the file is closed.
		writer = new PrintStream(fileStream);
	    }
	    catch (IOException error)
	    {
		ErrorLog.report("File Error", error);
		return;
	    }

	    // write header
	    writer.println("<?xml version=\"1.0\" ?>");
	    writer.println();
	    writer.println("<sySynthFile>");

	    if (voices)
	    {
		writeVoices(patch);
	    }
	    if (multis)
	    {
		writeMultis(patch);
	    }
	    if (masters)
	    {
		writeMasters(patch);
	    }
	    if (pans)
	    {
		writePans(patch);
	    }
	    if (microtunings)
	    {
		writeMicrotunings(patch);
	    }
	    if (waves)
	    {
		writeWaves(patch);
	    }
	    if (samples)
	    {
		writeSamples(patch);
	    }
	    if (sequencers)
	    {
		writeSequencers(patch);
	    }
	    if (midiRecordings)
	    {
		writeMidiRecordings(patch);
	    }

	    writer.println();
	    writer.println("</sySynthFile>");
	    // Closing the PrintStream also flushes and closes the underlying file stream.
	    writer.close();
	    // PrintStream keeps write errors to itself until asked.
	    if (writer.checkError())
	    {
		ErrorLog.report("File Error", new IOException("Could not write " + outputPath));
	    }
	}
    }

    /** Writes all the multi setup numbers and names in the
     * specified patch. */
    private void writeMultis(SyPatchSource patch)
    {
        assert patch != null;
        
	writer.println("  <multis>");
	for (int i = 0; i < patch.multis().size(); ++i)
	{
	    Multi multi = patch.multis().get(i);
	    // The number attribute is the zero-based list index, not number() + 1 as on the
	    // spreadsheet.
	    writer.println("    <multi number=\"" + i + "\">");
	    writer.println("      <name>" + escapeXml(multi.getName()) + "</name>");
	    writer.println("    </multi>");
	}
	writer.println("  </multis>");
    }

    /** Writes all the voice numbers and names in the
     * specified patch. */
    private void writeVoices(SyPatchSource patch)
    {
        assert patch != null;
        
	writer.println();
	writer.println("  <voices>");
	writer.println();
	// Always writes exactly 64 voices, so the voice list must hold at least 64 entries; the other
	// sections use the list size.
	for (int i = 0; i < 64; ++i)
	{
	    Voice voice = patch.voices().get(i);
	    writer.println("    <voice number=\"" + i + "\">");
	    // Names are escaped because they are placed directly between element tags.
	    writer.println("      <name>" + escapeXml(voice.getName()) + "</name>");
	    writer.println("    </voice>");
	}
	writer.println();
	writer.println("  </voices>");
	writer.println();
    }

    /** Writes all the master setup numbers and names in the
     * specified patch. */
    private void writeMasters(SyPatchSource patch)
    {
        assert patch != null;
        
	writer.println("  <masters>");
	for (int i = 0; i < patch.masters().size(); ++i)
	{
	    Master master = patch.masters().get(i);
	    writer.println("    <master number=\"" + i + "\">");
	    writer.println("      <name>" + escapeXml(master.getName()) + "</name>");
	    writer.println("    </master>");
	}
	writer.println("  </masters>");
    }

    /** Writes all the pan numbers and names in the
     * specified patch. */
    private void writePans(SyPatchSource patch)
    {
        assert patch != null;
        
	writer.println("  <pans>");
	for (int i = 0; i < patch.pans().size(); ++i)
	{
	    Pan pan = patch.pans().get(i);
	    writer.println("    <pan number=\"" + i + "\">");
	    writer.println("      <name>" + escapeXml(pan.getName()) + "</name>");
	    writer.println("    </pan>");
	}
	writer.println("  </pans>");
    }

    /** Writes all the microtuning numbers and names in the
     * specified patch. */
    private void writeMicrotunings(SyPatchSource patch)
    {
        assert patch != null;
        
	writer.println("  <microtunings>");
	for (int i = 0; i < patch.microtunings().size(); ++i)
	{
	    Microtuning microtuning = patch.microtunings().get(i);
	    writer.println("    <microtuning number=\"" + i + "\">");
	    writer.println("      <name>" + escapeXml(microtuning.getName()) + "</name>");
	    writer.println("    </microtuning>");
	}
	writer.println("  </microtunings>");
    }

    /** Writes all the wave numbers and names in the
     * specified patch. */
    private void writeWaves(SyPatchSource patch)
    {
        assert patch != null;
        
	writer.println("  <waves>");
	for (int i = 0; i < patch.waves().size(); ++i)
	{
	    Wave wave = patch.waves().get(i);
	    writer.println("    <wave number=\"" + i + "\">");
	    writer.println("      <name>" + escapeXml(wave.getName()) + "</name>");
	    writer.println("    </wave>");
	}
	writer.println("  </waves>");
    }

    /** Writes all the sample numbers and names in the
     * specified patch. */
    private void writeSamples(SyPatchSource patch)
    {
        assert patch != null;
        
	writer.println("  <samples>");
	for (int i = 0; i < patch.samples().size(); ++i)
	{
	    Sample sample = patch.samples().get(i);
	    writer.println("    <sample number=\"" + i + "\">");
	    writer.println("      <name>" + escapeXml(sample.getName()) + "</name>");
	    writer.println("    </sample>");
	}
	writer.println("  </samples>");
    }

    /** Writes all the sequencer song numbers and names in the
     * specified patch. */
    private void writeSequencers(SyPatchSource patch)
    {
        assert patch != null;
        
	writer.println("  <sequencers>");
	for (int i = 0; i < patch.sequencers().size(); ++i)
	{
	    Song song = patch.sequencers().get(i);
	    writer.println("    <sequencer number=\"" + i + "\">");
	    writer.println("      <name>" + escapeXml(song.getName()) + "</name>");
	    writer.println("    </sequencer>");
	}
	writer.println("  </sequencers>");
    }

    /** Writes all the MIDI recording numbers and names in the
     * specified patch. */
    private void writeMidiRecordings(SyPatchSource patch)
    {
        assert patch != null;
        
	writer.println("  <midi_data_recordings>");
	for (int i = 0; i < patch.midiRecordings().size(); ++i)
	{
	    MidiRecording midiRecording = patch.midiRecordings().get(i);
	    writer.println("    <midi_data_recording number=\"" + i + "\">");
	    writer.println("      <name>" + escapeXml(midiRecording.getName()) + "</name>");
	    writer.println("    </midi_data_recording>");
	}
	writer.println("  </midi_data_recordings>");
    }

    /** Given a string, returns the same string with all
     * reserved XML characters escaped. */
    private static String escapeXml(String text)
    {
        // With assertions disabled, a null text fails at text.length() instead.
        assert text != null;
        
	// Initial capacity of 50 is only a starting size; the buffer grows for longer names.
	StringBuffer escaped = new StringBuffer(50);
	for (int i = 0; i < text.length(); ++i)
	{
	    char nextCharacter = text.charAt(i);
	    if (nextCharacter == '<')
	    {
		escaped.append("&lt;");
	    }
	    else if (nextCharacter == '>')
	    {
		escaped.append("&gt;");
	    }
	    else if (nextCharacter == '&')
	    {
		escaped.append("&amp;");
	    }
	    else if (nextCharacter == '\'')
	    {
		escaped.append("&apos;");
	    }
	    else if (nextCharacter == '"')
	    {
		escaped.append("&quot;");
	    }
	    else
	    {
		escaped.append(nextCharacter);
	    }
	}

	return escaped.toString();
    }

}
