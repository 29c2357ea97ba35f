/*
 * Keeps the public static fields of SynthSettings in a properties file named after the program in
 * the application directory. load must run first: it fixes the file that save writes, and save
 * does nothing until then.
 */
package common;

import common.synth.SynthSettings;
import util.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Loads the public fields of SynthSettings from a plain preferences file per program and saves
 * them back.
 */
public class PreferencesManager {
  private static File file;

  public static void load(String appName) {
    // The path is kept even when the file does not exist yet, so the first save creates it.
    file = new File(AppConfig.getDirectory(), appName + ".properties");
    if (!file.exists())
      return;
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(file)) {
      p.load(in);
      for (Field f : SynthSettings.class.getFields()) {
        String v = p.getProperty(f.getName());
        // Final fields are skipped, and a key missing from the file leaves the field's default in
        // place.
        if (v == null || Modifier.isFinal(f.getModifiers()))
          continue;
        // Only int and boolean are parsed; every other field gets the text as it stands. A bad
        // number ends the loop, and the fields read before it keep their new values.
        if (f.getType() == int.class)
          f.setInt(null, Integer.parseInt(v));
        else if (f.getType() == boolean.class)
          f.setBoolean(null, Boolean.parseBoolean(v));
        else
          f.set(null, v);
      }
    } catch (IOException | ReflectiveOperationException | NumberFormatException e) {
      ErrorLog.log("Preferences not loaded", e);
    }
  }

  public static void save() {
    if (file == null)
      return;
    Properties p = new Properties();
    try (FileOutputStream out = new FileOutputStream(file)) {
      for (Field f : SynthSettings.class.getFields())
        p.setProperty(f.getName(), String.valueOf(f.get(null)));
      p.store(out, "Librarian preferences");
    } catch (IOException | ReflectiveOperationException e) {
      ErrorLog.report("Preferences not saved", e);
    }
  }
}
