package com.obbevia.api.data.methods;

import java.util.Iterator;
import java.util.List;

/**
 * A vulnerable method with the call chains that reach it.
 */
public final class MethodCallData implements Iterable<CallChainModel> {

  private final MethodModel method;
  private final List<CallChainModel> callChains;

  public MethodCallData(MethodModel method, List<CallChainModel> callChains) {
    this.method = method;
    this.callChains = callChains;
  }

  public MethodModel getMethod() {
    return method;
  }

  @Override
  public Iterator<CallChainModel> iterator() {
    return callChains.iterator();
  }
}
