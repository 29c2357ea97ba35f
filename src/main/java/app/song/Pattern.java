package app.song;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One of a song's 99 patterns: a 2-byte header kept in the song's slot table and its data.
 */
public class Pattern extends SongData {
  private int header1 = 0x1c;
  private int header2 = 1;

  public Pattern(PatternCollection parent, int index) {
    super(parent, index);
    name = "Pattern " + (index + 1);
  }

  public final void writeHeader(OutputStream out) throws IOException {
    out.write(header1);
    out.write(header2);
  }

  public final void readHeader(InputStream in) throws IOException {
    header1 = in.read() & 0xff;
    header2 = in.read() & 0xff;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && header1 == ((Pattern) obj).header1 && header2 == ((Pattern) obj).header2;
  }
}
