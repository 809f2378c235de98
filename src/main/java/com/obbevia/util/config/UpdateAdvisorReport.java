/*
 * Describes a report as a list of UpdateAdvice entries, read from JSON through the nested Builder,
 * whose inherited addAllUpdateAdvices collects the "updateAdvices" array.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UpdateAdvisorReport.Builder.class)
public interface UpdateAdvisorReport {

  /**
   * Returns the value of the "updateAdvices" attribute.
   */
  List<UpdateAdvice> getUpdateAdvices();

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Builder extends UpdateAdvisorReport_Builder { }
}
