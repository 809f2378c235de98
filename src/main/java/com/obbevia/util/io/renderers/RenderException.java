/*
 * Unchecked exception carrying a message and cause; constructible only within this package.
 */
package com.obbevia.util.io.renderers;

@SuppressWarnings("serial")
public class RenderException extends RuntimeException {
  RenderException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
