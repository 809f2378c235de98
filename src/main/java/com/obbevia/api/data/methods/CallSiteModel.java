package com.obbevia.api.data.methods;

/**
 * A call in the project's code: the calling method and its line.
 */
public final class CallSiteModel {

  private final MethodModel caller;
  private final int lineNumber;

  public CallSiteModel(MethodModel caller, int lineNumber) {
    this.caller = caller;
    this.lineNumber = lineNumber;
  }

  public MethodModel getCaller() {
    return caller;
  }

  public int getLineNumber() {
    return lineNumber;
  }
}
