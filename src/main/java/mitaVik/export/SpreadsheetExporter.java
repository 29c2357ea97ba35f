package mitaVik.export;

import common.ErrorLog;
import common.Row;
import common.Sheet;
import common.Workbook;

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

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import mitaVik.SyPatchSource;
import mitaVik.dialogs.ExportOptions;

/** Writes information about a set of tones to a spreadsheet file
 * in Microsoft Excel XML format. */
public final class SpreadsheetExporter
{
    /** The full path to the file we are going to export. */
    private String outputPath = null;
    
    /** The names of the voice banks used as column headings on the alt voice sheet. */
    private String[] bankNames = {"Bank A", "Bank B", "Bank C", "Bank D"};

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
    private boolean sequencer = false;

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
     * sheet per chosen category. Returning at any point before the save leaves no file written by
     * this method. initialFile must not be null, because its name seeds the suggested output name.
     */
    public final void export(JFrame parent, SyPatchSource patch,
	File initialFile, File initialDirectory)
    {
	dumper = new ExportOptions(patch);
	// Only the eight models listed first show the options dialog. The KNN and BNN models skip it,
	// and models not listed set no flag here.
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
	    dumper.show(parent, "SpreadSheetML");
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
	    sequencer = dumper.hasSequencers();
	    midiRecordings = dumper.hasMidiRecordings();
	    break;
	}

	// No dialog for this model: only the sequencer flag is forced on, and every other flag keeps
	// the value it already had.
	case SY77_KNN:
	{
	    // We always want to export sequencer names.
	    sequencer = true;
	    break;
	}

	case SY99_KNN:
	{
	    // We always want to export sequencer names.
	    sequencer = true;
	    break;
	}

	case SY99_BNN:
	{
	    // We always want to export sequencer names.
	    sequencer = true;
	    break;
	}
	}

	boolean haveOutputPath = false;

	// Let the user choose the output file.
	{
	    JFileChooser chooser = new JFileChooser();
	    chooser.addChoosableFileFilter(new ExportFileFilter());
	    chooser.setDialogTitle("Select Output XML File");
	    if (initialDirectory != null)
	    {
		chooser.setCurrentDirectory(initialDirectory);
	    }
	    // Suggested name is the initial file's name with its last extension swapped for .xml, e.g.
	    // "bank01.syx" becomes "bank01.xml". A name whose only dot is the first character, such as
	    // ".syx", becomes ".xml".
	    outputPath = initialFile.getName();
	    int extensionPosition = outputPath.lastIndexOf('.');
	    if (extensionPosition != -1)
	    {
		// Replace the original extension with .xml.
		outputPath = outputPath.substring(0, extensionPosition) +
		    ".xml";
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
		// The check is case sensitive, so a chosen "out.XML" becomes "out.XML.xml".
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
	    // Any exception from building the sheets or from saving is shown in the error dialog.
	    // Saving is the last step, so a failure in a write method happens before save is called.
	    try
	    {

		Workbook workbook = new Workbook();

		if (voices)
		{
		    writeVoices(workbook, patch);
		    // The alternate voice sheet is only written together with the plain voice sheet, and
		    // always right after it.
		    writeAltVoices(workbook, patch);
		}
		if (multis)
		{
		    writeMultis(workbook, patch);
		}
		if (masters)
		{
		    writeMasters(workbook, patch);
		}
		if (pans)
		{
		    writePanData(workbook, patch);
		}
		if (microtunings)
		{
		    writeMicrotunings(workbook, patch);
		}
		if (waves)
		{
		    writeWaves(workbook, patch);
		}
		if (samples)
		{
		    writeSamples(workbook, patch);
		}
		if (sequencer)
		{
		    writeSequencer(workbook, patch);
		}
		if (midiRecordings)
		{
		    writeMidiRecordings(workbook, patch);
		}

		workbook.save(outputPath);
	    }
	    catch (Exception error)
	    {
		ErrorLog.report("File Error", error);
	    }
	}
    }

    /** Writes all the multi setup numbers and names in the
     * specified patch. */
    private static void writeMultis(Workbook workbook, SyPatchSource patch)
    {

	// Write the column headings.
	Sheet sheet = workbook.addSheet("Multis");
	// Column and row indices start at 1: row 1 holds the headings and data starts at row 2.
	sheet.setColumnWidth(1, 60);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 400);
	Row row1 = sheet.row(1);

	// all heading columns are same color
	int extendedColor = 0;
	// The Number heading uses its own style (23) and the other headings share style 22.
	// extendedColor is always 0 here; the name is reused only to match the data rows.
	row1.addCell("String", "Number", 23 + extendedColor);
	row1.addCell("String", "Name", 22 + extendedColor);
	row1.addCell("String", "Comment", 22 + extendedColor);

	for (int i = 0; i < patch.multis().size(); ++i)
	{
	    Row row = sheet.row(i + 2);
	    Multi multi = patch.multis().get(i);

	    // The band colour is only recomputed on numbers that are multiples of 16, so it alternates
	    // per block of 16. Numbers 0-15 use offset 0, 16-31 use 3 and 32-47 use 0 again. Rows
	    // before the first multiple of 16 keep offset 0.
	    if ((multi.getNumber() % 16) == 0)
	    {
		extendedColor = ((multi.getNumber() / 16) & 1) == 0 ? 0 : 3;
	    }

	    // Numbers are shown one-based: number() 0 appears as 1. Data styles are 25 for the number,
	    // 24 for the name and 26 for the comment, and each has a counterpart 3 higher for the
	    // other band.
	    row.addCell("Number",
		Integer.toString(multi.getNumber() + 1), 25 + extendedColor);
	    row.addCell("String", multi.getName(), 24 + extendedColor);

	    // provide user space for comments about that multi
	    row.addCell("String", "", 26 + extendedColor);
	}
    }

    /** Writes all the voice numbers and names in the
     * specified patch. */
    private static void writeVoices(Workbook workbook, SyPatchSource patch)
    {

	// Write the column headings.
	Sheet sheet = workbook.addSheet("Voices");
	sheet.setColumnWidth(1, 60);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 120);
	sheet.setColumnWidth(4, 400);

	Row row1 = sheet.row(1);

	// all heading columns are same color
	int extendedColor = 0;
	row1.addCell("String", "Number", 23 + extendedColor);
	row1.addCell("String", "Bank/Number", 22 + extendedColor);
	row1.addCell("String", "Name", 22 + extendedColor);
	row1.addCell("String", "Comment", 22 + extendedColor);

	// Always writes exactly 64 rows, so the voice list must hold at least 64 entries.
	for (int i = 0; i < 64; ++i)
	{
	    Row row = sheet.row(i + 2);
	    Voice voice = patch.voices().get(i);

	    if ((voice.getNumber() % 16) == 0)
	    {
		extendedColor = ((voice.getNumber() / 16) & 1) == 0 ? 0 : 3;
	    }

	    row.addCell("Number", Integer.toString(voice.getNumber() + 1), 25 + extendedColor);

	    row.addCell("String", voice.bankNumber(), 24 + extendedColor);

	    row.addCell("String", voice.getName(), 24 + extendedColor);

	    // provide user space for comments about that voice
	    row.addCell("String", "", 26 + extendedColor);
	}
    }

    /** Writes the voice names in the specified patch as a table
     * with one column per bank and one row per voice position. */
    private void writeAltVoices(Workbook workbook, SyPatchSource patch)
    {

	// Write the table headings.
	Sheet sheet = workbook.addSheet("Voices (ALT)");
	sheet.setColumnWidth(1, 70);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 100);
	sheet.setColumnWidth(4, 100);
	sheet.setColumnWidth(5, 100);

	Row row1 = sheet.row(1);
	// Clears row 1 before the bank headings are added to it.
	row1.clear();
	row1.addCell("String", "Number", 23);

	// all heading columns are same color
	for (int bank = 0; bank < 4; bank++)
	{
	    // Each heading takes the bank name at the same index, so bankNames needs at least four
	    // entries.
	    row1.addCell("String", this.bankNames[bank], 22);
	}

	// for each voice position within a bank
	for (int set = 0; set < 16; set++)
	{
	    // Here the band alternates every row rather than every 16 rows: even sets use offset 0 and
	    // odd sets use 3.
	    int extendedColor = (set & 1) == 0 ? 0 : 3;

	    Row row = sheet.row(set + 2);
	    // The first column is the one-based position within a bank, 1 to 16.
	    row.addCell("Number", Integer.toString(set + 1), 25 + extendedColor);

	    // for each bank of voices
	    for (int bank = 0; bank < 4; bank++)
	    {
		// Index is bank * 16 + set; for example, bank 2 and set 5 read voice 37. This needs at
		// least 64 voices.
		Voice voice = patch.voices().get((bank << 4) + set);
		row.addCell("String", voice.getName(), 24 + extendedColor);
	    }
	}
    }

    /** Writes all the master setup numbers and names in the
     * specified patch. */
    private static void writeMasters(Workbook workbook, SyPatchSource patch)
    {

	// Write the column headings.
	Sheet sheet = workbook.addSheet("Masters");
	sheet.setColumnWidth(1, 60);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 400);
	Row row1 = sheet.row(1);

	// all heading columns are same color
	int extendedColor = 0;
	row1.addCell("String", "Number", 23 + extendedColor);
	row1.addCell("String", "Name", 22 + extendedColor);
	row1.addCell("String", "Comment", 22 + extendedColor);

	// Fixed count: the master list must hold at least 8 entries.
	for (int i = 0; i < 8; ++i)
	{
	    Row row = sheet.row(i + 2);
	    Master master = patch.masters().get(i);

	    if ((master.getNumber() % 16) == 0)
	    {
		extendedColor = ((master.getNumber() / 16) & 1) == 0 ? 0 : 3;
	    }

	    row.addCell("Number",
		Integer.toString(master.getNumber() + 1), 25 + extendedColor);
	    row.addCell("String", master.getName(), 24 + extendedColor);

	    // provide user space for comments about that master setup
	    row.addCell("String", "", 26 + extendedColor);
	}
    }

    /** Writes all the pan numbers and names in the
     * specified patch. */
    private static void writePanData(Workbook workbook, SyPatchSource patch)
    {

	// Write the column headings.
	Sheet sheet = workbook.addSheet("Pan Data");
	sheet.setColumnWidth(1, 60);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 400);
	Row row1 = sheet.row(1);

	// all heading columns are same color
	int extendedColor = 0;
	row1.addCell("String", "Number", 23 + extendedColor);
	row1.addCell("String", "Name", 22 + extendedColor);
	row1.addCell("String", "Comment", 22 + extendedColor);

	// Fixed count: the pan list must hold at least 32 entries.
	for (int i = 0; i < 32; ++i)
	{
	    Row row = sheet.row(i + 2);
	    Pan pan = patch.pans().get(i);

	    if ((pan.getNumber() % 16) == 0)
	    {
		extendedColor = ((pan.getNumber() / 16) & 1) == 0 ? 0 : 3;
	    }

	    row.addCell("Number",
		Integer.toString(pan.getNumber() + 1), 25 + extendedColor);
	    row.addCell("String", pan.getName(), 24 + extendedColor);

	    // provide user space for comments about that pan
	    row.addCell("String", "", 26 + extendedColor);
	}
    }

    /** Writes all the microtuning numbers and names in the
     * specified patch. */
    private static void writeMicrotunings(Workbook workbook, SyPatchSource patch)
    {

	// Write the column headings.
	Sheet sheet = workbook.addSheet("Microtuning Data");
	sheet.setColumnWidth(1, 60);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 400);
	Row row1 = sheet.row(1);

	// all heading columns are same color
	int extendedColor = 0;
	row1.addCell("String", "Number", 23 + extendedColor);
	row1.addCell("String", "Name", 22 + extendedColor);
	row1.addCell("String", "Comment", 22 + extendedColor);

	// Fixed count: the microtuning list must hold at least 2 entries.
	for (int i = 0; i < 2; ++i)
	{
	    Row row = sheet.row(i + 2);
	    Microtuning microtuning = patch.microtunings().get(i);

	    if ((microtuning.getNumber() % 16) == 0)
	    {
		extendedColor = ((microtuning.getNumber() / 16) & 1) == 0 ? 0 : 3;
	    }

	    row.addCell("Number",
		Integer.toString(microtuning.getNumber() + 1), 25 + extendedColor);
	    row.addCell("String", microtuning.getName(), 24 + extendedColor);

	    // provide user space for comments about that microtuning
	    row.addCell("String", "", 26 + extendedColor);
	}
    }

    /** Writes all the wave numbers and names in the
     * specified patch. */
    private static void writeWaves(Workbook workbook, SyPatchSource patch)
    {

	// Write the column headings.
	Sheet sheet = workbook.addSheet("Waves");
	sheet.setColumnWidth(1, 60);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 400);
	Row row1 = sheet.row(1);

	// all heading columns are same color
	int extendedColor = 0;
	row1.addCell("String", "Number", 23 + extendedColor);
	row1.addCell("String", "Name", 22 + extendedColor);
	row1.addCell("String", "Comment", 22 + extendedColor);

	// Fixed count: the wave list must hold at least 64 entries.
	for (int i = 0; i < 64; ++i)
	{
	    Row row = sheet.row(i + 2);
	    Wave wave = patch.waves().get(i);

	    if ((wave.getNumber() % 16) == 0)
	    {
		extendedColor = ((wave.getNumber() / 16) & 1) == 0 ? 0 : 3;
	    }

	    row.addCell("Number",
		Integer.toString(wave.getNumber() + 1), 25 + extendedColor);
	    row.addCell("String", wave.getName(), 24 + extendedColor);

	    // provide user space for comments about that wave
	    row.addCell("String", "", 26 + extendedColor);
	}
    }

    /** Writes all the sample numbers and names in the
     * specified patch. */
    private static void writeSamples(Workbook workbook, SyPatchSource patch)
    {

	// Write the column headings.
	Sheet sheet = workbook.addSheet("Samples");
	sheet.setColumnWidth(1, 60);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 400);
	Row row1 = sheet.row(1);

	// all heading columns are same color
	int extendedColor = 0;
	row1.addCell("String", "Number", 23 + extendedColor);
	row1.addCell("String", "Name", 22 + extendedColor);
	row1.addCell("String", "Comment", 22 + extendedColor);

	// Fixed count: the sample list must hold at least 99 entries. With 99 rows the band changes at
	// numbers 16, 32, 48, 64, 80 and 96.
	for (int i = 0; i < 99; ++i)
	{
	    Row row = sheet.row(i + 2);
	    Sample sample = patch.samples().get(i);

	    if ((sample.getNumber() % 16) == 0)
	    {
		extendedColor = ((sample.getNumber() / 16) & 1) == 0 ? 0 : 3;
	    }

	    row.addCell("Number",
		Integer.toString(sample.getNumber() + 1), 25 + extendedColor);
	    row.addCell("String", sample.getName(), 24 + extendedColor);

	    // provide user space for comments about that sample
	    row.addCell("String", "", 26 + extendedColor);
	}
    }

    /** Writes all the sequencer song numbers and names in the
     * specified patch. */
    private static void writeSequencer(Workbook workbook, SyPatchSource patch)
    {

	// Write the column headings.
	Sheet sheet = workbook.addSheet("Sequencer");
	sheet.setColumnWidth(1, 60);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 400);
	Row row1 = sheet.row(1);

	// all heading columns are same color
	int extendedColor = 0;
	row1.addCell("String", "Number", 23 + extendedColor);
	row1.addCell("String", "Name", 22 + extendedColor);
	row1.addCell("String", "Comment", 22 + extendedColor);

	// Unlike the fixed-size sheets, this writes however many songs the patch holds; an empty list
	// leaves only the heading row.
	for (int i = 0; i < patch.sequencers().size(); ++i)
	{
	    Row row = sheet.row(i + 2);
	    Song song = patch.sequencers().get(i);

	    if ((song.getNumber() % 16) == 0)
	    {
		extendedColor = ((song.getNumber() / 16) & 1) == 0 ? 0 : 3;
	    }

	    row.addCell("Number",
		Integer.toString(song.getNumber() + 1), 25 + extendedColor);
	    row.addCell("String", song.getName(), 24 + extendedColor);

	    // provide user space for comments about that song
	    row.addCell("String", "", 26 + extendedColor);
	}
    }

    /** Writes all the MIDI recording numbers and names in the
     * specified patch. */
    private static void writeMidiRecordings(Workbook workbook, SyPatchSource patch)
    {

	// Write the column headings.
	Sheet sheet = workbook.addSheet("MIDI Data Recordings");
	sheet.setColumnWidth(1, 60);
	sheet.setColumnWidth(2, 100);
	sheet.setColumnWidth(3, 400);
	Row row1 = sheet.row(1);

	// all heading columns are same color
	int extendedColor = 0;
	row1.addCell("String", "Number", 23 + extendedColor);
	row1.addCell("String", "Name", 22 + extendedColor);
	row1.addCell("String", "Comment", 22 + extendedColor);

	for (int i = 0; i < patch.midiRecordings().size(); ++i)
	{
	    Row row = sheet.row(i + 2);
	    MidiRecording midiRecording = patch.midiRecordings().get(i);

	    if ((midiRecording.getNumber() % 16) == 0)
	    {
		extendedColor = ((midiRecording.getNumber() / 16) & 1) == 0 ? 0 : 3;
	    }

	    row.addCell("Number",
		Integer.toString(midiRecording.getNumber() + 1), 25 + extendedColor);
	    row.addCell("String", midiRecording.getName(), 24 + extendedColor);

	    // provide user space for comments about that recording
	    row.addCell("String", "", 26 + extendedColor);
	}
    }

}
