package com.obbevia.api.data.git;

/**
 * The author or committer of a commit; a field left out by the scan's permissions is empty.
 */
public final class GitUser {

  private final String name;
  private final String email;

  public GitUser(String name, String email) {
    this.name = name;
    this.email = email;
  }

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }
}
