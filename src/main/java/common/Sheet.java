/*
 * Collects a worksheet's column widths and rows by index and writes them as SpreadsheetML.
 */
package common;

import java.io.IOException;
import java.io.Writer;
import java.util.TreeMap;

/**
 * A worksheet of a Workbook; columns and rows count from 1.
 */
public class Sheet {
  private final String name;
  private final TreeMap<Integer, Integer> widths = new TreeMap<>();
  /**
   * Tree maps write columns and rows in ascending index, whatever order they were set in, and
   * ss:Index lets unused indexes be left out.
   */
  private final TreeMap<Integer, Row> rows = new TreeMap<>();

  Sheet(String name) {
    this.name = name;
  }

  public void setColumnWidth(int column, int width) {
    widths.put(column, width);
  }

  public Row row(int index) {
    // The same index always returns the same Row, so cells added over several calls go into one
    // row.
    return rows.computeIfAbsent(index, i -> new Row());
  }

  void write(Writer out) throws IOException {
    out.write(" <Worksheet ss:Name=\"" + Workbook.escape(name) + "\">\n  <Table>\n");
    for (Integer column : widths.keySet())
      out.write("   <Column ss:Index=\"" + column + "\" ss:Width=\"" + widths.get(column) + "\"/>\n");
    for (Integer index : rows.keySet())
      rows.get(index).write(out, index);
    out.write("  </Table>\n </Worksheet>\n");
  }
}
