package common;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * A row of a Sheet: typed cells ("String" or "Number") with their style ids.
 */
public class Row {
  private final Vector cells = new Vector();

  public void addCell(String type, String value, int styleId) {
    cells.add("<Cell ss:StyleID=\"" + styleId + "\"><Data ss:Type=\"" + type + "\">" + Workbook.escape(value) + "</Data></Cell>");
  }

  public void clear() {
    cells.clear();
  }

  void write(Writer out, int index) throws IOException {
    out.write("   <Row ss:Index=\"" + index + "\">");
    for (Object cell : cells)
      out.write((String) cell);
    out.write("</Row>\n");
  }
}
