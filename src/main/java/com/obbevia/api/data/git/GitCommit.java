/*
 * Holds a commit's author, committer, date and hash as given. The mutable Date is kept by
 * reference, so changing it afterwards, or through getDate, changes the commit too.
 */
package com.obbevia.api.data.git;

import java.util.Date;

/**
 * One commit of a project's history.
 */
public final class GitCommit {

  private final GitUser author;
  private final GitUser committer;
  private final Date date;
  private final String hash;

  public GitCommit(GitUser author, GitUser committer, Date date, String hash) {
    this.author = author;
    this.committer = committer;
    this.date = date;
    this.hash = hash;
  }

  public GitUser getAuthor() {
    return author;
  }

  public GitUser getCommitter() {
    return committer;
  }

  public Date getDate() {
    return date;
  }

  public String getHash() {
    return hash;
  }
}
