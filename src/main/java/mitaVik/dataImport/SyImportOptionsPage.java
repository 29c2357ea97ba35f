package mitaVik.dataImport;

import mitaVik.MitaVik;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.WizardPage;

/**
 * The options of the SY library import: the folder to import and what to do with entries the
 * library holds already.
 */
public class SyImportOptionsPage extends WizardPage {
  static final String ACTIONS[] = {"Skip", "Replace", "Rename"};

  SyImportOptionsPage() {
    super("Import SY Files into the Library");
    setLayout(new GridLayout(0, 2, 4, 4));
    add(new JLabel("Source folder:"));
    add(named(new JTextField(System.getProperty("user.home"), 30), "sourceDirectory"));
    add(named(new JCheckBox("Scan subfolders", true), "scanSubdirectories"));
    add(named(new JCheckBox("Write a log file"), "createLogFile"));
    add(named(new JCheckBox("Go on after file errors", true), "ignoreFileErrors"));
    add(named(new JCheckBox("Ask for the author of each entry"), "promptForAuthor"));
    add(new JLabel("An entry the library holds already:"));
    add(named(new JComboBox<>(ACTIONS), "duplicateAction"));
    add(new JLabel("An entry with a name the library holds already:"));
    add(named(new JComboBox<>(ACTIONS), "duplicateNameAction"));
  }

  static <T extends java.awt.Component> T named(T component, String name) {
    component.setName(name);
    return component;
  }

  /**
   * The action number of a choice of the duplicate lists: 0 skip, 1 replace, 2 rename.
   */
  public static int getImportOptionFromString(String action) {
    return java.util.Arrays.asList(ACTIONS).indexOf(action);
  }

  /**
   * Shows the import wizard of the program.
   */
  public static void open(MitaVik app) {
    SyImportOptionsPage page = new SyImportOptionsPage();
    WizardDisplayer.showWizard(app, page, new SyImportResultProducer(page, app));
  }
}
