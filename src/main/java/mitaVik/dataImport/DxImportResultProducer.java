/*
 * Supplies finish and cancel for the DX import wizard: finish returns a DxBatchImportResult that
 * runs the conversion, and cancel asks the user to confirm.
 */
package mitaVik.dataImport;

import java.awt.Component;
import java.util.Map;

import javax.swing.JOptionPane;

import org.netbeans.spi.wizard.WizardPage.WizardResultProducer;

final class DxImportResultProducer implements WizardResultProducer {

	private DxImportOptionsPage optionsPage;
	private Component parentComponent;

	public DxImportResultProducer(DxImportOptionsPage page, Component parent) {

		optionsPage = page;
		parentComponent = parent;
	}

	public Object finish(Map wizardData) {

		return new DxBatchImportResult(optionsPage, parentComponent);
	}

	public boolean cancel(Map wizardData) {

		int option = JOptionPane.showConfirmDialog(null, "Are you sure?");
		// Only Yes closes the wizard; No, Cancel or closing the dialog keeps it open.
		return option == JOptionPane.YES_OPTION;
	}
}
