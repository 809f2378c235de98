package com.obbevia.util.config;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Utility methods for parsing and extracting information out of repository URLs.
 */
public final class RepoUtils {

  private RepoUtils() {
  }

  private static final Pattern LOCAL_PATH_PATTERN =
      Pattern.compile("(?:file:/{0,2})?/(?<paths>.*)");

  private static final Pattern PROTOCOL_PATTERN =
      Pattern.compile("(?:.+)/{2}.+?/(?<paths>.+)");
  /**
   * scp-like form; the greedy prefix takes the last colon, so "git@host:org/repo.git" yields
   * "org/repo.git".
   */
  private static final Pattern DOMAIN_ONLY_PATTERN =
      Pattern.compile("(?:.+):/?(?<paths>.+)");

  /**
   * Drops the first segment: "host/org/repo" yields "org/repo", and "host/" yields "", which is
   * rejected below.
   */
  private static final Pattern UNQUALIFIED_PATTERN =
      Pattern.compile("^(?:.+?)/(?<paths>.*)");

  private static final List<Pattern> PATH_PATTERNS =
      ImmutableList.of(LOCAL_PATH_PATTERN, PROTOCOL_PATTERN, DOMAIN_ONLY_PATTERN, UNQUALIFIED_PATTERN);


  /**
   * Given a repository url return a Pair&lt;path, name&gt; where path is the elements before the
   * last one joined with '/' (or null if there are none), and name is the last element with any
   * trailing '.git' removed.
   *
   * @param repoUrl The repository url to extract application information from.
   * @return a Pair&lt;path, name&gt;, or a pair of nulls for a null or empty url
   *
   * @throws IllegalArgumentException if no pattern matches or the matched path is empty.
   */
  @Nonnull
  public static Pair<String, String> parseRepoUrl(@Nullable String repoUrl) {
    if (Strings.isNullOrEmpty(repoUrl)) {
      return Pair.of(null, null);
    }

    String strippedUrl = null;

    for (Pattern p : PATH_PATTERNS) {
      Matcher m = p.matcher(repoUrl);
      if (m.matches()) {
        strippedUrl = m.group("paths");
        break;
      }
    }

    if (Strings.isNullOrEmpty(strippedUrl)) {
      throw new IllegalArgumentException("Could not match on URL pattern " + repoUrl);
    }

    // split drops trailing empty strings but keeps leading ones. "org/sub/repo.git" gives path
    // "org/sub" and name "repo".
    List<String> elements = Lists.newArrayList(strippedUrl.split("/"));

    // Only a final ".git" is removed; "repo.git.bak" stays as it is.
    String name = elements.remove(elements.size() - 1)
                          .replaceAll("\\.git$", "");
    // A single element, such as "repo", gives a null path.
    String path = elements.isEmpty() ? null : Joiner.on("/").join(elements);
    return Pair.of(path, name);
  }


  /**
   * Given a URI, remove the UserInfo portion. This is used to remove passwords and
   * tokens that may be embedded into a git URI so they don't get displayed or instrumented
   * when identifying a repo URL.
   * If a null URI is sent it, the result is null.
   * If a URI with no UserInfo portion of the authority is sent in, then that URI is returned as a
   * string.
   * If a URI with a UserInfo portion is sent in, the returned value is rebuilt from its scheme,
   * host, port, path, query and fragment only, as a string.
   * This method does not throw an exception.
   */
  @Nullable
  public static String scrubURI(@Nullable URI uri) {
    if (uri == null) {
      return null;
    }

    try {
      String userInfo = uri.getUserInfo();
      if (userInfo == null) {
        return uri.toString();
      }

      // The user-info slot is given null, so the credentials are dropped.
      URI cleaned = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());

      return cleaned.toString();
    } catch (URISyntaxException e) {
      // On a rebuild failure, the original text is returned unchanged.
      return uri.toString();
    }
  }


  /**
   * Given a URI as a string, remove the UserInfo portion. This is used to remove passwords and
   * tokens that may be embedded into a git URI so that they don't get displayed or
   * instrumented when identifying a repo URL.
   * If a null URI is sent it, the result is null.
   * If a URI with no UserInfo portion of the authority is sent in, then that URI is returned as a
   * string.
   * If a URI with a UserInfo portion is sent in, the returned value is that URI but scrubbed of the
   * UserInfo portion as a string.
   * If the given repoUri string is not a URI, then an IllegalArgumentException is caught and the
   * value of repoUri is returned as-is.
   */
  @Nullable
  public static String scrubURI(@Nullable String repoUri) {
    if (repoUri == null) {
      return null;
    }
    try {
      // URI.create reports a bad syntax as IllegalArgumentException, not URISyntaxException.
      return scrubURI(URI.create(repoUri));
    } catch (IllegalArgumentException e) {
      return repoUri;
    }
  }


}
