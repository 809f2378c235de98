package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.evidence.Evidence;

/**
 * Event that represents SrcClr advice on how to fix a vulnerability.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UpdateAdvice.Builder.class)
public interface UpdateAdvice {

  /**
   * @return Name of library (component).
   */
  String getLibraryName();

  /**
   * @return Language type of library.
   */
  String getLanguageType();

  /**
   * @return Path from library to dependency.
   */
  Evidence getEvidence();

  /**
   * @return Library version in which the vulnerability is fixed.
   */
  String getUpdateToVersion();

  /**
   * @return Indicates if update will break the build.
   */
  BuildBreakingState getBuildBreakingState();

  /**
   * getText gives the display label, which differs in case from name().
   */
  enum BuildBreakingState {

    NO("No"),
    MAYBE("Maybe"),
    YES("Yes");

    private final String text;

    /**
     * @param text Friendly name for display.
     */
    BuildBreakingState(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }

  }

  /**
   * Jackson deserializes through this Builder, as the interface annotation names it; unknown JSON
   * properties are ignored, which Jackson reads from the builder's own annotation.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  class Builder extends UpdateAdvice_Builder {}
}
