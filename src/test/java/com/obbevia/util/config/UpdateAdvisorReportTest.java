package com.obbevia.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;
import com.obbevia.api.data.evidence.EvidenceType;
import com.obbevia.util.io.TestGraphs;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UpdateAdvisorReportTest {

  static final String JSON = "{\"reportId\": 9, \"updateAdvices\": [{"
      + "\"libraryName\": \"Lib A\", \"languageType\": \"JAVA\", \"updateToVersion\": \"1.1\","
      + "\"buildBreakingState\": \"MAYBE\", \"advisorNote\": \"ignored\","
      + "\"evidence\": {\"evidenceType\": \"COORDINATES\", \"bytecodeHash\": \"bc\","
      + "  \"coordinates\": {\"coordinateType\": \"MAVEN\", \"coordinate1\": \"com.example\","
      + "    \"coordinate2\": \"lib-a\", \"scope\": \"compile\", \"version\": \"1.0\"},"
      + "  \"evidencePaths\": [{\"filePath\": \"pom.xml\", \"lineNumber\": 10, \"dependencyPath\": []}]}}]}";

  @Test
  void readsTheAdviceFromJson() throws Exception {
    UpdateAdvisorReport report = new ObjectMapper().readValue(JSON, UpdateAdvisorReport.class);

    assertEquals(1, report.getUpdateAdvices().size());
    UpdateAdvice advice = report.getUpdateAdvices().get(0);
    assertEquals("Lib A", advice.getLibraryName());
    assertEquals("JAVA", advice.getLanguageType());
    assertEquals("1.1", advice.getUpdateToVersion());
    assertEquals(UpdateAdvice.BuildBreakingState.MAYBE, advice.getBuildBreakingState());
    assertEquals(new Evidence.Builder()
        .withEvidenceType(EvidenceType.COORDINATES)
        .withByteCodeHash("bc")
        .withCoordinates(TestGraphs.coordinates("lib-a"))
        .withEvidencePaths(Arrays.asList(new EvidencePath("pom.xml", 10)))
        .build(), advice.getEvidence());
  }

  @Test
  void aMissingPropertyIsRefused() {
    JsonMappingException e = assertThrows(JsonMappingException.class, () -> new ObjectMapper()
        .readValue("{\"updateAdvices\": [{\"libraryName\": \"Lib A\", \"languageType\": \"JAVA\"}]}",
            UpdateAdvisorReport.class));
    assertTrue(e.getMessage().contains("Not set: [evidence, updateToVersion, buildBreakingState]"));
  }
}
