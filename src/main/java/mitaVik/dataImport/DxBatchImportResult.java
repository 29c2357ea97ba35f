/*
 * Runs a wizard's deferred batch job that walks a source folder, finds files recognized as DX7
 * SysEx, bulk or MIDI Quest data, and converts each into SY voice bank files under a destination
 * folder with the same relative path. start reads the options from the settings map, may open a
 * log file, collects the file list, reports progress per file and calls importFile for each
 * recognized file. importFile fills a 64-slot bank and writes it as .J01, then may call
 * convertPerformanceBank for a .J02 file and convertVoiceRange for further part files. The fields
 * hold the log printer, counters and error label shared by these calls. The running flag, cleared
 * by abort, is checked before each file, so a stop takes effect between files.
 */
package mitaVik.dataImport;

import common.FileFormat;
import common.DxBulkFormat;
import common.ErrorLog;

import util.SyIoUtil;

import model.voice.VoiceGroup;
import model.voice.Voice;

import dx.performance.PerformanceSlot;
import dx.voice.DxVoice;
import dx.formats.midiquest.Dx7SqFormat;
import dx.formats.midiquest.Dx7SqlFormat;

import common.synth.SynthSettings;

import alveVio.DxSynth;
import alveVio.sysex.SyxFormat;

import mitaVik.SyPatchSource;

import mitaVik.panning.PanningNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;

import org.netbeans.api.wizard.displayer.NavProgress;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Summary;

/**
 * start expects to run off the event dispatch thread, as its assert checks, and every per-file
 * step runs on that same worker thread.
 */
final class DxBatchImportResult extends DeferredWizardResult {

	/**
	 * The three option flags are copied from the wizard map in start; a missing key leaves null,
	 * and the unboxing in start then throws into the outer catch, which fails the run.
	 */
	private Boolean scanSubdirectories;
	private Boolean createLogFile;
	private Boolean ignoreFileErrors;
	/**
	 * Set only when createLogFile is true; every use of logPrinter in this class sits behind a
	 * createLog or createLogFile check.
	 */
	private FileOutputStream logStream;
	private PrintStream logPrinter;
	/**
	 * Volatile because abort can be called from a thread other than the one running start; the
	 * loop reads it once per file.
	 */
	private volatile boolean running = true;
	private Component parentComponent;
	/**
	 * Counts recognized files handed to importFile, including those whose conversion later fails.
	 */
	private int filesImported = 0;
	private int fileCount = 0;
	private int fileErrors = 0;

	/**
	 * Added to the progress panel in start; it starts green and turns red when importFile records
	 * a failure.
	 */
	private JLabel errorLabel = new JLabel();

	public DxBatchImportResult(DxImportOptionsPage optionsPage, Component parent) {

		// Passing true to the superclass marks the job as abortable, so the wizard may call abort
		// while start runs.
		super(true);
		parentComponent = parent;
	}

	public void start(Map settings, ResultProgressHandle progress) {

		errorLabel.setOpaque(true);
		errorLabel.setBackground(Color.GREEN);
		errorLabel.setText(" File Errors: 0");

		((NavProgress) progress).addComponent(Box.createRigidArea(new Dimension(0, 5)));
		((NavProgress) progress).addComponent(errorLabel);

		assert !EventQueue.isDispatchThread();

		try {
			try {
				List<File> fileList;
				// Each collected path must begin with srcDirectoryName, because the relative path
				// below is cut from it by length.
				String srcDirectoryName = (String) settings.get("sourceDirectory");
				String destDirectoryName = (String) settings.get("destinationDirectory");

				scanSubdirectories = (Boolean) settings.get("scanSubdirectories");
				createLogFile = (Boolean) settings.get("createLogFile");
				ignoreFileErrors = (Boolean) settings.get("ignoreFileErrors");

				// The log goes into the destination directory. If it cannot be opened, the inner
				// catch fails the run before any file is converted.
				if (createLogFile) {
					logStream = new FileOutputStream(
							destDirectoryName + File.separator + "Log File" + ".txt");
					logPrinter = new PrintStream(logStream);
				}

				File srcDirectory = new File(srcDirectoryName);

				// The whole tree is listed before any conversion, so fileCount is known for the
				// progress bar from the first file.
				fileList = collectFiles(srcDirectory, scanSubdirectories);

				fileCount = fileList.size();

				for (File srcFile : fileList) {

					// A stop closes the log and returns without calling progress.finished, so no
					// summary is shown.
					if (!running) {
						if (createLogFile) {
							logPrinter.close();
						}
						return;
					}

					int fileID = 0;
					String infoString = null;
					// Example: source /in and file /in/sub/a.syx give /sub/a.syx, which joined to
					// destination /out gives /out/sub/a.syx.
					String relPath
							= srcFile.getPath().substring(
									srcDirectoryName.length(), srcFile.getPath().length());

					String destPathName = destDirectoryName + relPath;
					// Example: /out/sub/a.syx has its last period after the last separator and
					// becomes /out/sub/a.J01, while /out/v1.0/bank has it before and becomes
					// /out/v1.0/bank.J01.
					int lastPeriod = destPathName.lastIndexOf('.');
					// Replaces the text after the last period with .J01, or appends .J01 when the
					// file name has no period.
					destPathName = (lastPeriod > destPathName.lastIndexOf(File.separatorChar) ? destPathName.substring(0, lastPeriod) : destPathName) + ".J01";
					File destFile = new File(destPathName);

					// The first format check that matches wins; importFile repeats the same checks
					// in the same order to choose its loader.
					if (SyxFormat.isFormat(srcFile)) {
						infoString = " -- is a DX7 SYSEX File, converting to "
								+ destPathName;
						fileID = 1;
					} else if (DxBulkFormat.isFormat(srcFile)) {
						infoString = " -- is a DX7 Bulk File, converting to "
								+ destPathName;
						fileID = 1;
					} else if (Dx7SqFormat.isFormat(srcFile)) {
						infoString = " -- is a DX7 MIDI Quest Bulk File, converting to "
								+ destPathName;
						fileID = 1;
					} else if (Dx7SqlFormat.isFormat(srcFile)) {
						infoString = " -- is a DX7 MIDI Quest File, converting to "
								+ destPathName;
						fileID = 1;
					} else {
						infoString = " ** is not a DX7 File";
					}

					// Every file is echoed to the console, recognized or not; the log gets the
					// same two lines only when enabled.
					System.out.println(srcFile.getAbsoluteFile());
					System.out.println(infoString);

					if (createLogFile) {

						logPrinter.println(srcFile.getAbsoluteFile());
						logPrinter.println(infoString);
					}

					// indexOf searches the list on each pass; the listed paths are distinct, so it
					// returns the loop position.
					int num = fileList.indexOf(srcFile);

					// Example: the third of ten files shows "a.syx (3 of 10)" with 2 of 10
					// completed.
					progress.setProgress(srcFile.getName() + " (" + (num + 1) + " of " + fileCount + ")",
							num, fileCount);

					if (fileID == 1) {
						filesImported++;

						// importFile catches its own exceptions, so a bad file stops the run only
						// when it calls abort, which the check at the top of the next pass acts
						// on.
						importFile(srcFile, destFile, (NavProgress) progress, createLogFile, ignoreFileErrors);
					}
				}

				// Reached only when the loop finishes without a stop; the early return closes just
				// the printer.
				if (createLogFile) {
					logStream.close();
					logPrinter.close();
				}

			} catch (FileNotFoundException ex) {
				// Raised when the log file cannot be created, for instance when the destination
				// folder does not exist.
				ErrorLog.log("File Error", ex);
				progress.failed(ex.getMessage(), false);
				return;
			}

			Map resultMap = settings;

			// These locals shadow the fields and are re-read from the map only to build the
			// summary text.
			Boolean scanSubdirectories = (Boolean) resultMap.get("scanSubdirectories");
			Boolean ignoreFileErrors = (Boolean) resultMap.get("ignoreFileErrors");
			Boolean createLogFile = (Boolean) resultMap.get("createLogFile");

			// The summary echoes the chosen folders and options, then the counts of recognized
			// files and files that failed.
			progress.finished(Summary.create(new String[]{
						new String("Source Directory: " + resultMap.get("sourceDirectory")),
						new String("Destination Directory: " + resultMap.get("destinationDirectory")),
						new String(" "),
						new String("Scan Subdirectories: " + (scanSubdirectories ? "Yes" : "No")),
						new String("Ignore File Errors: " + (ignoreFileErrors ? "Yes" : "No")),
						new String("Create Log File: " + (createLogFile ? "Yes" : "No")),
						new String(" "),
						new String("Files Imported: " + filesImported + " out of " + fileCount),
						new String("File Errors: " + fileErrors),},
					resultMap));

		} catch (Exception ex) {
			// Any other exception, such as a missing setting, ends the whole run as failed.
			ErrorLog.log("File Error", ex);
			progress.failed(ex.getMessage(), false);
			abort();
		}
	}

	public void abort() {

		running = false;
	}

	/**
	 * Depth-first listing; entries that are not plain files are descended into only when recursive
	 * is true, so with false only the top folder's files are returned.
	 */
	private List<File> collectFiles(File directory, boolean recursive) {

		List<File> fileList = new ArrayList<File>();

		File files[] = directory.listFiles();

		// A folder that is missing or cannot be read adds no files.
		if (files == null) {
			return fileList;
		}

		// Entry order follows listFiles and is not sorted.
		for (File file : Arrays.asList(files)) {

			if (!file.isFile()) {
				if (recursive) {
					fileList.addAll(collectFiles(file, recursive));
				}
			} else {
				fileList.add(file);
			}
		}

		return fileList;
	}

	/**
	 * Builds the destination bank in memory, fills it from the loaded DX7 data, and writes it;
	 * every exception is handled here so the caller's loop continues.
	 */
	private void importFile(File srcFile, File destFile, NavProgress progress,
			boolean createLog, boolean ignoreErrors) {

		int voiceCount;
		boolean performance = false;

		FileFormat destFormat;
		boolean sy99Synth;

		// The current synth picks both the destination file format and the sy99Synth flag later
		// passed to each Voice constructor.
		if (SyIoUtil.currentSynth() == FileFormat.SY99_SYNTHESIZER) {
			destFormat = FileFormat.SY99_JNN;
			sy99Synth = true;
		} else {
			destFormat = FileFormat.SY77_JNN;
			sy99Synth = false;
		}

		SyPatchSource destSource = new SyPatchSource(destFile, destFormat,
				64, 0);

		// destVoices is the 64-slot group that the loop below fills and destSource.write saves.
		VoiceGroup destVoices = destSource.voices();

		try {
			DxSynth dx7Synth;

			// SysEx and bulk files both load through SyxFormat and only these two can set
			// performance; the MIDI Quest branches leave it false.
			if (SyxFormat.isFormat(srcFile)) {
				dx7Synth = new DxSynth(srcFile, FileFormat.SYX,
						true, true, true);

				SyxFormat syxSource = new SyxFormat();

				syxSource.load(srcFile, dx7Synth, ignoreErrors);

				performance = syxSource.isLoaded();

			} else if (DxBulkFormat.isFormat(srcFile)) {
				dx7Synth = new DxSynth(srcFile, FileFormat.SYX, true, true, true);

				SyxFormat syxSource = new SyxFormat();

				syxSource.load(srcFile, dx7Synth, ignoreErrors);

				performance = syxSource.isLoaded();

			} else if (Dx7SqFormat.isFormat(srcFile)) {
				dx7Synth = new DxSynth(srcFile, FileFormat.DX7_SQ, true, false, false);

				Dx7SqFormat sqSource = new Dx7SqFormat();

				sqSource.load(srcFile, dx7Synth);
			} else if (Dx7SqlFormat.isFormat(srcFile)) {
				dx7Synth = new DxSynth(srcFile, FileFormat.DX7_SQ, true, false, false);

				Dx7SqlFormat sqlSource = new Dx7SqlFormat();

				sqlSource.load(srcFile, dx7Synth);
			} else {
				// Not reached for files start has already recognized; it returns before anything
				// is written.
				return;
			}

			// Clamps to the bank size: 160 source voices with a 64-slot bank give voiceCount 64,
			// and the remaining 96 are handled below.
			if ((voiceCount = dx7Synth.voices().size()) > destVoices.size()) {
				voiceCount = destVoices.size();
			}

			String destPathName = PanningNames.stripExtension(destFile.getAbsolutePath());
			destFile = new File(destPathName + ".J01");

			for (int i = 0; i < voiceCount; i++) {

				DxVoice dx7Voice = dx7Synth.voices().get(i);

				// Source voice i goes to slot i of the destination bank.
				Voice destVoice = new Voice(destVoices, dx7Voice, i, sy99Synth);

				destVoices.set(destVoice, i);

				// applyDefaults is a global switch, and the same four adjustments are repeated for
				// performances and part files.
				if (SynthSettings.applyDefaults) {
					destVoice.getPitch().set(ControlDefaults.lowLimit());
					destVoice.getFilter().set(ControlDefaults.highLimit(), true);
					destVoice.getLayers().get(0).setMin((byte) 1);
					destVoice.getLayers().get(0).setMax((byte) 127);
				}
			}

			// Creates the relative subfolders under the destination before the first write.
			destFile.getParentFile().mkdirs();
			destSource.write();

			// The performance bank goes into a separate .J02 file beside the .J01 voice bank.
			if (performance) {

				convertPerformanceBank(destFile, destFormat, dx7Synth, sy99Synth, createLog);
			}

			// Voices that do not fit into the first bank go into further files of up to 64 voices each
			if (voiceCount < dx7Synth.voices().size()) {
				// Example: 160 voices leave 96 after the first 64, so part 2 gets 64 voices from
				// offset 64, part 3 gets 32 from offset 128, and voiceRemain then drops below zero
				// and ends the loop.
				int voiceRemain = dx7Synth.voices().size() - voiceCount;
				int offset = voiceCount;

				int part = 2;

				while (voiceRemain > 0) {
					if (voiceRemain > 64) {
						voiceCount = 64;
					} else {
						voiceCount = voiceRemain;
					}

					convertVoiceRange(destFile, destFormat, dx7Synth, sy99Synth,
							part, offset, voiceCount, createLog);

					offset += 64;
					voiceRemain -= 64;
					part++;
				}
			}

		} catch (Exception ex) {
			// A failure is logged, counted, shown on the label, and printed to console and log
			// only when logging is on.
			ErrorLog.log("File Error", ex);

			if (createLog) {
				System.out.println("  ** File Error: " + ex.getMessage());

				logPrinter.println("  ** File Error: " + ex.getMessage());
			}

			fileErrors++;

			// The label is a Swing component, so it is changed on the event thread; invokeLater
			// does not wait, unlike the SY importer.
			EventQueue.invokeLater(() -> {
				errorLabel.setBackground(Color.RED);
				errorLabel.setText(" File Errors: " + fileErrors);
			});

			// Without ignoreErrors, the wizard shows the failure and abort stops the run before
			// the next file.
			if (!ignoreErrors) {
				progress.failed(ex.getMessage() + " on file " + srcFile.getPath(), false);

				abort();
			}
		}

		// Runs after the block above whether or not it threw, so the bank is written again, or
		// written with whatever slots were filled before a failure.
		try {
			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}

			destSource.write();

		} catch (IOException ex) {
			ErrorLog.log("File Error", ex);
			if (createLog) {
				logPrinter.println("  ** Error Writing Destination File");
			}
		}
	}

	/**
	 * Writes the DX7 performances as a .J02 bank: cutting the last four characters of /out/a.J01
	 * and adding .J02 gives /out/a.J02.
	 */
	private void convertPerformanceBank(File destFile, FileFormat destFormat, DxSynth dx7Synth,
			boolean sy99Synth, boolean createLog) throws IOException {

		String destPathName = destFile.getAbsolutePath();
		int lastPeriod = destPathName.length() - 4;

		destPathName = destPathName.substring(0, lastPeriod);
		File newDestFile = new File(destPathName + ".J02");

		SyPatchSource destPerformanceSource = new SyPatchSource(newDestFile, destFormat,
				64, 0);

		if (createLog) {
			System.out.println(" -- Performance Bank found, converting to "
					+ newDestFile.getAbsolutePath());
			logPrinter.println(" -- Performance Bank found, converting to "
					+ newDestFile.getAbsolutePath());
		}

		// Performance i becomes slot i; each one combines its lower and upper DX7 voices looked up
		// by index.
		for (int i = 0; i < dx7Synth.performances().size(); i++) {
			DxVoice lVoice = null;
			DxVoice uVoice = null;
			boolean lVoiceBlank = false;
			boolean uVoiceBlank = false;

			PerformanceSlot dx7PerfBank = dx7Synth.performances().get(i);

			lVoice = dx7Synth.voices().get(dx7PerfBank.getLowerVoice());
			uVoice = dx7Synth.voices().get(dx7PerfBank.getUpperVoice());

			// A missing voice is replaced by a blank DxVoice so the Voice constructor still gets
			// two voices, and the flag marks that layer to be set to zero below.
			if (lVoice == null) {
				lVoice = new DxVoice(null, 0);
				lVoiceBlank = true;
			}

			if (uVoice == null) {
				uVoice = new DxVoice(null, 0);
				uVoiceBlank = true;
			}

			Voice destPerformance = new Voice(destPerformanceSource.voices(), dx7PerfBank,
					lVoice, uVoice, i, sy99Synth);

			destPerformanceSource.voices().set(destPerformance, i);

			if (SynthSettings.applyDefaults) {
				destPerformance.getPitch().set(ControlDefaults.lowLimit());
				destPerformance.getFilter().set(ControlDefaults.highLimit(), true);
				destPerformance.getLayers().get(0).setMin((byte) 1);
				destPerformance.getLayers().get(0).setMax((byte) 127);
			}

			if (lVoiceBlank) {
				destPerformance.getLayers().get(0).setValue((byte) 0);
			}

			if (uVoiceBlank) {
				// The upper layer may be absent, hence the null check before clearing it.
				if (destPerformance.getLayers().get(1) != null) {
					destPerformance.getLayers().get(1).setValue((byte) 0);
				}
			}
		}

		destPerformanceSource.write();
	}

	/**
	 * Writes voices startingVoice up to startingVoice + voiceCount - 1 into slots 0 onward of a
	 * part file named from destFile and the part number.
	 */
	private void convertVoiceRange(File destFile, FileFormat destFormat, DxSynth dx7Synth,
			boolean sy99Synth, int part, int startingVoice, int voiceCount,
			boolean createLog) throws IOException {

		String newVoiceBankFileName = PanningNames.stripExtension(destFile.getAbsolutePath())
				+ PanningNames.partSuffix(part);

		File newVoiceBankFile = new File(newVoiceBankFileName);

		SyPatchSource destVoiceSource = new SyPatchSource(newVoiceBankFile, destFormat,
				64, 0);

		VoiceGroup destVoices = destVoiceSource.voices();

		// This console line always prints; the log line below only when logging is on.
		System.out.println(newVoiceBankFileName + " Voice Offset " + startingVoice
				+ " Number of Voices " + voiceCount);

		if (createLog) {
			System.out.println(" -- Additional Voices converted in "
					+ newVoiceBankFile.getAbsolutePath());
			logPrinter.println(" -- Additional Voices converted in "
					+ newVoiceBankFile.getAbsolutePath());
		}

		for (int i = 0; i < voiceCount; i++) {
			DxVoice dx7Voice = dx7Synth.voices().get(startingVoice + i);

			Voice destVoice = new Voice(destVoices, dx7Voice, i, sy99Synth);

			destVoiceSource.voices().set(destVoice, i);

			if (SynthSettings.applyDefaults) {
				destVoice.getPitch().set(ControlDefaults.lowLimit());
				destVoice.getFilter().set(ControlDefaults.highLimit(), true);
				destVoice.getLayers().get(0).setMin((byte) 1);
				destVoice.getLayers().get(0).setMax((byte) 127);
			}
		}

		destVoiceSource.write();
	}
}
