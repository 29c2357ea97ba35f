/*
 * Supplies finish and cancel for the SY import wizard: finish hands the options page and
 * application object to a new SyBatchImportResult, and cancel closes only when the user answers
 * Yes.
 */
package mitaVik.dataImport;

import java.util.Map;

import javax.swing.JOptionPane;

import org.netbeans.spi.wizard.WizardPage.WizardResultProducer;

import mitaVik.MitaVik;

final class SyImportResultProducer implements WizardResultProducer {

	private MitaVik factory;
	private SyImportOptionsPage optionsPage;

	public SyImportResultProducer(SyImportOptionsPage page, MitaVik sySynthFactory) {

		optionsPage = page;
		factory = sySynthFactory;
	}

	public Object finish(Map wizardData) {

		return new SyBatchImportResult(optionsPage, factory);
	}

	public boolean cancel(Map wizardData) {

		int option = JOptionPane.showConfirmDialog(null, "Are you sure?");
		return option == JOptionPane.YES_OPTION;
	}
}
