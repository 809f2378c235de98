/*
 * Checks that AgentOutputFormatter colours text only when ANSI output is forced or a console is
 * attached, and checks its header helpers. The force.ansi property is read when a formatter is
 * created, so a new instance is made after the property is set.
 */
package com.obbevia.util.io.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.common.base.Strings;

import org.junit.jupiter.api.Test;

class AgentOutputFormatterTest {

  @Test
  void coloursOnlyWhenAConsoleIsAttachedOrAnsiIsForced() {
    // The test is skipped when a console is attached, since colouring would then be on without the
    // property.
    assumeTrue(System.console() == null);
    assertEquals("text", new AgentOutputFormatter().red("text"));
    System.setProperty("force.ansi", "true");
    try {
      AgentOutputFormatter formatter = new AgentOutputFormatter();
      assertEquals("\u001b[31;1mtext\u001b[0m", formatter.red("text"));
      assertEquals("\u001b[34;1mtext\u001b[0m", formatter.blue("text"));
    } finally {
      // The property is cleared in finally so later tests see the default.
      System.clearProperty("force.ansi");
    }
  }

  @Test
  void headerWidthIsTheLongestLineUpToAHundred() {
    AgentOutputFormatter formatter = new AgentOutputFormatter();
    // Both CRLF and LF end a line, so the longest line here is 5. Longer lines are capped at 100,
    // and a negative width gives an empty string.
    assertEquals(5, formatter.calculateLongestLine("abc\r\nabcde\nab"));
    assertEquals(0, formatter.calculateLongestLine(""));
    assertEquals(100, formatter.calculateLongestLine(Strings.repeat("x", 150)));
    assertEquals("=====", formatter.createLineHeadersWithChar('=', 5));
    assertEquals("", formatter.createLineHeadersWithChar('=', -1));
  }
}
