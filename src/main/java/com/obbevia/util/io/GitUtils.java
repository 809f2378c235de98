package com.obbevia.util.io;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteStreams;
import com.obbevia.api.data.git.GitCommit;
import com.obbevia.api.data.git.GitUser;
import com.obbevia.api.data.git.MetaGit;
import com.obbevia.api.data.git.RefType;
import com.obbevia.util.config.RepoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.jgit.annotations.NonNull;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.errors.RevWalkException;
import org.eclipse.jgit.errors.StopWalkException;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryBuilder;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.URIish;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for working with files in Git repos.
 */
public final class GitUtils {

    /**
     * SKIP_ALL suppresses the commit walk entirely; SKIP_EMAILS and SKIP_NAMES keep the commits
     * but blank those fields.
     */
    public static enum CommitInfoPerms {
        SKIP_ALL,
        SKIP_EMAILS,
        SKIP_NAMES;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(GitUtils.class);

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which still fits in int arithmetic before being widened to
     * long.
     */
    protected static final long ONE_DAY_IN_MS = 1000 * 60 * 60 * 24;
    /**
     * ImmutableSet keeps insertion order, so GIT_BRANCH is checked before the Bamboo variable.
     */
    private static final Set<String> CI_BRANCHES = ImmutableSet.of(
        "GIT_BRANCH",
        "bamboo_planRepository_branch"
    );

    /**
     * Order preference of Travis PR and PUSH branch variables: the pull request
     * branch is tried first, then {@code TRAVIS_BRANCH}.
     */
    private static final ImmutableList<String> TRAVIS_BRANCHES_ORDER_PREFERENCE = ImmutableList.of(
        "TRAVIS_PULL_REQUEST_BRANCH",
        "TRAVIS_BRANCH");

    /**
     * Travis PR slug variable name.
     */
    private static final String TRAVIS_PULL_REQUEST_SLUG = "TRAVIS_PULL_REQUEST_SLUG";
    /**
     * Travis slug variable name.
     */
    private static final String TRAVIS_REPO_SLUG = "TRAVIS_REPO_SLUG";

    /**
     * Same ordering rule: GIT_URL is checked before the Bamboo variable.
     */
    private static final Set<String> CI_ORIGINS = ImmutableSet.of(
        "GIT_URL",
        "bamboo_planRepository_repositoryUrl"
    );

    /**
     * A Map key prefix name used for emulating SCM metadata when there is no
     * .git/ directory.
     */
    public static final String GENERIC_SCM_ENV_PREFIX = "SRCCLR_SCM_";

    /**
     * If the environment contains an entry whose key is "__WITHOUT_GIT__",
     * then the SCM metadata is taken from the environment data instead of
     * the .git/ metadata directory, provided that the ref, ref type, revision
     * and URI entries are all present.
     */
    public static final String GITLESS_ENV_KEY = "__WITHOUT_GIT__";

    /**
     * A convenience enum used for a bit of type safety and assertion around
     * the scm variable names.
     */
    public static enum GenericScmEnvNames {
        REF("REF"),
        REF_TYPE("REF_TYPE"),
        REV("REV"),
        SUB_PATH("SUB_PATH"),
        URI("URI");

        private String envName;

        GenericScmEnvNames(final String name) {
            // Full names carry the prefix, e.g. REF reads "SRCCLR_SCM_REF".
            this.envName = GENERIC_SCM_ENV_PREFIX + name;
        }

        @Nonnull
        public String getEnvironmentName() {
            return envName;
        }

        /**
         * <p>Fetch the associated environment variable, or return null if it is not set,
         * or is empty.</p>
         *
         * @param env A Map to use as the environment.
         * @return The value of the environment variable, or null if it is either not present,
         * unset, or empty.
         */
        @Nullable
        public String getOrNull(@Nonnull final Map<String, String> env) {
            // An empty value is treated exactly like an absent key.
            return Strings.emptyToNull(env.get(this.envName));
        }
    }


    // Walks up from the given file to the first directory that holds a readable
    // .git directory containing a HEAD entry.
    private static File goUpToGitRepo(File origFile) throws IOException {
        // Made absolute so getParentFile() can climb to the filesystem root. A relative path would
        // stop at its first named segment.
        origFile = origFile.getAbsoluteFile();

        for (File file = origFile; file != null; file = file.getParentFile()) {
            if (file.isDirectory()) {
                final File[] files = file.listFiles();
                // listFiles() returns null when a directory cannot be listed. Here that aborts the
                // whole search rather than moving on to the parent.
                if (files == null) {
                    throw new IOException(String.format("Encountered an unexpected error searching " +
                                    "for the .git metadata directory in %s", file));
                }

                for (File child : files) {
                    if (".git".equals(child.getName()) && child.isDirectory() && child.canRead()) {
                        final File[] childChildren= child.listFiles();
                        // An unlistable .git candidate is skipped so the search can continue
                        // upward.
                        if (childChildren == null) {
                            LOGGER.warn("Could not evaluate .git metadata directory candidate {} while " +
                                    "searching from file {} due to a null file listing. Skipping that directory.",
                                    child, origFile);
                            continue;
                        }
                        for (File childChild : childChildren) {
                            // A HEAD entry is the marker of a git metadata directory. The
                            // directory returned is the one that contains .git, not .git itself.
                            if ("HEAD".equals(childChild.getName())) {
                                return file;
                            }
                        }
                    }
                }
            }
        }
        throw new IOException(String.format("The file %s is not a git repo nor the child directory of a git repo.", origFile));
    }

    /**
     * <p>Get the Git Repository object for this repository.</p>
     *
     * @param projectDir Reference to the location where the working directory
     *                   root ("".git" child directory) is found. Required, and
     *                   expected to be not-null.
     */
    static Repository getRepoFromProjDir(@Nonnull final File projectDir) throws IOException {
        final File repoDir = goUpToGitRepo(projectDir);
        RepositoryBuilder repoBuilder = new RepositoryBuilder();
        // Only the work tree is given; the builder derives the .git directory beneath it.
        repoBuilder.setWorkTree(repoDir);
        return repoBuilder.build();
    }


    /**
     * <p>Test whether the repository at the given url is publicly accessible.
     * If an exception is thrown: invalid urls, no route to host, etc, the repo will be assumed public</p>
     *
     * @param urlIsh URL location of the repository.
     *
     * @return Returns <code>true</code> if repo is known to be public, else
     * <code>false</code>.
     */
    public static boolean isOpenRepository(String urlIsh) {
        try {
            final String location = convertGitToHttps(urlIsh);
            final URL locationUrl = new URL(location);
            List<String> noProxyDomains = getNoProxyDomains();
            boolean noProxy = shouldNotProxyForUrl(locationUrl, noProxyDomains);
            // Proxy.NO_PROXY bypasses any configured proxy for hosts listed in NO_PROXY/no_proxy;
            // other hosts use the default proxy selection.
            final HttpURLConnection conn = (HttpURLConnection)  (noProxy?locationUrl.openConnection(Proxy.NO_PROXY):locationUrl.openConnection());
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(false);

            // The status is read first because a 404 response makes getInputStream() throw
            // FileNotFoundException.
            final int status = conn.getResponseCode();
            // If we can read the input, then the repo is public
            try (final InputStream stream = conn.getInputStream()) {
                // The body is drained and discarded; only the status decides the result.
                ByteStreams.copy(stream, ByteStreams.nullOutputStream());
            } catch (IOException ignored) {
                LOGGER.debug("{}.FNFE.RC={}", location, status, ignored);
                // On 4xx statuses, reading the input stream throws (a FileNotFound on 404s, an
                // IOException on 401s), hence test the response code
                // Force the error input stream to be read, to cleanly dispose of any resources; a
                // HEAD response has none
                try (final InputStream stream = conn.getErrorStream()) {
                    if (stream != null) {
                        ByteStreams.copy(stream, ByteStreams.nullOutputStream());
                    }
                }
 
            }
            conn.disconnect();
            // Only 404 and 401 mean private. Any other status, including 403 or a 5xx, counts as
            // public.
            return testHttpResponse(urlIsh, status);
        }
        catch (Exception ex) {
            LOGGER.debug(String.format("Couldn't fetch repo location for %s", urlIsh));
            // Any failure, from a malformed URL to a timeout, is deliberately treated as public.
            return true;
        }
    }


    /**
     * <p>Converts a git remote location (such as
     * <code>git@host:owner/repo</code> or an <code>ssh:</code> URL) into an
     * HTTPS URL, so that the repository can be probed over HTTP.</p>
     *
     * @param urlIsh The remote location of the repo. Required, and
     *               expected to be not-null.
     * @return The location unchanged if it already starts with "http",
     * otherwise an HTTPS form of it.
     */
    protected static String convertGitToHttps(String urlIsh) {
        // A prefix test, so both http and https locations pass through unchanged.
        if (urlIsh.startsWith("http")) {
            // no conversion needed
            return urlIsh;
        }

        if (urlIsh.startsWith("git@")) {
            return urlIsh.replaceFirst(":", "/")
                              .replaceFirst("^git@", "https://");
        }

        if (urlIsh.startsWith("ssh:")) {
            return "https:" + urlIsh.replaceFirst("^ssh:", "")
                                    .replaceFirst("git@", "")
                                    .replaceFirst(":", "/");
        }

        // it's probably in the format GIT_DOMAIN/repos/foo.git
        return "https://" + urlIsh;
    }


    private static boolean testHttpResponse(final String urlish, final int status) {
        if (status == HttpURLConnection.HTTP_NOT_FOUND ||
             status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            LOGGER.debug("Repo doesn't appear public, a GET returned {} for {}", status, urlish);
            return false;
        }
        return true;
    }


    /**
     * @param projectDir The root of the project under scan. Required, and
     *                   expected to be not-null.
     * @param days       The number of days of history to include. If zero,
     *                   then all history from the git log will be included.
     * @return The common metadata for a work tree that can be used
     * in consolation with the dependency tree.
     */
    public static MetaGit getGitMetaData(
        @Nonnull final File projectDir,
        @Nonnegative final int days,
        final Set<CommitInfoPerms> commitInfoPerms
    ) throws Exception {

        return getGitMetaData(projectDir, days, System.getenv(), commitInfoPerms);
    }

    /**
     * @param projectDir The root of the project under scan. Required, and expected to be not-null.
     * @param days       The number of days of history to include. If zero,
     *                   then all history from the git log will be included.
     * @param env        A Map used as the environment variables. Expected to be not-null.
     * @return The common metadata for a work tree that can be used
     * in consolation with the dependency tree.
     */
    @Nonnull
    public static MetaGit getGitMetaData(
        @Nonnull final File projectDir,
        @Nonnegative final int days,
        @Nonnull final Map<String, String> env,
        final Set<CommitInfoPerms> commitInfoPerms
    ) throws Exception {

        // Negative day counts are rejected here, although getCommits itself would treat them as
        // "all history".
        if (days < 0) {
            throw new IllegalArgumentException("Days must be greater than or equal to 0");
        }

        // Argument checks come before either path, so an invalid projectDir fails even when the
        // environment alone would suffice.
        verifyOrThrow(projectDir);

        // First, if we detect "GITLESS" mode through the magic environment
        // entry, then deal with evaluating it if it's possible.
        if (env.containsKey(GITLESS_ENV_KEY)) {
            boolean haveRev = false;
            boolean haveRefName = false;
            boolean haveUri = false;
            MetaGit.Builder builder = new MetaGit.Builder();
            String ref = GenericScmEnvNames.REF.getOrNull(env);
            if (ref != null) {
                builder.withRefName(ref);
                haveRefName =true;
            }
            String refType = GenericScmEnvNames.REF_TYPE.getOrNull(env);
            if (refType != null) {
                // The value is upper-cased so "branch" matches BRANCH. A name that matches no
                // RefType constant makes valueOf throw IllegalArgumentException.
                builder.withRefType(RefType.valueOf(refType.toUpperCase()));
            } else {
                // reasonable default
                builder.withRefType(RefType.COMMIT);
            }
            String rev = GenericScmEnvNames.REV.getOrNull(env);
            if (rev != null) {
                builder.withHead(rev);
                haveRev = true;
            }
            String subPath = GenericScmEnvNames.SUB_PATH.getOrNull(env);
            if (subPath != null) {
                builder.withSubPath(subPath);
            }
            String projectUri = GenericScmEnvNames.URI.getOrNull(env);
            if (projectUri != null) {
                // URI.create throws IllegalArgumentException on a malformed value.
                builder.withRemote(URI.create(projectUri));
                haveUri = true;
            }
            // If all the required values were supplied, the environment values
            // are considered authoritative.
            if (haveRev && haveRefName && haveUri) {
                builder.withLocalPath(projectDir.toURI());
                // In this mode no history is walked, whatever days and commitInfoPerms ask for.
                List<GitCommit> commitList = Collections.emptyList();
                builder.withCommits(commitList);
                MetaGit result = builder.build();
                LOGGER.debug("Short-circuiting MetaGit in favor of the environment, result = {}", result);
                return result;
            }
            // ...and if we still have something unaccounted for, well, just
            // roll along to the usual, .git evaluation.
        }

        try (Repository repo = getRepoFromProjDir(projectDir)) {
            final Path repoPath = repo.getDirectory().toPath();
            final Path scanPath = projectDir.toPath();

            // Path of the scanned directory relative to the repository's work tree.
            final Path subPath = repoPath
                .getParent()
                .toAbsolutePath()
                .relativize(scanPath.toAbsolutePath());

            final Pair<String, RefType> refPair = findRef(repo, env);
            final URIish remoteUri = getRemoteUrl(repo, env);
            // A missing remote or a "file" remote is never probed and counts as not open.
            // isOpenRepository answers true on any failure, so an unreachable remote also skips commit
            // collection.
            boolean isOpen = remoteUri != null ? !"file".equals(remoteUri.getScheme()) && isOpenRepository(remoteUri.toString()) : false;
            List<GitCommit> commits = Collections.emptyList();
            // Commit history is only gathered for repositories that did not test as public, and never
            // when SKIP_ALL is requested.
            if (!isOpen) {
                if (!commitInfoPerms.contains(CommitInfoPerms.SKIP_ALL)) {
                    // days is an int, but ONE_DAY_IN_MS is a long, so the product is computed in long:
                    // 30 days gives 2,592,000,000 ms, which is past the int range. With days == 0 the
                    // duration is 0 and getCommits applies no date filter.
                    commits = getCommits(repo, days * ONE_DAY_IN_MS, commitInfoPerms);
                }
            }

            RefType refType = refPair.getRight();
            String refName = refPair.getLeft();
            URI remote = remoteUri == null ? null : URI.create(remoteUri.toString());
            // A detached HEAD is common in CI checkouts, so `git describe --all --exact-match` is tried
            // to recover a branch name before settling on a COMMIT ref type.
            if (refType == RefType.COMMIT) {
                Optional<String> branchName = tryGetBranchName(projectDir);
                if (branchName.isPresent()) {
                    refType = RefType.BRANCH;
                    refName = branchName.get();
                }
            }

            return new MetaGit.Builder()
                .withSubPath(subPath.toString())
                .withLocalPath(projectDir.toURI())
                .withRemote(remote)
                .withHead(GitUtils.getCommitHash(repo))
                .withRefName(refName)
                .withRefType(refType)
                .withCommits(commits)
                .withCommitHistory(days)
                .build();
        }
    }

    /**
     * Fetch the commits associated with the repository. The commits are, unlike
     * the 'git log' default order of most recent first, listed such that the
     * oldest (chronologically first) commits are at the top of the list and the
     * most recent ones appear towards the end of the list.
     *
     * @param repo object for reading a repository. Required, and expected to be not-null.
     * @param duration The history of commits to include, in milliseconds. Commits
     *                 newer than the current system time minus
     *                 <code>duration</code> are kept. If 0 or a negative number, then all the
     *                 available history is fetched.
     * @return The list of commits
     */
    @Nonnull
    public static List<GitCommit> getCommits(
        @Nonnull final Repository repo,
        @Nonnegative final long duration,
        final Set<CommitInfoPerms> commitInfoPerms
    ) throws IOException {
        final List<GitCommit> commits = new LinkedList<GitCommit>(); // use a linked list for efficient .add()
        final long currentStamp = System.currentTimeMillis();
        // A repository before its first commit has no HEAD, and so no history to walk.
        final ObjectId head = repo.resolve(Constants.HEAD);
        if (head == null) {
            return commits;
        }
        RevWalk walk = new RevWalk(repo);
        walk.markStart(walk.parseCommit(head));
        // create a filter that is false for any commits beyond n days
        if (duration > 0) {
            walk.setRevFilter(new RevFilter() {
                public boolean include(RevWalk revWalk, RevCommit revCommit) throws StopWalkException, IOException {
                    // getCommitTime() is in seconds; multiplying by 1000L widens to long before
                    // scaling, so a stamp like 1,500,000,000 s becomes 1,500,000,000,000 ms
                    // without int overflow. The comparison is strict, so a commit exactly at the
                    // cutoff is dropped.
                    long commitStamp = revCommit.getCommitTime() * 1000L;
                    return (currentStamp - duration < commitStamp);
                }

                @Override
                public RevFilter clone() {
                    return null;
                }
            });
        }
        final boolean collectEmail = !commitInfoPerms.contains(CommitInfoPerms.SKIP_EMAILS);
        final boolean collectName  = !commitInfoPerms.contains(CommitInfoPerms.SKIP_NAMES);
        try {
            for (RevCommit revCommit : walk) {
                GitUser author = toGitUser(revCommit.getAuthorIdent(), collectEmail, collectName);
                GitUser committer = toGitUser(revCommit.getCommitterIdent(), collectEmail, collectName);

                commits.add(new GitCommit(
                    author,
                    committer,
                    new Date(revCommit.getCommitTime() * 1000L),
                    revCommit.getId().getName()));

            }
        } catch (RevWalkException ex) {
            LOGGER.info("Couldn't perform repo walk", ex);
        } finally {
            walk.close();
        }


        // The list is expected oldest commit first.
        // JGIT loads the opposite way, and we reverse that order.
        Collections.reverse(commits);

        return commits;
    }

    /**
     * @param repoUrl The URL for the repo
     * @return The result of {@link RepoUtils#parseRepoUrl(String)}
     */
    @Deprecated
    @Nonnull
    static public Pair<String, String> parseRepoUrl(final @Nullable String repoUrl) {
        return RepoUtils.parseRepoUrl(repoUrl);
    }

    /**
     * Find the name and type of the current reference (branch or tag).
     *
     * @param repo object for reading a repository. Required, and expected to be not-null.
     * @param env An object to fetch environment variables. Expected to be not-null.
     * @return Pair with the name of the current reference and its RefType (branch or tag).
     * If this can't be determined the name defaults to 'Unknown' and RefType defaults to
     * COMMIT.
     */
    @NonNull
    public static Pair<String, RefType> findRef(@Nonnull final Repository repo, @Nonnull final Map<String, String> env) throws Exception {

        // The CI variables win over everything in the repository, including a tag on HEAD.
        for (String envKey : CI_BRANCHES) {
            if (env.containsKey(envKey)) {
                // The greedy pattern strips everything up to the last slash, so "origin/feature/x"
                // becomes "x".
                String branch = env.get(envKey).replaceAll("^.+/", "");
                return Pair.of(branch, RefType.BRANCH);
            }
        }

        // Travis builds do not fill branches
        final Optional<String> branch = tryTravisBranchNames(env);
        if (branch.isPresent()) {
            // Check for the Travis pull request slug & prepending it to branch to full support analysis of pr builds from forks
            final Optional<String> prSlug = getTravisPrSlugIfDifferentFromRepoSlug(env);
            // For a pull request from a fork, the fork's slug is prefixed, e.g. "user/repo" and
            // "fix" give "user/repo/fix". Same-repository pull requests keep the bare branch name.
            final String fullBranchName = prSlug.isPresent() ? String.format("%s/%s", prSlug.get(), branch.get()) : branch.get();
            return Pair.of(fullBranchName, RefType.BRANCH);
        }

        // Look for a tag that points at HEAD
        final String tagName = getTagName(repo);
        if(tagName != null) {
            return Pair.of(tagName, RefType.TAG);
        }

        final String name = repo.getBranch();
        final String fullName = repo.getFullBranch();

        if (name == null || fullName == null) {
            return Pair.of("Unknown", RefType.COMMIT);
        }

        // JGit's getBranch() and getFullBranch() return the same commit id when HEAD is detached,
        // so equal values mean no branch is checked out. On a branch they differ, e.g. "main"
        // versus "refs/heads/main".
        final RefType refType = name.equals(fullName) ? RefType.COMMIT
            : RefType.BRANCH;
        return Pair.of(name, refType);
    }

    @Nullable
    private static String getTagName(@Nonnull final Repository repository) throws Exception {
        String commitHash = getCommitHash(repository);

        if(commitHash == null) {
            return null;
        }

        ObjectId commitId = ObjectId.fromString(commitHash);
        List<Ref> list = Git.wrap(repository).tagList().call();

        for (Ref tag : list) {
            Ref peeledTag = repository.peel(tag);

            // If we are looking at an annotated tag, then pick up the comit
            // that was tagged. Otherwise, assume "just" a commit was tagged.
            final ObjectId object = peeledTag.getPeeledObjectId() != null
                ? peeledTag.getPeeledObjectId() : peeledTag.getObjectId();

            if (commitId.equals(object)) {
                return repository.shortenRefName(peeledTag.getName());
            }
        }

        return null;
    }

    /**
     * Find the origin of the upstream of the given repository.
     *
     * @param repo object for reading a repository. Required, and expected to be not-null.
     * @param env An object to fetch environment variables. Expected to be not-null.
     * @return The remote repository upstream of the given repo, or null if none is found.
     *
     * @throws URISyntaxException when the origin URI cannot be parsed
     */
    @Nullable
    public static URIish getRemoteUrl(@Nonnull final Repository repo, @Nonnull final Map<String, String> env) throws Exception {
        URIish uri = null;
        for (String envKey : CI_ORIGINS) {
            if (env.containsKey(envKey)) {
                // Only the first CI variable present in CI_ORIGINS order is used, and it replaces
                // the repository config entirely.
                uri = new URIish(env.get(envKey));
                break;
            }
        }
        if (uri == null) {
            String branch = repo.getBranch();
            Config config = repo.getConfig();
            BranchConfig branchConfig = new BranchConfig(config, branch);

            String remote = branchConfig.getRemote();
            if (remote == null) {
                // A branch without a configured remote falls back to "origin".
                remote = "origin";
            }
            RemoteConfig remoteConfig = new RemoteConfig(config, remote);
            List<URIish> uris = remoteConfig.getURIs();

            if (!uris.isEmpty()) {
                // Remove any password from the URIish.
                // Return the raw URIish without that sanitization and you'd be
                // sending credentials all around!
                uri = uris.get(0).setPass(null);
            }
        }
        // If we have a URI, check if we have a scheme
        return uri == null ? null : ensureScheme(uri);
    }

    /**
     * Parse the Git metadata for the current project and determine its origin repo URL.
     *
     * @param repo object for reading a repository. Required, and expected to be not-null.
     * @param env An object to fetch environment variables. Expected to be not-null.
     * @return The host/path of the repo upstream
     */
    @Nullable
    public static String getRepoUrl(@Nonnull final Repository repo, @Nonnull final Map<String, String> env) throws Exception {

        final URIish uri = getRemoteUrl(repo, env);

        if (uri == null) {
            return null;
        }

        final String host = uri.getHost();
        if (host != null) {
            String path = uri.getPath();

            // scp-like remotes parse to a path without a leading slash, e.g. "owner/repo.git", so
            // one is added to get "host/owner/repo.git".
            if (path.charAt(0) != '/') {
                path = '/' + path;
            }

            return host + path;

        } else {
            // Remotes without a host, such as file paths, are returned in full.
            return uri.toString();
        }
    }

    /**
     * <p>Parse the Git metadata for the current project and determine its origin repo URL.</p>
     *
     * @param projectDir location where the working directory root ("".git" child directory) is found.
     *                   Required, and expected to be not-null.
     * @param env An object to fetch environment variables. Expected to be not-null.
     * @return The host/path of the repo upstream, or null if it could not be
     * determined.
     */
    @Nullable
    public static String getRepoUrl(@Nonnull final File projectDir, @Nonnull final Map<String, String> env) throws Exception {
        verifyOrThrow(projectDir);
        try (Repository repo = getRepoFromProjDir(projectDir)) {
            return getRepoUrl(repo, env);
        }
    }

    /**
     * Return the latest Git commit hash.
     *
     * @param repo object for reading a repository. Required, and expected to be not-null.
     * @return The String hash
     */
    @Nullable
    public static String getCommitHash(@Nonnull final Repository repo) throws Exception {

        // resolve() gives null when HEAD has no commit yet, so callers get null instead of an
        // exception.
        final ObjectId head = repo.resolve(Constants.HEAD);
        if (head == null) {
            return null;
        }

        return head.getName();
    }

    /**
     * Return the latest Git commit hash of a project at a specified location.
     *
     * @param projectDir location where the working directory root ("".git" child directory) is found.
     * @return The String hash
     */
    @Nullable
    public static String getCommitHash(@Nonnull final File projectDir) throws Exception {
        verifyOrThrow(projectDir);
        try (Repository repo = getRepoFromProjDir(projectDir)) {
            return getCommitHash(repo);
        }
    }

    /**
     * Return the current branch of a project at a specified location.
     *
     * @param projectDir location where the working directory root ("".git" child directory) is found.
     * @return The String branch name
     */
    @Nullable
    public static String getBranch(@Nonnull final File projectDir) throws Exception {
        verifyOrThrow(projectDir);
        try (Repository repo = getRepoFromProjDir(projectDir)) {
            return repo.getBranch();
        }
    }

    /**
     * Run a git command and parse stdout.
     *
     * @param projectDir location where the working directory root ("".git" child directory) is found.
     * @param gitArgs git command and arguments to execute as a list of strings. Required, and
     *                expected to be not-null.
     * @return The the first list of stdout strings or an empty list if there were none generated or
     * if no {@code .git} could be found.
     */
    public static List<String> runGit(@Nonnull final File projectDir, String... gitArgs) throws Exception {
        verifyOrThrow(projectDir);
        final List<List<String>> output = runGitWithStderr(projectDir, gitArgs);
        if(output.isEmpty()) {
            return Collections.emptyList();
        }

        // git stdout
        return output.get(0);
    }

    /**
     * Run a git command and capture the stdout and stderr streams.
     *
     * @param projectDir location where the working directory root ("".git" child directory) is found.
     * @param gitArgs The git command and arguments to execute as a list of strings. Required, and
     *                expected to be not-null.
     * @return The list of sublists, where the first sublist [0] contains stdout lines and its
     * second sublist [1] contains stderr lines. Returns an empty list if no {@code .git} can be found,
     * no stdout or stderr output is received, or if the command exited with a non-zero return code.
     */
    public static List<List<String>> runGitWithStderr(@Nonnull final File projectDir, String... gitArgs) throws Exception {
        verifyOrThrow(projectDir);
        // Unlike goUpToGitRepo, this needs .git directly under projectDir and does not search
        // parent directories. From a subdirectory of a work tree, it returns an empty list.
        final File gitDir = new File(projectDir, ".git");

        if (!gitDir.exists()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No .git found at \"{}\"; aborting working-copy command: {}", gitDir, StringUtils.join(gitArgs, ' '));
            }
            return Collections.emptyList();
        }

        final List<String> cmd = new ArrayList<>(3);
        cmd.add("git");
        cmd.add("--git-dir");
        cmd.add(gitDir.getAbsolutePath());
        cmd.addAll(Arrays.asList(gitArgs));

        final int rc;
        final List<String> outputLines;
        final List<String> errorLines;
        final Process gitProc = new ProcessBuilder()
            .command(cmd)
            .directory(gitDir.getParentFile())
            .start();

        try (InputStream inStream = gitProc.getInputStream();
             InputStream errorStream = gitProc.getErrorStream()) {

            // Both streams are drained before waitFor(), as in isRepoClean, so a large output
            // cannot stall git on a full pipe.
            Future<String> futureOut = SrcclrIo.readAsync(inStream);
            Future<String> futureErr = SrcclrIo.readAsync(errorStream);
            rc = gitProc.waitFor();
            outputLines = IOUtils.readLines(new StringReader(futureOut.get()));
            errorLines = IOUtils.readLines(new StringReader(futureErr.get()));
        }

        // A non-zero exit code discards any output, so callers cannot tell a failed command from
        // one with no output.
        if (0 != rc) {
            LOGGER.warn("<<{}>> did not pan out; rc={}\n[stdout]\n{}\n[stderr]\n{}\n",
                StringUtils.join(cmd, ' '), rc,
                StringUtils.join(outputLines, '\n'),
                StringUtils.join(errorLines, '\n'));
            return Collections.emptyList();
        }

        if (outputLines.isEmpty() && errorLines.isEmpty()) {
            LOGGER.warn("Odd, rc=0 but no output from git command");
            return Collections.emptyList();
        }

        // Index 0 holds the stdout lines and index 1 the stderr lines. tryGetBranchName and runGit
        // depend on that order.
        return Arrays.asList(outputLines, errorLines);
    }


    private static void verifyOrThrow(File projectDir) {
        if (!projectDir.exists()) {
            throw new IllegalArgumentException(projectDir + " does not exist");
        }
        if(!projectDir.canRead()) {
            throw new IllegalArgumentException(projectDir + " cannot be read");
        }
        if (!projectDir.isDirectory()) {
            throw new IllegalArgumentException(projectDir + " is not a directory");
        }
    }

    protected static GitUser toGitUser(final PersonIdent person, final boolean collectEmail, final boolean collectName) {
        // Skipped fields become empty strings, never null.
        String email = (collectEmail ? person.getEmailAddress() : "");
        String name = (collectName ? person.getName() : "");
        return new GitUser(name, email);
    }

    @Nonnull
    static URIish ensureScheme(@Nonnull final URIish uri) {
        if (Strings.isNullOrEmpty(uri.getScheme())) {
            // Without a scheme, a colon before any slash marks scp-like syntax:
            // "git@host:owner/repo" becomes ssh, while "/srv/repo.git" becomes file.
            if (uri.toString().matches("^[^/]+:.+")) {
                return uri.setScheme("ssh");
            } else {
                return uri.setScheme("file");
            }
        }
        return uri;
    }

    /**
     * <p>Checks if a Git repo's local state has no changes to tracked files.
     * Untracked files do not count towards the result being false.</p>
     *
     * @param projectDir Directory whose cleanliness is being tested.
     * @return <code>true</code> if <code>git status --porcelain</code> reports
     * nothing other than untracked files, otherwise <code>false</code>.
     */
    public static boolean isRepoClean(final File projectDir) {
        final String procOutput;
        final String procError;
        final List<String> command = new ArrayList<>(3);
        command.add("git");
        command.add("status");
        command.add("--porcelain");
        final int rc;
        try {
            final Process gitStatusProc = new ProcessBuilder()
                .command(command)
                .directory(projectDir)
                .start();
            // Closing stdin ensures git never waits for input.
            gitStatusProc.getOutputStream().close();

            try (
                InputStream stdOutStream = gitStatusProc.getInputStream();
                InputStream stdErrStream = gitStatusProc.getErrorStream();) {

                // Both streams are drained concurrently before waitFor(), so a child that fills
                // one pipe buffer cannot stall while the other is being read.
                Future<String> futureStdOut = SrcclrIo.readAsync(stdOutStream);
                Future<String> futureStdErr = SrcclrIo.readAsync(stdErrStream);
                rc = gitStatusProc.waitFor();

                procOutput = futureStdOut.get();
                procError = futureStdErr.get();
            }
        } catch (IOException | ExecutionException | InterruptedException e) {
            throw new RuntimeException(String.format("Exception running %s: %s", StringUtils.join(command, " "), e.getMessage()));
        }

        LOGGER.debug(String.format("%s stdout: %s", StringUtils.join(command, " "), procOutput));
        LOGGER.debug(String.format("%s stderr: %s", StringUtils.join(command, " "), procError));

        if (rc != 0) {
            LOGGER.debug(String.format("rc of %s is non-zero. value: %d", StringUtils.join(command, " "), rc));
            throw new RuntimeException(String.format("Error running %s in %s. Return code: %d. Error message: %s",
                StringUtils.join(command, " "), projectDir, rc, procError));
        }

        // Empty porcelain output means no changes at all.
        if (StringUtils.isEmpty(procOutput.trim())) {
            return true;
        } else {
            // Even if the repo has untracked files, it is "clean" for the
            // purposes of the analysis if it introduced no new file changes
            // and only added untracked files.
            //
            // "?? " is the porcelain status code for untracked files.
            final String untrackedFileGitChars = "?? ";
            // Runs of CR/LF are split as one separator, so blank lines never reach the prefix
            // test.
            final String[] lines = procOutput.split("[\\r\\n]+");
            for (String line : lines) {
                // Lines are trimmed first, so a status with a leading space such as " M file" is
                // tested as "M file". Any line other than "?? " makes the repo dirty.
                if (!line.trim().startsWith(untrackedFileGitChars)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * <p>Determine if the given URI is a usable remote.</p>
     *
     * @param remote URI object to test. Can be null or have any scheme, including an unspecified
     *               scheme.
     * @return <code>true</code> if the URI is not null and its scheme is NOT "file", otherwise
     * <code>false</code>.
     */
    public static boolean isValidRemote(final URI remote) {
        // A URI with no scheme at all counts as a valid remote.
        return (remote != null && !"file".equals(remote.getScheme()));
    }

    private GitUtils() {}

    /**
     * <p>Helps deal with detecting the branch name during build time on Travis CI/CD.
     * Follows the order preference for travis PR/push builds.</p>
     *
     * @param env Environment. Required, and expected to be not-null.
     * @return Travis branch name for Push or PR builds.
     */
    static Optional<String> tryTravisBranchNames(@Nonnull final Map<String, String> env) {
        // Blank values are skipped, so TRAVIS_BRANCH is used whenever the pull request variable is
        // absent or empty.
        for (String envKey : TRAVIS_BRANCHES_ORDER_PREFERENCE) {
            if (env.containsKey(envKey)) {
                final String branch = env.get(envKey);
                if (StringUtils.isNotBlank(branch)) {
                    return Optional.of(branch);
                }
            }
        }

        return Optional.absent();
    }

    /**
     * <p> Travis builds from pull-requests (PR's) contain variables for the PR slug and repo slug.
     * Returns the pull request slug (e.g. user/repo), only if PR slug variable exists
     * (builds due to pull requests) and is different from repo slug.</p>
     *
     * @param env Environment. Required, and expected to be not-null.
     * @return non-null pull request slug is returned only if PR slug is different from repo slug.
     */
    static Optional<String> getTravisPrSlugIfDifferentFromRepoSlug(@Nonnull final Map<String, String> env) {
        // Both slugs are trimmed and null becomes "", so a push build with no PR slug, or a PR
        // from the same repository, yields absent.
        final String prSlug = Strings.nullToEmpty(env.get(TRAVIS_PULL_REQUEST_SLUG)).trim();
        final String repoSlug = Strings.nullToEmpty(env.get(TRAVIS_REPO_SLUG)).trim();
        return !prSlug.isEmpty() && !prSlug.equals(repoSlug) ? Optional.of(prSlug) : Optional.<String>absent();
    }

    /**
     * Tries to find the name of a branch whose tip is HEAD from the output of
     * {@code git describe --all --exact-match}.
     *
     * @param projectDir location where the working directory root ("".git" child directory) is found.
     */
    static Optional<String> tryGetBranchName(@Nonnull final File projectDir) throws Exception {
        final List<List<String>> outAndErr =
            GitUtils.runGitWithStderr(projectDir, "describe", "--all", "--exact-match");
        if (outAndErr.isEmpty()) {
            return Optional.absent();
        }

        final List<String> output = outAndErr.get(0);

        if (output.isEmpty()) {
            return Optional.absent();
        }

        for (String line : output) {
            // `git describe --all` prints forms such as "heads/main", "tags/v1" or
            // "remotes/origin/x"; only local branches are accepted. "heads/feature/x" yields
            // "feature/x".
            if (line.startsWith("heads/")) {
                return Optional.of(line.replaceFirst("heads/", ""));
            }
        }

        return Optional.absent();
    }

    /**
     * Tests a given URL for whether it should skip the network proxy
     * setting, based on the provided list of zero or more no_proxy entries.
     *
     * A "*" entry matches every host. An entry with a leading "." matches
     * the host name itself (without the dot) as well as any host ending in
     * the entry. Any other entry matches only the exact host name.
     *
     * @param url The URL to test. Expected to be not-null.
     * @param noProxyDomainList A list of zero or more no_proxy entries.
     *                          Expected to be not-null.
     * @return <code>true</code> if the URL should not be proxied, otherwise
     * <code>false</code>.
     */
    static boolean shouldNotProxyForUrl(URL url, Collection<String> noProxyDomainList) {
        String host = url.getHost().toLowerCase();
        for (String domain : noProxyDomainList) {
            if (domain.equals("*")) {
                // always match
                return true;
            }
            // a "." prefix matches subdomains as well as the bare domain
            if (domain.startsWith(".")) {
                // The host and the getNoProxyDomains entries are both lower-cased. ".example.com"
                // matches "git.example.com", but not "badexample.com".
                if (host.endsWith(domain)) {
                    return true;
                }
                // The bare domain also matches, so ".example.com" covers "example.com".
                if (domain.substring(1).equalsIgnoreCase(host)) {
                    return true;
                }
            } else if (host.equalsIgnoreCase(domain)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> getNoProxyDomains() {
        List<String> results = new ArrayList<>();

        String upperCaseNoProxyValue = Strings.nullToEmpty(System.getenv("NO_PROXY"));
        String lowerCaseNoProxyValue = Strings.nullToEmpty(System.getenv("no_proxy"));
        // Both spellings are merged. Empty pieces from the joining comma or from stray commas are
        // dropped: NO_PROXY="a.com" with no no_proxy gives ["a.com"].
        String allValues = upperCaseNoProxyValue + "," + lowerCaseNoProxyValue;
        String[] values = allValues.split(",");

        for (String value : values) {
            String trimmed = value.trim();
            if (!trimmed.isEmpty()) {
                results.add(trimmed.toLowerCase());
            }
        }

        return results;
    }
}
