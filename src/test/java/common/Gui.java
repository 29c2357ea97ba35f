package common;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * Drives the programs' windows from the tests.
 */
public final class Gui {
  public static <T> T onEdt(Callable<T> task) throws Exception {
    if (EventQueue.isDispatchThread())
      return task.call();
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Exception> failure = new AtomicReference<>();
    EventQueue.invokeAndWait(() -> {
      try {
        result.set(task.call());
      } catch (Exception e) {
        failure.set(e);
      }
    });
    if (failure.get() != null)
      throw failure.get();
    return result.get();
  }

  /**
   * Lets the event thread finish what is queued.
   */
  public static void idle() throws Exception {
    Thread.sleep(100);
    EventQueue.invokeAndWait(() -> { });
  }

  public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
    Component children[] = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
    for (Component c : children) {
      if (type.isInstance(c) && test.test(type.cast(c)))
        return type.cast(c);
      if (c instanceof Container) {
        T found = find((Container) c, type, test);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Chooses a menu item by its label, after its menu has been opened as a user would; the click
   * runs later, so a dialog it opens does not block.
   */
  public static void menu(JFrame app, String label) throws Exception {
    JMenuItem item = onEdt(() -> {
      for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++) {
        JMenu menu = app.getJMenuBar().getMenu(i);
        JMenuItem found = find(menu, JMenuItem.class, m -> label.equals(m.getName()));
        if (found != null) {
          menu.setSelected(true);
          menu.setSelected(false);
          return found;
        }
      }
      return null;
    });
    if (item == null)
      throw new AssertionError("no menu item " + label);
    EventQueue.invokeLater(item::doClick);
    idle();
  }

  /**
   * Waits up to ten seconds for a showing dialog.
   */
  public static JDialog dialog(Predicate<JDialog> test) throws Exception {
    for (int i = 0; i < 100; i++) {
      JDialog found = onEdt(() -> {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing() && test.test((JDialog) w))
            return (JDialog) w;
        return null;
      });
      if (found != null)
        return found;
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog");
  }

  public static JDialog dialog() throws Exception {
    return dialog(d -> true);
  }

  /**
   * The text of the message dialog showing now, which is closed.
   */
  public static String message() throws Exception {
    JDialog d = dialog(w -> find(w, JOptionPane.class, p -> true) != null);
    return onEdt(() -> {
      JOptionPane pane = find(d, JOptionPane.class, p -> true);
      d.dispose();
      return String.valueOf(pane.getMessage());
    });
  }

  /**
   * The child at index of parent, a child of the root, as the document's tree shows it once parent
   * is expanded.
   */
  public static Object shown(DocumentFrame document, Object parent, int index) throws Exception {
    return onEdt(() -> {
      TreePath path = new TreePath(new Object[] {document.getSynth(), parent});
      document.getTree().expandPath(path);
      return document.getTree().getPathForRow(document.getTree().getRowForPath(path) + 1 + index).getLastPathComponent();
    });
  }

  public static void press(Container window, String text) throws Exception {
    AbstractButton button = onEdt(() -> find(window, AbstractButton.class, b -> text.equals(b.getText())));
    if (button == null)
      throw new AssertionError("no button " + text);
    EventQueue.invokeLater(button::doClick);
    idle();
  }

  /**
   * Picks the file in the file dialog showing now.
   */
  public static void choose(File file) throws Exception {
    JDialog d = dialog(w -> find(w, JFileChooser.class, c -> true) != null);
    EventQueue.invokeLater(() -> {
      JFileChooser chooser = find(d, JFileChooser.class, c -> true);
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    idle();
  }
}
