/*
 * Holds the results of one scan as a set of final fields assembled through the nested Builder.
 * Some builder setters derive summary numbers when they are called: withMatchResponse counts
 * vulnerable components, withEvidence counts evidence, distinct coordinates and digests, and
 * withMethodScanResult counts vulnerable methods. build passes the builder to the private
 * constructor, which copies each field and fills defaults for the collectors list and fail-on
 * level. Collections are stored by reference, not copied, so a caller that changes a passed list
 * after build changes the report too.
 */
package com.obbevia.util.io.renderers;

import com.google.common.base.Strings;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;
import com.obbevia.api.data.diff.DiffResponse;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.api.data.match.ScanFinishUploadResponse;
import com.obbevia.api.data.methods.InstanceVulnMethod;
import com.obbevia.util.config.Commons;
import com.obbevia.util.config.ScanConfig;
import com.srcclr.sdk.LibraryGraphContainer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class ScanReport {
  /**
   * Mutable and not reset by build, so one builder can produce several reports; each derived count
   * reflects the latest call to its setter.
   */
  public static class Builder {
    private ScanConfig scanConfig;
    private MatchResponse matchResponse;
    private Collection<Evidence> evidence;
    private LibraryGraphContainer graphs;
    private List<InstanceVulnMethod> vulnMethods;
    private String scanPath;
    private long duration;
    private long evidenceCount;
    private long uniqueCoordsCount;
    private long cryptographicDigestCount;
    private long bytecodeDigestCount;
    private int vulnerableComponents;
    /**
     * Boxed so it stays null when no method scan result was given, rather than reading as zero
     * methods.
     */
    private Integer vulnerableMethods;
    private boolean upload;
    private URI appBase;
    private Long lineCount;
    private List<String> collectorsList;
    private Commons.VulnLevels failOnLevel;
    private ScanFinishUploadResponse scanFinishUploadResponse;
    private boolean listUnmatched;
    private DiffResponse diffResponse;
    private boolean showDiff;

    /**
     * Counts components whose artifact list is non-empty; e.g. three components with 2, 0 and 1
     * artifacts give 2. The match response and its component and artifact lists must be non-null.
     */
    public Builder withMatchResponse(final MatchResponse matchResponse) {
      this.matchResponse = matchResponse;
      int vulnComp = 0;
      for (LibraryMatchWithArtifactsApiModel model : matchResponse.getComponents()) {
        if (!model.getArtifacts().isEmpty()) {
          ++vulnComp;
        }
      }
      this.vulnerableComponents = vulnComp;
      return this;
    }

    /**
     * evidenceCount is the raw size with duplicates included, while uniqueCoordsCount dedupes by
     * raw coordinate string and ignores evidence with null coordinates; e.g. coordinates A, A,
     * null give 3 and 1. Each digest count includes only entries whose hash is neither null nor
     * empty.
     */
    public Builder withEvidence(final Collection<Evidence> evidence) {
      this.evidence = evidence;
      this.evidenceCount = evidence.size();

      Set<String> coords = new HashSet<>();
      long cryptoCount = 0;
      long bytecodeCount = 0;

      for (Evidence e : evidence) {
        if (e.getCoordinates() != null) {
          coords.add(e.getCoordinates().toRawString());
        }
        if (!Strings.isNullOrEmpty(e.getSha2())) {
          ++cryptoCount;
        }
        if (!Strings.isNullOrEmpty(e.getBytecodeHash())) {
          ++bytecodeCount;
        }
      }

      this.uniqueCoordsCount = coords.size();
      this.cryptographicDigestCount = cryptoCount;
      this.bytecodeDigestCount = bytecodeCount;

      return this;
    }

    /**
     * A null list leaves the count as it was (null on a fresh builder), while the stored list
     * becomes null.
     */
    public Builder withMethodScanResult(final List<InstanceVulnMethod> vulnMethods) {
      this.vulnMethods = vulnMethods;
      if (vulnMethods != null) {
        this.vulnerableMethods = vulnMethods.size();
      }
      return this;
    }

    public Builder withScanPath(final String scanPath) {
      this.scanPath = scanPath;
      return this;
    }

    public Builder withDuration(final long duration) {
      this.duration = duration;
      return this;
    }

    public Builder withUpload(final boolean value) {
      this.upload = value;
      return this;
    }

    public Builder withAppBase(final URI base) {
      this.appBase = base;
      return this;
    }

    public Builder withLineCount(final Long lineCount) {
      this.lineCount = lineCount;
      return this;
    }

    public Builder withScanConfig(final ScanConfig scanConfig) {
      this.scanConfig = scanConfig;
      return this;
    }

    public Builder withGraphs(final LibraryGraphContainer graphs) {
      this.graphs = graphs;
      return this;
    }

    public Builder withCollectorsList(final List<String> collectorsList) {
      this.collectorsList = collectorsList;
      return this;
    }

    public Builder withFailOn(final Commons.VulnLevels failOn) {
      this.failOnLevel = failOn;
      return this;
    }

    public Builder withScanFinishUploadResponse(
            final ScanFinishUploadResponse scanFinishUploadResponse) {
      this.scanFinishUploadResponse = scanFinishUploadResponse;
      return this;
    }

    public Builder withListUnmatched(final boolean listUnmatched) {
      this.listUnmatched = listUnmatched;
      return this;
    }

    public Builder withDiffResponse(final DiffResponse diffResponse) {
      this.diffResponse = diffResponse;
      return this;
    }

    public Builder withShowDiff(final boolean showDiff) {
      this.showDiff = showDiff;
      return this;
    }

    /**
     * Can be called at any point: unset objects stay null, unset numbers stay 0 and unset flags
     * stay false, apart from the two defaults the constructor fills.
     */
    public ScanReport build() {
      return new ScanReport(this);
    }
  }

  private final String scanPath;
  private final long duration;
  private final long evidenceCount;
  private final long uniqueCoordsCount;
  private final long cryptographicDigestCount;
  private final long bytecodeDigestCount;
  private final int vulnerableComponents;
  private final Integer vulnerableMethods;
  private final Collection<Evidence> evidence;
  private final LibraryGraphContainer graphs;
  private final List<InstanceVulnMethod> vulnMethods;
  private final MatchResponse matchResponse;
  private final URI appBase;
  private final Long lineCount;
  private final boolean upload;
  private final ScanConfig scanConfig;
  private final List<String> collectorsList;

  private final Commons.VulnLevels failOnLevel;
  private final ScanFinishUploadResponse scanFinishUploadResponse;
  private final boolean listUnmatched;
  private final DiffResponse diffResponse;
  private final boolean showDiff;

  private ScanReport(final Builder builder) {
    this.scanPath = builder.scanPath;
    this.duration = builder.duration;
    this.evidenceCount = builder.evidenceCount;
    this.uniqueCoordsCount = builder.uniqueCoordsCount;
    this.cryptographicDigestCount = builder.cryptographicDigestCount;
    this.bytecodeDigestCount = builder.bytecodeDigestCount;
    this.vulnerableComponents = builder.vulnerableComponents;
    this.vulnerableMethods = builder.vulnerableMethods;
    this.evidence = builder.evidence;
    this.graphs = builder.graphs;
    this.vulnMethods = builder.vulnMethods;
    this.matchResponse = builder.matchResponse;
    this.upload = builder.upload;
    this.appBase = builder.appBase;
    this.lineCount = builder.lineCount;
    this.scanConfig = builder.scanConfig;
    // Guarantees getCollectorsList never returns null.
    this.collectorsList = builder.collectorsList != null ? builder.collectorsList : new ArrayList<String>();
    // A missing fail-on level becomes NEVER, so getFailOnLevel never returns null.
    this.failOnLevel = builder.failOnLevel == null ? Commons.VulnLevels.NEVER : builder.failOnLevel;
    this.scanFinishUploadResponse = builder.scanFinishUploadResponse;
    this.listUnmatched = builder.listUnmatched;
    this.showDiff = builder.showDiff;
    this.diffResponse = builder.diffResponse;
  }

  public String getScanPath() {
    return scanPath;
  }

  public long getDuration() {
    return duration;
  }

  public long getEvidenceCount() {
    return evidenceCount;
  }

  public long getUniqueCoordsCount() {
    return uniqueCoordsCount;
  }

  public long getCryptographicDigestCount() {
    return cryptographicDigestCount;
  }

  public long getBytecodeDigestCount() {
    return bytecodeDigestCount;
  }

  /**
   * Zero when no match response was set.
   */
  public int getVulnerableComponents() {
    return vulnerableComponents;
  }

  /**
   * Null unless withMethodScanResult received a non-null list.
   */
  public Integer getVulnerableMethods() {
    return vulnerableMethods;
  }

  /**
   * Null if withEvidence was never called; otherwise the same collection the builder received.
   */
  public Collection<Evidence> getEvidence() {
    return evidence;
  }

  public List<InstanceVulnMethod> getVulnMethods() {
    return vulnMethods;
  }

  public MatchResponse getMatchResponse() {
    return matchResponse;
  }

  public boolean isUploaded() {
    return upload;
  }

  public URI getAppBase() {
    return appBase;
  }

  /**
   * Null unless withLineCount supplied a value.
   */
  public Long getLineCount() {
    return lineCount;
  }

  public ScanConfig getScanConfig() {
    return scanConfig;
  }

  public LibraryGraphContainer getGraphs() {
    return graphs;
  }

  public List<String> getCollectorsList() {
    return collectorsList;
  }

  public Commons.VulnLevels getFailOnLevel() {
    return failOnLevel;
  }

  @Nullable
  public ScanFinishUploadResponse getScanFinishUploadResponse() {
    return scanFinishUploadResponse;
  }

  public boolean shouldListUnmatched() {
    return listUnmatched;
  }

  /**
   * The showDiff flag is stored separately and does not depend on this response being present.
   */
  @Nullable
  public DiffResponse getDiffResponse() {
    return diffResponse;
  }

  public boolean shouldShowDiff() {
    return showDiff;
  }
}
