package com.obbevia.util.io.renderers;

import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * Wraps text in ANSI color codes only when output can show them, and builds fixed-width header
 * lines.
 */
public class AgentOutputFormatter {
  private static final char ESC = 0x1b;

  private static final String RESET = ESC + "[0m";
  private static final String RED = ESC + "[31;1m";
  private static final String BLUE = ESC + "[34;1m";

  private static final int MAX_PAD_COUNT = 100; // Maximum length of a header line

  /**
   * Color is on when a console is attached, or when the force.ansi system property is "true".
   */
  private Boolean withColor = null != System.console() || Boolean.getBoolean("force.ansi");

  /**
   * Return the given text wrapped with color modifiers if color support is enabled.
   */
  public String red(String text) {
    if (withColor) {
      return String.format("%s%s%s", RED, text, RESET);
    }
    return text;
  }

  public String blue(String text) {
    if (withColor) {
      return String.format("%s%s%s", BLUE, text, RESET);
    }
    return text;
  }

  /**
   * Figure out how long the longest line of a given text is
   * @param text A potentially multiline string
   * @return Length of the longest line
   */
  public int calculateLongestLine(String text) {
    int longestLine = 0;
    // Splits on LF or CRLF. Empty text yields one empty line, so the result is 0.
    final String[] lines = text.split("\\r?\\n");
    for (String line: lines) {
      longestLine = Math.max(longestLine, line.length());
    }
    // Caps the width so headers stay readable: a 150-character line gives 100.
    longestLine = Math.min(MAX_PAD_COUNT, longestLine);
    return longestLine;
  }

  /**
   * Generates a string of repeated characters that can be used as a header
   * or footer
   *
   * @param padChar Character to use for padding
   * @param count number of times to pad
   * @return a string with the configured padding
   */
  public String createLineHeadersWithChar(
          final @Nonnull char padChar,
          final int count) {

    // A count of zero or less yields an empty string.
    return Strings.padEnd("", count, padChar);
  }
}
