/*
 * Carries the result of comparing the scan of one branch with that of a base branch. The DiffQuery
 * names the two branches, and six pairs of lists give what changed. Libraries, vulnerabilities and
 * licences are listed as added or removed, while licence, vulnerability and out-of-date issues are
 * listed as fixed or introduced. The constructor stores every list as passed and the getters
 * return the same objects, so a caller that changes a list changes the response.
 */
package com.obbevia.api.data.diff;

import java.util.List;

/**
 * The differences between the scan of one branch and that of a base branch.
 */
public final class DiffResponse {

  /**
   * Names the two branches the lists below were computed from.
   */
  private final DiffQuery diffQuery;
  private final List<LibraryResourceModel> librariesAdded;
  private final List<LibraryResourceModel> librariesRemoved;
  private final List<VulnResourceModel> vulnerabilitiesAdded;
  private final List<VulnResourceModel> vulnerabilitiesRemoved;
  private final List<LicenseResourceModel> licensesAdded;
  private final List<LicenseResourceModel> licensesRemoved;
  /**
   * In the issue pairs, fixed comes before introduced, which is the reverse of the
   * added-then-removed order of the lists above.
   */
  private final List<LicenseIssueResourceModel> licenseIssuesFixed;
  private final List<LicenseIssueResourceModel> licenseIssuesIntroduced;
  private final List<VulnIssueResourceModel> vulnIssuesFixed;
  private final List<VulnIssueResourceModel> vulnIssuesIntroduced;
  private final List<OutOfDateIssueResourceModel> outOfDateIssuesFixed;
  private final List<OutOfDateIssueResourceModel> outOfDateIssuesIntroduced;

  /**
   * Parameters follow the field order. Twelve of the thirteen are lists that pair up by type, so
   * swapping added with removed, or fixed with introduced, compiles without error; callers must
   * keep the order.
   */
  public DiffResponse(
      DiffQuery diffQuery,
      List<LibraryResourceModel> librariesAdded,
      List<LibraryResourceModel> librariesRemoved,
      List<VulnResourceModel> vulnerabilitiesAdded,
      List<VulnResourceModel> vulnerabilitiesRemoved,
      List<LicenseResourceModel> licensesAdded,
      List<LicenseResourceModel> licensesRemoved,
      List<LicenseIssueResourceModel> licenseIssuesFixed,
      List<LicenseIssueResourceModel> licenseIssuesIntroduced,
      List<VulnIssueResourceModel> vulnIssuesFixed,
      List<VulnIssueResourceModel> vulnIssuesIntroduced,
      List<OutOfDateIssueResourceModel> outOfDateIssuesFixed,
      List<OutOfDateIssueResourceModel> outOfDateIssuesIntroduced) {
    this.diffQuery = diffQuery;
    this.librariesAdded = librariesAdded;
    this.librariesRemoved = librariesRemoved;
    this.vulnerabilitiesAdded = vulnerabilitiesAdded;
    this.vulnerabilitiesRemoved = vulnerabilitiesRemoved;
    this.licensesAdded = licensesAdded;
    this.licensesRemoved = licensesRemoved;
    this.licenseIssuesFixed = licenseIssuesFixed;
    this.licenseIssuesIntroduced = licenseIssuesIntroduced;
    this.vulnIssuesFixed = vulnIssuesFixed;
    this.vulnIssuesIntroduced = vulnIssuesIntroduced;
    this.outOfDateIssuesFixed = outOfDateIssuesFixed;
    this.outOfDateIssuesIntroduced = outOfDateIssuesIntroduced;
  }

  public DiffQuery getDiffQuery() {
    return diffQuery;
  }

  public List<LibraryResourceModel> getLibrariesAdded() {
    return librariesAdded;
  }

  public List<LibraryResourceModel> getLibrariesRemoved() {
    return librariesRemoved;
  }

  public List<VulnResourceModel> getVulnerabilitiesAdded() {
    return vulnerabilitiesAdded;
  }

  public List<VulnResourceModel> getVulnerabilitiesRemoved() {
    return vulnerabilitiesRemoved;
  }

  public List<LicenseResourceModel> getLicensesAdded() {
    return licensesAdded;
  }

  public List<LicenseResourceModel> getLicensesRemoved() {
    return licensesRemoved;
  }

  public List<LicenseIssueResourceModel> getLicenseIssuesFixed() {
    return licenseIssuesFixed;
  }

  public List<LicenseIssueResourceModel> getLicenseIssuesIntroduced() {
    return licenseIssuesIntroduced;
  }

  public List<VulnIssueResourceModel> getVulnIssuesFixed() {
    return vulnIssuesFixed;
  }

  public List<VulnIssueResourceModel> getVulnIssuesIntroduced() {
    return vulnIssuesIntroduced;
  }

  public List<OutOfDateIssueResourceModel> getOutOfDateIssuesFixed() {
    return outOfDateIssuesFixed;
  }

  public List<OutOfDateIssueResourceModel> getOutOfDateIssuesIntroduced() {
    return outOfDateIssuesIntroduced;
  }

  /**
   * The two branches that were compared.
   */
  public static final class DiffQuery {

    private final String baseBranch;
    private final String currentBranch;

    /**
     * The base branch comes first; neither name is checked for null.
     */
    public DiffQuery(String baseBranch, String currentBranch) {
      this.baseBranch = baseBranch;
      this.currentBranch = currentBranch;
    }

    public String getBaseBranch() {
      return baseBranch;
    }

    public String getCurrentBranch() {
      return currentBranch;
    }
  }
}
