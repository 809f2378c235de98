package com.obbevia.api.data.match;

import com.obbevia.api.data.LinkedResource;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;

import java.util.List;
import java.util.Map;

/**
 * The API's answer to a scan's evidence, with its links ("html", "upgrade").
 */
public final class MatchResponse extends LinkedResource {

  private final List<LibraryMatchWithArtifactsApiModel> components;

  public MatchResponse(
      List<LibraryMatchWithArtifactsApiModel> components,
      Map<String, String> links) {
    super(links);
    this.components = components;
  }

  public List<LibraryMatchWithArtifactsApiModel> getComponents() {
    return components;
  }
}
