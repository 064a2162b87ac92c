package beldetia.marvin.plugin.gui;

import beldetia.util.StringUtil;

import java.util.StringTokenizer;

class ParameterItemUtil {

  /**
   * Converts a String to MultiLine html String using the default preferred length for a line of tool tip text.
   */
  static String convertToMultiLineHtmlString(String str) {
    return convertToMultiLineHtmlString(str, ParameterItem.TOOLTIP_LINE_LENGTH);
  }

  /**
   * Converts a String to MultiLine html String, taking into account the preferred maximum length for a line
   */
  private static String convertToMultiLineHtmlString(String str, int lineLength) {
    if (str == null) {
      return null;
    }
    // Text already wrapped in html is returned as is, with no line splitting.
    if (str.trim().startsWith("<html>") && str.trim().endsWith("</html>")) {
      return str;
    }
    // Each newline-separated line ends with a br; lines longer than lineLength are also broken at
    // spaces, so with 80, a 100 character line becomes two lines.
    StringTokenizer st = new StringTokenizer(str, "\n");
    StringBuilder sb = new StringBuilder();
    String line;
    while (st.hasMoreTokens()) {
      line = st.nextToken();
      if (line.length() > lineLength) {
        line = StringUtil.convertToMultiLine(line, " ", "<br>", lineLength) + "<br>";
      } else {
        line = line + "<br>";
      }
      sb.append(line);
    }
    return "<html>" + sb.toString() + "</html>";
  }

  /**
   * Removes the "<html>" and "</html>" tags from a String (if present), so that the required lineLength
   * is not accounted when converting a String to multiline html string
   */
  static String removeHtmlTags(String str) {
    if (str == null) {
      return str;
    }
    if (str.trim().startsWith("<html>")) {
      // Removes only the first opening tag and cuts at the last closing tag, so nested tags inside
      // are kept.
      str = str.replaceFirst("<html>", "");
    }
    if (str.trim().endsWith("</html>")) {
      str = str.substring(0, str.lastIndexOf("</html>"));
    }
    return str;
  }

  static String getChoiceHelpAsHtmlList(String listHeader, Choice c[]) {
    StringBuilder sb = new StringBuilder();
    if (listHeader != null) {
      sb.append(StringUtil.convertToMultiLine(removeHtmlTags(listHeader), " ", "<br>", ParameterItem.TOOLTIP_LINE_LENGTH) + "<br>");
    }
    // The list is added only if at least one choice has a tooltip; choices missing text or tooltip
    // are skipped.
    if (c != null && hasToolTip(c)) {
      sb.append("<ul>");
      for (Choice choice : c) {
        if (choice.getText() != null && choice.getToolTipText() != null) {
          sb.append("<li>" +
              StringUtil.convertToMultiLine(
                  removeHtmlTags(choice.getText()) + ": " + removeHtmlTags(choice.getToolTipText()),
                  " ",
                  "<br>",
                  ParameterItem.TOOLTIP_LINE_LENGTH) + "</li>");
        }
      }
      sb.append("</ul>");
    }
    // Returns null when there was neither a header nor a list, so no empty html tooltip is set.
    return sb.length() == 0 ? null : "<html>" + sb.toString() + "</html>";
  }

  private static boolean hasToolTip(Choice c[]) {
    for (Choice choice : c) {
      if (choice.hasToolTip()) {
        return true;
      }
    }
    return false;
  }
}
