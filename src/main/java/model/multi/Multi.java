package model.multi;

import model.dump.DumpObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multi: 32 bytes of settings, then the SY99 additional data (16 bytes) and the TG77 extended
 * data (16 bytes), each with its own message.
 */
public class Multi extends DumpObject {
  private boolean extended;

  public Multi(MultiGroup parent, int index) {
    super(parent, "INIT MULTI", 32, 32);
    this.index = index;
  }

  /**
   * Reads the bulk data; clearExtras drops the additional and extended data, which follow in
   * their own messages.
   */
  public final void readBulk(InputStream in, boolean clearExtras) throws IOException {
    read(in);
    if (clearExtras) {
      setAdditionalData(false);
      extended = false;
    }
  }

  public final void readSetup(InputStream in) throws IOException {
    read(in, 32, 16);
    setAdditionalData(true);
  }

  public final void writeSetup(OutputStream out) throws IOException {
    write(out, 32, 16);
  }

  public final void readParameter(InputStream in) throws IOException {
    read(in, 48, 16);
    extended = true;
  }

  public final void writeParameter(OutputStream out) throws IOException {
    write(out, 48, 16);
  }

  public final boolean hasExtendedData() {
    return extended;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && extended == ((Multi) obj).extended;
  }
}
