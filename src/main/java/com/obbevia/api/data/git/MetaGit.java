package com.obbevia.api.data.git;

import com.google.common.base.MoreObjects;

import java.net.URI;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * The git metadata of a scanned project: where it sits in its work tree, its remote, HEAD, the ref
 * checked out and the commit history that was collected.
 */
@Immutable
public final class MetaGit {

  private final String refName;
  private final RefType refType;
  private final String head;
  private final String subPath;
  private final URI remote;
  private final URI localPath;
  private final List<GitCommit> commits;
  private final int commitHistory;

  public static class Builder {
    private String refName;
    private RefType refType;
    private String head;
    private String subPath;
    private URI remote;
    private URI localPath;
    private List<GitCommit> commits;
    private int commitHistory;

    public Builder withRefName(String refName) {
      this.refName = refName;
      return this;
    }

    public Builder withRefType(RefType refType) {
      this.refType = refType;
      return this;
    }

    public Builder withHead(String head) {
      this.head = head;
      return this;
    }

    public Builder withSubPath(String subPath) {
      this.subPath = subPath;
      return this;
    }

    public Builder withRemote(URI remote) {
      this.remote = remote;
      return this;
    }

    public Builder withLocalPath(URI localPath) {
      this.localPath = localPath;
      return this;
    }

    public Builder withCommits(List<GitCommit> commits) {
      this.commits = commits;
      return this;
    }

    /**
     * @param commitHistory the number of days of history asked for; 0 means all
     */
    public Builder withCommitHistory(int commitHistory) {
      this.commitHistory = commitHistory;
      return this;
    }

    public MetaGit build() {
      return new MetaGit(this);
    }
  }

  private MetaGit(Builder builder) {
    this.refName = builder.refName;
    this.refType = builder.refType;
    this.head = builder.head;
    this.subPath = builder.subPath;
    this.remote = builder.remote;
    this.localPath = builder.localPath;
    this.commits = builder.commits;
    this.commitHistory = builder.commitHistory;
  }

  public String getRefName() {
    return refName;
  }

  public RefType getRefType() {
    return refType;
  }

  public String getHead() {
    return head;
  }

  public String getSubPath() {
    return subPath;
  }

  public URI getRemote() {
    return remote;
  }

  public URI getLocalPath() {
    return localPath;
  }

  public List<GitCommit> getCommits() {
    return commits;
  }

  public int getCommitHistory() {
    return commitHistory;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("refName", refName)
        .add("refType", refType)
        .add("head", head)
        .add("subPath", subPath)
        .add("remote", remote)
        .add("localPath", localPath)
        .add("commits", commits == null ? 0 : commits.size())
        .add("commitHistory", commitHistory)
        .toString();
  }
}
