package library;

import common.ErrorLog;
import common.synth.SynthObject;
import common.synth.SynthSettings;
import common.synth.library.SynthLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The library of both programs: a folder at SynthSettings.libraryPath holding one file per entry.
 * New entries are written by flush.
 */
public class LibraryFileTools extends SynthLibrary {
  private transient File folder;
  private final transient Map<SynthObject, File> files = new IdentityHashMap<>();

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
   * Removes every entry equal to an earlier one, with its file, and returns how many went.
   */
  public synchronized int removeDuplicates() {
    int removed = 0;
    for (int i = size() - 1; i > 0; i--)
      for (int j = 0; j < i; j++)
        if (get(i).equals(get(j))) {
          File f = files.remove(get(i));
          if (f != null)
            f.delete();
          children.remove(i);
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
  }

  @Override
  public String getDeviceState() {
    return (folder == null ? "" : folder.getPath() + ": ") + super.getDeviceState();
  }
}
