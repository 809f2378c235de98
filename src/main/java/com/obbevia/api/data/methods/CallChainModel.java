package com.obbevia.api.data.methods;

import java.util.Iterator;
import java.util.List;

/**
 * A chain of calls from the project's code to a vulnerable method.
 */
public final class CallChainModel implements Iterable<CallSiteModel> {

  private final List<CallSiteModel> callSites;

  public CallChainModel(List<CallSiteModel> callSites) {
    this.callSites = callSites;
  }

  @Override
  public Iterator<CallSiteModel> iterator() {
    return callSites.iterator();
  }
}
