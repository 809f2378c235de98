package com.obbevia.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class RepoUtilsTest {

  @Test
  void parsesPathAndNameOfEachUrlForm() {
    assertEquals(Pair.of("org", "repo"), RepoUtils.parseRepoUrl("https://git.example.com/org/repo.git"));
    assertEquals(Pair.of("org/sub", "repo"), RepoUtils.parseRepoUrl("https://git.example.com:8443/org/sub/repo"));
    assertEquals(Pair.of("org", "repo"), RepoUtils.parseRepoUrl("git@git.example.com:org/repo.git"));
    assertEquals(Pair.of("srv/git", "repo"), RepoUtils.parseRepoUrl("file:///srv/git/repo.git"));
    assertEquals(Pair.of("srv", "repo"), RepoUtils.parseRepoUrl("/srv/repo.git"));
    assertEquals(Pair.of("org", "repo"), RepoUtils.parseRepoUrl("git.example.com/org/repo"));
    assertEquals(Pair.of(null, "repo.git.bak"), RepoUtils.parseRepoUrl("git.example.com/repo.git.bak"));
    assertEquals(Pair.of(null, null), RepoUtils.parseRepoUrl(""));
  }

  @Test
  void refusesUrlsWithoutAPath() {
    assertThrows(IllegalArgumentException.class, () -> RepoUtils.parseRepoUrl("repo"));
    assertThrows(IllegalArgumentException.class, () -> RepoUtils.parseRepoUrl("git.example.com/"));
  }

  @Test
  void scrubsUserInfoFromUris() {
    assertEquals("https://git.example.com/org/repo.git",
        RepoUtils.scrubURI("https://user:secret@git.example.com/org/repo.git"));
    assertEquals("https://git.example.com/org/repo.git#main",
        RepoUtils.scrubURI(URI.create("https://token@git.example.com/org/repo.git#main")));
    assertEquals("https://git.example.com/org/repo.git",
        RepoUtils.scrubURI("https://git.example.com/org/repo.git"));
    assertEquals("not a uri", RepoUtils.scrubURI("not a uri"));
    assertNull(RepoUtils.scrubURI((String) null));
  }
}
