/*
 * Imports SY patch files from a source folder into the application's library during a wizard's
 * deferred step. start reads the options, may open a log file inside the source folder, collects
 * the files, and passes each file whose type SyPatchSource.detectType recognizes to importSyFile.
 * importSyFile skips files the library already holds, loads the rest, adds samples, waves,
 * masters, microtunings, voices, pans, songs and multis to the library in that order, then saves
 * any changed setting and flushes. Swing updates go through runOnEventThread, which waits until
 * the event thread has run them. abort clears running, which is checked before each file.
 */
package mitaVik.dataImport;

import common.FileFormat;
import common.ErrorLog;

import library.LibraryFileTools;

import app.samples.Sample;
import synth.wave.Wave;
import synth.master.Master;
import synth.microtuning.Microtuning;
import model.voice.Voice;
import model.pan.Pan;
import model.multi.Multi;
import app.song.Song;

import common.synth.settings.SynthSetting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.netbeans.api.wizard.displayer.NavProgress;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Summary;

import mitaVik.MitaVik;
import mitaVik.SyPatchSource;

/**
 * Created by SyImportResultProducer.finish; start expects to run off the event dispatch thread, as
 * its assert checks.
 */
final class SyBatchImportResult extends DeferredWizardResult {

	private Boolean scanSubdirectories;
	private Boolean createLogFile;
	private Boolean ignoreFileErrors;
	/**
	 * Passed unchanged to every library.addEntry call.
	 */
	private boolean promptForAuthor;
	private FileOutputStream logStream;
	private PrintStream logPrinter;
	/**
	 * Volatile because abort can be called from another thread; start reads it once per file.
	 */
	private volatile boolean running = true;
	/**
	 * Supplies the library and is passed to patchSource.load and every addEntry call.
	 */
	private MitaVik factory;
	private int filesImported = 0;
	private int fileCount = 0;
	/**
	 * Counts files whose load returned false; exceptions thrown later in importSyFile are only
	 * logged and not counted.
	 */
	private int fileErrors = 0;

	private JLabel errorLabel = new JLabel();

	/*
	 * Progress Monitor
	 */
	JLabel importStatusLabel = new JLabel();
	/**
	 * Both progress components are added to the wizard's progress panel in start.
	 */
	JProgressBar progressBar = new JProgressBar();

	public SyBatchImportResult(SyImportOptionsPage optionsPage, MitaVik sySynthFactory) {

		super(true);
		this.factory = sySynthFactory;
	}

	private void updateProgress(String progressName, int completed, int total) {

		// Waits until the ProgressUpdate has run on the event thread before the import continues.
		runOnEventThread(new ProgressUpdate(this, progressName, completed, total));
	}

	public void reportFileErrors(int totalFiles, int totalErrors) {

		// Runs a FileErrorReport for the given counts on the event thread and waits for it.
		runOnEventThread(new FileErrorReport(this, totalErrors, totalFiles));
	}

	public void start(Map settings, ResultProgressHandle progress) {

		errorLabel.setOpaque(true);
		errorLabel.setBackground(Color.GREEN);
		errorLabel.setText(" File Errors: 0");

		((NavProgress) progress).addComponent(Box.createRigidArea(new Dimension(0, 5)));
		((NavProgress) progress).addComponent(importStatusLabel);
		((NavProgress) progress).addComponent(progressBar);
		((NavProgress) progress).addComponent(Box.createRigidArea(new Dimension(0, 5)));
		((NavProgress) progress).addComponent(errorLabel);

		assert !EventQueue.isDispatchThread();

		try {
			try {
				List<File> fileList;
				String directoryName = (String) settings.get("sourceDirectory");
				scanSubdirectories = (Boolean) settings.get("scanSubdirectories");
				createLogFile = (Boolean) settings.get("createLogFile");
				ignoreFileErrors = (Boolean) settings.get("ignoreFileErrors");

				promptForAuthor = (Boolean) settings.get("promptForAuthor");

				// Both duplicate options are turned from wizard strings into ints once and passed
				// unchanged to every addEntry call.
				int duplicateAction
						= SyImportOptionsPage.getImportOptionFromString(
								(String) settings.get("duplicateAction"));

				int duplicateNameAction
						= SyImportOptionsPage.getImportOptionFromString(
								(String) settings.get("duplicateNameAction"));

				// The log is created before collectFiles runs, so with logging on it sits in the
				// source folder and is listed and checked by detectType like any other file.
				if (createLogFile) {
					logStream = new FileOutputStream(
							directoryName + File.separator + "Log File" + ".txt");
					logPrinter = new PrintStream(logStream);
				}

				File directory = new File(directoryName);

				fileList = collectFiles(directory, scanSubdirectories);

				fileCount = fileList.size();

				for (File file : fileList) {

					FileFormat fileType;

					String infoString;

					if (!running) {
						if (createLogFile) {
							logPrinter.close();
						}
						return;
					}

					// detectType returns EMPTY for unrecognized files; any other type counts as
					// imported and is passed on.
					if ((fileType = SyPatchSource.detectType(file)) != FileFormat.EMPTY) {
						infoString = " -- is an SY " + FileFormat.describe(fileType);
					} else {
						infoString = " ** is not an SY File";
					}

					System.out.println(file.getAbsoluteFile());
					System.out.println(infoString);

					if (createLogFile) {

						logPrinter.println(file.getAbsoluteFile());
						logPrinter.println(infoString);
					}

					int num = fileList.indexOf(file);

					progress.setProgress(file.getName() + " (" + (num + 1) + " of " + fileCount + ")",
							num, fileCount);

					if (fileType != FileFormat.EMPTY) {

						filesImported++;

						// importSyFile handles its own exceptions and never calls abort, so a bad
						// file does not end the run.
						importSyFile(factory, file, fileType, createLogFile, ignoreFileErrors, promptForAuthor,
								duplicateAction, duplicateNameAction);
					}
				}

				if (createLogFile) {
					logStream.close();
					logPrinter.close();
				}

			} catch (FileNotFoundException ex) {
				ErrorLog.log("File Error", ex);
				progress.failed(ex.getMessage(), false);
				return;
			}

			// The summary re-reads the options from the map; its lines cover the source folder,
			// options and counts.
			Map resultMap = settings;

			Boolean scanSubdirectories = (Boolean) resultMap.get("scanSubdirectories");
			Boolean ignoreFileErrors = (Boolean) resultMap.get("ignoreFileErrors");
			Boolean createLogFile = (Boolean) resultMap.get("createLogFile");

			progress.finished(Summary.create(new String[]{
						new String("Source Directory: " + resultMap.get("sourceDirectory")),
						null,
						new String(" "),
						new String("Scan Subdirectories: " + (scanSubdirectories ? "Yes" : "No")),
						new String("Ignore File Errors: " + (ignoreFileErrors ? "Yes" : "No")),
						null,
						new String("Create Log File: " + (createLogFile ? "Yes" : "No")),
						new String(" "),
						new String("Files Imported: " + filesImported + " out of " + fileCount),
						new String("File Errors: " + fileErrors),
						null,},
					resultMap));

		} catch (Exception ex) {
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
	 * is true.
	 */
	private List<File> collectFiles(File directory, boolean recursive) {

		List<File> fileList = new ArrayList<File>();

		File files[] = directory.listFiles();

		// A folder that is missing or cannot be read adds no files.
		if (files == null) {
			return fileList;
		}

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

	private void importSyFile(MitaVik sySynthFactory, File file, FileFormat fileType,
			boolean createLog, boolean ignoreErrors, boolean promptForAuthor,
			int duplicateAction, int duplicateNameAction) {

		SyPatchSource patchSource = new SyPatchSource(file, fileType,
				64, 99);

		LibraryFileTools library;
		library = sySynthFactory.getLibrary();

		// Files the library already holds are skipped without an error, though start has already
		// counted them as imported.
		if (library.isImported(patchSource)) {

			System.out.println("  -- File already imported");
			if (createLog) {
				logPrinter.println("  -- File already imported");
			}
			return;
		}

		try {

			int bankIndex;
			int sampleIndex;
			int wavetableIndex;
			int effectIndex;
			int controlIndex;
			int voiceIndex;
			int envelopeIndex;
			int songIndex;
			int totalImports;
			String progressName;
			boolean fileLoaded = false;

			// A failed load is counted and shown, but the import still goes on with whatever the
			// source holds.
			fileLoaded = patchSource.load(sySynthFactory, true, ignoreErrors);

			if (!fileLoaded) {
				if (createLog) {
					System.out.println("  ** File Error");

					logPrinter.println("  ** File Error");
				}

				fileErrors++;

				// runOnEventThread waits, so the label shows the new count before the import moves
				// on.
				runOnEventThread(() -> {
					errorLabel.setBackground(Color.RED);
					errorLabel.setText(" File Errors: " + fileErrors);
				});
			}

			// totalImports adds up every present group, and each progress call reports the sum of
			// the earlier groups' indexes: with 3 samples, 2 waves and 10 voices the total is 15
			// and the first voice reports 5.
			totalImports = 0;

			sampleIndex = 0;
			wavetableIndex = 0;
			effectIndex = 0;
			controlIndex = 0;
			voiceIndex = 0;
			envelopeIndex = 0;
			songIndex = 0;
			bankIndex = 0;

			if (patchSource.hasSamples()) {
				totalImports += patchSource.samples().size();
			}

			if (patchSource.hasWaves()) {
				totalImports += patchSource.waves().size();
			}

			if (patchSource.hasMasters()) {
				totalImports += patchSource.masters().size();
			}

			if (patchSource.hasMicrotunings()) {
				totalImports += patchSource.microtunings().size();
			}

			if (patchSource.hasVoices()) {
				totalImports += patchSource.voices().size();
			}

			if (patchSource.hasPans()) {
				totalImports += patchSource.pans().size();
			}

			if (patchSource.hasMultis()) {
				totalImports += patchSource.multis().size();
			}

			if (patchSource.hasSequencers()) {
				totalImports += patchSource.sequencers().size();
			}

			if (patchSource.hasSamples()) {

				while (sampleIndex < patchSource.samples().size()) {

					Sample sample = patchSource.samples().get(sampleIndex);

					progressName = sample.getName();

					updateProgress(progressName, sampleIndex, totalImports);

					library.addEntry(sySynthFactory, sample, promptForAuthor, duplicateAction,
							duplicateNameAction);

					sampleIndex++;
				}
			}

			if (patchSource.hasWaves()) {

				while (wavetableIndex < patchSource.waves().size()) {

					Wave wavetable = patchSource.waves().get(wavetableIndex);

					progressName = wavetable.getName();

					updateProgress(progressName, sampleIndex + wavetableIndex, totalImports);

					library.addEntry(sySynthFactory, wavetable, promptForAuthor, duplicateAction,
							duplicateNameAction);

					wavetableIndex++;
				}
			}

			if (patchSource.hasMasters()) {

				while (effectIndex < patchSource.masters().size()) {

					Master effect = patchSource.masters().get(effectIndex);

					progressName = effect.getName();

					updateProgress(progressName, sampleIndex + wavetableIndex + effectIndex, totalImports);

					library.addEntry(sySynthFactory, effect, promptForAuthor, duplicateAction,
							duplicateNameAction);

					effectIndex++;
				}
			}

			if (patchSource.hasMicrotunings()) {

				while (controlIndex < patchSource.microtunings().size()) {

					Microtuning control = patchSource.microtunings().get(controlIndex);

					progressName = control.getName();

					updateProgress(progressName,
							sampleIndex + wavetableIndex + effectIndex + controlIndex, totalImports);

					library.addEntry(sySynthFactory, control, promptForAuthor, duplicateAction,
							duplicateNameAction);

					controlIndex++;
				}
			}

			if (patchSource.hasVoices()) {

				while (voiceIndex < patchSource.voices().size()) {

					Voice voice = patchSource.voices().get(voiceIndex);

					progressName = voice.getName();

					updateProgress(progressName, sampleIndex + wavetableIndex
							+ effectIndex + controlIndex + voiceIndex, totalImports);

					library.addEntry(sySynthFactory, voice, promptForAuthor, duplicateAction,
							duplicateNameAction);
					voiceIndex++;
				}

			}

			if (patchSource.hasPans()) {

				while (envelopeIndex < patchSource.pans().size()) {

					Pan envelope = patchSource.pans().get(envelopeIndex);

					progressName = envelope.getName();

					updateProgress(progressName, sampleIndex + wavetableIndex
							+ effectIndex + controlIndex + voiceIndex + envelopeIndex, totalImports);

					library.addEntry(sySynthFactory, envelope, promptForAuthor, duplicateAction,
							duplicateNameAction);

					envelopeIndex++;
				}
			}

			// Songs are added before multis though they were counted in the other order; the total
			// is the same either way.
			if (patchSource.hasSequencers()) {

				while (songIndex < patchSource.sequencers().size()) {

					Song song = patchSource.sequencers().get(songIndex);

					progressName = song.getName();

					updateProgress(progressName, sampleIndex + wavetableIndex
							+ effectIndex + controlIndex + voiceIndex + envelopeIndex + songIndex, totalImports);

					library.addEntry(sySynthFactory, song, promptForAuthor, duplicateAction,
							duplicateNameAction);

					songIndex++;
				}
			}

			if (patchSource.hasMultis()) {

				while (bankIndex < patchSource.multis().size()) {

					Multi patchBank = patchSource.multis().get(bankIndex);

					progressName = patchBank.getName();

					updateProgress(progressName, sampleIndex + wavetableIndex
							+ effectIndex + controlIndex + voiceIndex + envelopeIndex + songIndex + bankIndex,
							totalImports);

					library.addEntry(sySynthFactory, patchBank, promptForAuthor, duplicateAction,
							duplicateNameAction);

					bankIndex++;
				}
			}

			SynthSetting setting;

			// The setting is saved only when the library finds one for this source and it needs
			// saving.
			if ((setting = library.findSetting(patchSource)) != null) {
				if (setting.needsSave()) {
					library.saveSetting(setting);
				}
			}

			// Flushed once after all entries of the file are added.
			library.flush();

		} catch (Exception ex) {
			// Any exception after the duplicate check is logged only; it neither counts as a file
			// error nor fails the wizard.
			ErrorLog.log("File Error", ex);

			return;
		}
	}

	private static void runOnEventThread(Runnable r) {

		// invokeAndWait throws when called on the event thread, so such calls run directly.
		if (EventQueue.isDispatchThread()) {
			r.run();
		} else {
			try {
				EventQueue.invokeAndWait(r);
			} catch (InvocationTargetException ex) {
				ErrorLog.log("File Error", ex);
			} catch (InterruptedException ex) {
				ErrorLog.log("File Error", ex);
			}
		}
	}
}
