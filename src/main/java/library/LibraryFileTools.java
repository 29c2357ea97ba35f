package library;

import common.ErrorLog;
import common.synth.SynthObject;
import common.synth.SynthSettings;
import common.synth.library.SynthLibrary;
import common.synth.settings.SynthSetting;
import mitaVik.SyPatchSource;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * The library of both programs: a folder at SynthSettings.libraryPath holding one file per entry,
 * "imported.properties" with the source files imported (path = size:date) and
 * "authors.properties" with the authors of entries. New entries and records are written by flush.
 */
public class LibraryFileTools extends SynthLibrary {
  public static final int SKIP = 0;
  public static final int REPLACE = 1;
  public static final int RENAME = 2;
  private transient File folder;
  private final transient Map<SynthObject, File> files = new IdentityHashMap<>();
  private final transient Map<SynthObject, String> authors = new IdentityHashMap<>();
  private final transient Properties imported = new Properties();

  /**
   * Makes the library folder if it is missing.
   */
  public void createLibrary() {
    folder = new File(SynthSettings.libraryPath);
    folder.mkdirs();
  }

  /**
   * True when the folder can be used.
   */
  public boolean connect() {
    return folder != null && folder.isDirectory() && folder.canWrite();
  }

  /**
   * Reads every entry of the folder, in the order they were added.
   */
  public synchronized void readLibrary() {
    children.clear();
    files.clear();
    imported.clear();
    try (FileInputStream in = new FileInputStream(new File(folder, "imported.properties"))) {
      imported.load(in);
    } catch (IOException e) {
      // nothing imported yet
    }
    File entries[] = folder.listFiles((dir, name) -> name.endsWith(".entry"));
    Arrays.sort(entries);
    for (File f : entries) {
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
        SynthObject entry = (SynthObject) in.readObject();
        add(entry);
        files.put(entry, f);
      } catch (IOException | ClassNotFoundException e) {
        ErrorLog.log("Library entry not read: " + f, e);
      }
    }
  }

  /**
   * Adds a copy of the object as a new entry.
   */
  public synchronized void addEntry(SynthObject entry) {
    add((SynthObject) entry.clone());
  }

  /**
   * Adds a copy of the object, asking for its author when promptForAuthor is set. An entry equal to
   * one the library holds, or else one whose name it holds, is skipped, replaces that entry or is
   * added under a new name, as the actions say.
   */
  public synchronized void addEntry(Component parent, SynthObject entry, boolean promptForAuthor, int duplicateAction, int duplicateNameAction) {
    SynthObject copy = (SynthObject) entry.clone();
    SynthObject same = null;
    int action = SKIP;
    for (int i = 0; i < size() && same == null; i++) {
      SynthObject held = get(i);
      if (held.equals(copy)) {
        same = held;
        action = duplicateAction;
      } else if (held.getClass() == copy.getClass() && held.getName().trim().equals(copy.getName().trim())) {
        same = held;
        action = duplicateNameAction;
      }
    }
    if (same != null && action == SKIP)
      return;
    if (same != null && action == REPLACE)
      remove(same);
    if (same != null && action == RENAME)
      copy.setName(freeName(copy));
    if (promptForAuthor) {
      String author = JOptionPane.showInputDialog(parent, "Author of " + copy.getName().trim() + ":");
      if (author != null)
        authors.put(copy, author);
    }
    add(copy);
  }

  private String freeName(SynthObject entry) {
    String base = entry.getName().trim();
    for (int n = 2; ; n++) {
      String suffix = " " + n;
      String name = base.substring(0, Math.min(base.length(), Math.max(1, entry.getName().length() - suffix.length()))) + suffix;
      boolean used = false;
      for (int i = 0; i < size(); i++)
        used |= get(i).getName().trim().equals(name);
      if (!used)
        return name;
    }
  }

  private void remove(SynthObject entry) {
    File f = files.remove(entry);
    if (f != null)
      f.delete();
    authors.remove(entry);
    children.remove(entry.getNumber());
    for (int i = 0; i < size(); i++)
      get(i).setNumber(i);
  }

  private static String stamp(File f) {
    return f.length() + ":" + f.lastModified();
  }

  /**
   * True when the source's file was imported as it is now.
   */
  public synchronized boolean isImported(SyPatchSource source) {
    return stamp(source.getFile()).equals(imported.getProperty(source.getFile().getAbsolutePath()));
  }

  /**
   * The import record of the source's file; it needs saving when the file is new or changed.
   */
  public synchronized SynthSetting findSetting(SyPatchSource source) {
    String path = source.getFile().getAbsolutePath();
    String stamp = stamp(source.getFile());
    return new SynthSetting(path, stamp, !stamp.equals(imported.getProperty(path)));
  }

  public synchronized void saveSetting(SynthSetting setting) {
    imported.setProperty(setting.getPath(), setting.getStamp());
    setting.saved();
  }

  /**
   * Removes every entry equal to an earlier one, with its file, and returns how many went.
   */
  public synchronized int removeDuplicates() {
    int removed = 0;
    for (int i = size() - 1; i > 0; i--)
      for (int j = 0; j < i; j++)
        if (get(i).equals(get(j))) {
          remove(get(i));
          removed++;
          break;
        }
    return removed;
  }

  @Override
  public synchronized void flush() {
    int next = 0;
    for (File f : files.values())
      next = Math.max(next, Integer.parseInt(f.getName().substring(0, 5)) + 1);
    for (int i = 0; i < size(); i++) {
      if (files.containsKey(get(i)))
        continue;
      File f = new File(folder, String.format("%05d.entry", next++));
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
        out.writeObject(get(i));
        files.put(get(i), f);
      } catch (IOException e) {
        ErrorLog.report("Library entry not saved", e);
      }
    }
    Properties names = new Properties();
    for (SynthObject entry : authors.keySet())
      names.setProperty(files.get(entry).getName(), authors.get(entry));
    authors.clear();
    try (FileOutputStream out = new FileOutputStream(new File(folder, "imported.properties")); FileOutputStream authorsOut = new FileOutputStream(new File(folder, "authors.properties"), true)) {
      imported.store(out, "Source files imported");
      names.store(authorsOut, null);
    } catch (IOException e) {
      ErrorLog.report("Library not saved", e);
    }
  }

  @Override
  public String getDeviceState() {
    return (folder == null ? "" : folder.getPath() + ": ") + super.getDeviceState();
  }
}
