package com.obbevia.api.data.match;

import com.obbevia.api.data.LinkedResource;

import java.util.Map;

/**
 * The API's answer to an uploaded scan: the policy issues text and the links.
 */
public final class ScanFinishUploadResponse extends LinkedResource {

  private final String issues;

  public ScanFinishUploadResponse(String issues, Map<String, String> links) {
    super(links);
    this.issues = issues;
  }

  public String getIssues() {
    return issues;
  }
}
