package common;

import java.io.File;

/**
 * A raw DX7 bulk file: the 4096 bytes of 32 packed voices with no sysex framing.
 */
public class DxBulkFormat {
  public static boolean isFormat(File f) {
    return f.isFile() && f.length() == 4096;
  }
}
