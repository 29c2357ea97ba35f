/*
 * Stand-in for the Swing wizard library, which the registry does not serve: written from this
 * project's callers, with only the members they use.
 */
package org.netbeans.api.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.netbeans.api.wizard.displayer.NavProgress;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPage.WizardResultProducer;

/**
 * Shows a one-page wizard: Finish collects the page's settings and hands them to the producer; a
 * deferred result then runs on a background thread while its progress shows, and Close ends the
 * wizard. Cancel asks the producer.
 */
public final class WizardDisplayer {
  public static void showWizard(Component owner, WizardPage page, WizardResultProducer producer) {
    JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(owner), page.getTitle());
    dialog.setModal(true);
    JButton finish = new JButton("Finish");
    JButton cancel = new JButton("Cancel");
    JPanel buttons = new JPanel();
    buttons.add(finish);
    buttons.add(cancel);
    dialog.add(page, BorderLayout.CENTER);
    dialog.add(buttons, BorderLayout.SOUTH);
    Map settings = new HashMap();
    cancel.addActionListener(e -> {
      if (producer.cancel(settings))
        dialog.dispose();
    });
    finish.addActionListener(e -> {
      // Named components are read only here, once at Finish; the wizard library's pages instead
      // record their values into the settings as the user edits them.
      collect(page, settings);
      Object result = producer.finish(settings);
      if (!(result instanceof DeferredWizardResult)) {
        dialog.dispose();
        return;
      }
      DeferredWizardResult deferred = (DeferredWizardResult) result;
      NavProgress progress = new NavProgress();
      dialog.remove(page);
      dialog.add(progress, BorderLayout.CENTER);
      finish.setText("Close");
      finish.setEnabled(false);
      for (java.awt.event.ActionListener l : finish.getActionListeners())
        finish.removeActionListener(l);
      finish.addActionListener(c -> dialog.dispose());
      for (java.awt.event.ActionListener l : cancel.getActionListeners())
        cancel.removeActionListener(l);
      cancel.setText("Stop");
      cancel.setEnabled(deferred.canAbort());
      cancel.addActionListener(c -> deferred.abort());
      dialog.revalidate();
      new Thread(() -> {
        deferred.start(settings, progress);
        SwingUtilities.invokeLater(() -> {
          finish.setEnabled(true);
          cancel.setEnabled(false);
        });
      }).start();
    });
    dialog.pack();
    dialog.setSize(Math.max(dialog.getWidth(), 500), Math.max(dialog.getHeight(), 350));
    dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
  }

  private static void collect(Container container, Map settings) {
    for (Component c : container.getComponents()) {
      if (c.getName() != null) {
        if (c instanceof AbstractButton)
          settings.put(c.getName(), ((AbstractButton) c).isSelected());
        else if (c instanceof JComboBox)
          settings.put(c.getName(), ((JComboBox) c).getSelectedItem());
        else if (c instanceof JList)
          settings.put(c.getName(), ((JList) c).getSelectedValue());
        else if (c instanceof JTextComponent)
          settings.put(c.getName(), ((JTextComponent) c).getText());
      }
      if (c instanceof Container)
        collect((Container) c, settings);
    }
  }
}
