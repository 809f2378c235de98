package com.obbevia.api.data;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * An API answer that carries links: a map from each link's rel to its URL.
 */
public abstract class LinkedResource {

  private final ImmutableMap<String, String> links;

  protected LinkedResource(Map<String, String> links) {
    this.links = ImmutableMap.copyOf(links);
  }

  /**
   * Returns the URL of the link with the given rel, or null when there is none.
   */
  @Nullable
  public String getLink(String rel) {
    return links.get(rel);
  }
}
