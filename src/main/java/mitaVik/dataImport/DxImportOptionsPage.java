/*
 * Builds the first page of the DX7 conversion wizard and opens the wizard with it. Each input gets
 * a fixed name through SyImportOptionsPage.named, the same helper the SY import page uses.
 */
package mitaVik.dataImport;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.WizardPage;

/**
 * The options of the DX7 to SY conversion: the folder of DX7 files and the folder for the SY
 * banks.
 */
public class DxImportOptionsPage extends WizardPage {
  DxImportOptionsPage() {
    super("Convert DX7 Files to SY Banks");
    // Two columns and any number of rows: each label sits left of its field, then the three
    // checkboxes fill two cells of one row and one of the next.
    setLayout(new GridLayout(0, 2, 4, 4));
    add(new JLabel("DX7 folder:"));
    // Both folders start at the user's home directory, in 30-column fields.
    add(SyImportOptionsPage.named(new JTextField(System.getProperty("user.home"), 30), "sourceDirectory"));
    add(new JLabel("SY folder:"));
    add(SyImportOptionsPage.named(new JTextField(System.getProperty("user.home"), 30), "destinationDirectory"));
    add(SyImportOptionsPage.named(new JCheckBox("Scan subfolders", true), "scanSubdirectories"));
    add(SyImportOptionsPage.named(new JCheckBox("Write a log file"), "createLogFile"));
    // Scanning subfolders and going on after errors start checked; the log file starts off.
    add(SyImportOptionsPage.named(new JCheckBox("Go on after file errors", true), "ignoreFileErrors"));
  }

  /**
   * Shows the conversion wizard.
   */
  public static void open(Component parent) {
    DxImportOptionsPage page = new DxImportOptionsPage();
    // The same page object goes to the displayer and to the result producer.
    WizardDisplayer.showWizard(parent, page, new DxImportResultProducer(page, parent));
  }
}
