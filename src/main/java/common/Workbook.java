/*
 * Builds an Excel XML spreadsheet in memory. Sheets are added with addSheet and filled through
 * Sheet and Row, and save writes the styles and then each sheet in the order it was added.
 */
package common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A spreadsheet in the Microsoft Excel XML format (SpreadsheetML). Styles 22 and 23 are the
 * headings, 24 to 26 the data of one band and 27 to 29 those of the other.
 */
public class Workbook {
  /**
   * Each entry is a style id, its fill colour and its bold flag. Cells refer to these ids, so a
   * cell's style id has to be one of them.
   */
  private static final String STYLES[][] = {
    {"22", "#C0C0C0", "1"}, {"23", "#A0A0A0", "1"},
    {"24", "#FFFFFF", "0"}, {"25", "#F0F0F0", "0"}, {"26", "#FFFFFF", "0"},
    {"27", "#E0F0FF", "0"}, {"28", "#D0E8FF", "0"}, {"29", "#E0F0FF", "0"}};
  private final Vector sheets = new Vector();

  public Sheet addSheet(String name) {
    Sheet sheet = new Sheet(name);
    sheets.add(sheet);
    return sheet;
  }

  static String escape(String text) {
    // The ampersand is replaced first, so the entities added after it are not escaped again.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public void save(String path) throws IOException {
    // The writer encodes UTF-8 to match the encoding the XML declaration states.
    try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n");
      out.write("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n <Styles>\n");
      for (String style[] : STYLES)
        out.write("  <Style ss:ID=\"" + style[0] + "\"><Font ss:Bold=\"" + style[2] + "\"/><Interior ss:Color=\"" + style[1] + "\" ss:Pattern=\"Solid\"/></Style>\n");
      out.write(" </Styles>\n");
      for (Object sheet : sheets)
        ((Sheet) sheet).write(out);
      out.write("</Workbook>\n");
    }
  }
}
