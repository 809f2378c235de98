/*
 * Exercises GitUtils against a real repository created with JGit in a temporary folder, plus a
 * loopback HTTP server that replies to each request with the status code written in its path.
 * Every test starts from two backdated commits on main and an origin that answers 404. Each test
 * then changes the remote, the environment map or the checkout as it needs. The tests cover
 * metadata gathering (ref, head, remote, and commit history under the permission flags), the open
 * or private check on remotes, proxy exclusion, URL conversion and the git command wrappers. The
 * server and the repository are closed after every test.
 */
package com.obbevia.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.git.GitCommit;
import com.obbevia.api.data.git.MetaGit;
import com.obbevia.api.data.git.RefType;
import com.obbevia.util.io.GitUtils.CommitInfoPerms;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class GitUtilsTest {

    /**
     * The length of a day in milliseconds, used to backdate commits.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * An empty set holds no SKIP flag, so the commit info comes back in full.
     */
    private static final Set<CommitInfoPerms> ALL_INFO = EnumSet.noneOf(CommitInfoPerms.class);
    private static final Map<String, String> NO_ENV = Collections.emptyMap();

    @TempDir
    File dir;

    private Git git;
    private RevCommit oldCommit;
    private RevCommit newCommit;
    private HttpServer server;

    /**
     * A repository on branch main with a commit 100 days old and one a day old, a folder "sub",
     * and an origin remote that answers as private.
     */
    @BeforeEach
    void createRepository() throws Exception {
        // The initial branch is named explicitly so the ref assertions do not depend on the
        // machine's git default.
        git = Git.init().setDirectory(dir).setInitialBranch("main").call();
        oldCommit = commit("a.txt", "Ann", "ann@example.com", 100);
        // The folder must exist before b.txt is written into it, because Files.write does not
        // create parent folders.
        new File(dir, "sub").mkdir();
        newCommit = commit("sub/b.txt", "Bob", "bob@example.com", 1);
        // answers the HEAD request of isOpenRepository with the status that the path names
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The regex keeps the digits of the last "/digits" path segment, so
            // "/org/404/repo.git" yields 404.
            String status = exchange.getRequestURI().getPath().replaceAll(".*/(\\d+).*", "$1");
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(Integer.parseInt(status), -1);
            exchange.close();
        });
        server.start();
        // A 404 answer makes the repository count as private, so history is collected by default.
        setOrigin(local(404));
    }

    @AfterEach
    void stop() {
        server.stop(0);
        git.close();
    }

    private RevCommit commit(String file, String name, String email, int daysAgo) throws Exception {
        Files.write(new File(dir, file).toPath(), (file + daysAgo).getBytes(StandardCharsets.UTF_8));
        git.add().addFilepattern(".").call();
        PersonIdent ident = new PersonIdent(name, email,
                new Date(System.currentTimeMillis() - daysAgo * DAY), TimeZone.getDefault());
        return git.commit().setMessage(file).setAuthor(ident).setCommitter(ident).call();
    }

    private void setOrigin(String url) throws IOException {
        StoredConfig config = git.getRepository().getConfig();
        config.setString("remote", "origin", "url", url);
        config.save();
    }

    private String local(int status) {
        return "http://localhost:" + server.getAddress().getPort() + "/org/" + status + "/repo.git";
    }

    @Test
    void collectsTheMetadataOfAProject() throws Exception {
        // The origin carries a user and a password. The expected remote keeps the user and drops
        // the password.
        setOrigin(local(404).replace("http://", "http://user:secret@"));
        File sub = new File(dir, "sub");

        // With a history of 30, the commit from a day ago is returned and the one from 100 days
        // ago is not.
        MetaGit meta = GitUtils.getGitMetaData(sub, 30, NO_ENV, ALL_INFO);

        // The call is made on the sub folder, so subPath is relative to the work tree root and
        // localPath is the folder itself.
        assertEquals("sub", meta.getSubPath());
        assertEquals(sub.toURI(), meta.getLocalPath());
        assertEquals(URI.create(local(404).replace("http://", "http://user@")), meta.getRemote());
        assertEquals(newCommit.getName(), meta.getHead());
        assertEquals("main", meta.getRefName());
        assertEquals(RefType.BRANCH, meta.getRefType());
        assertEquals(30, meta.getCommitHistory());
        assertEquals(1, meta.getCommits().size());
        GitCommit commit = meta.getCommits().get(0);
        assertEquals(newCommit.getName(), commit.getHash());
        assertEquals("Bob", commit.getAuthor().getName());
        assertEquals("bob@example.com", commit.getCommitter().getEmail());
        // Commit time is in seconds, while the GitCommit date is in milliseconds.
        assertEquals(newCommit.getCommitTime() * 1000L, commit.getDate().getTime());
    }

    @Test
    void historyIsOldestFirstAndFollowsThePermissions() throws Exception {
        // A history of 0 returns every commit, oldest first.
        List<GitCommit> all = GitUtils.getGitMetaData(dir, 0, NO_ENV, ALL_INFO).getCommits();
        assertEquals(Arrays.asList(oldCommit.getName(), newCommit.getName()),
                Arrays.asList(all.get(0).getHash(), all.get(1).getHash()));

        GitCommit noEmails = GitUtils.getGitMetaData(dir, 0, NO_ENV, EnumSet.of(CommitInfoPerms.SKIP_EMAILS))
                .getCommits().get(0);
        assertEquals("Ann", noEmails.getAuthor().getName());
        // Skipped fields become empty strings, not null.
        assertEquals("", noEmails.getAuthor().getEmail());
        GitCommit noNames = GitUtils.getGitMetaData(dir, 0, NO_ENV, EnumSet.of(CommitInfoPerms.SKIP_NAMES))
                .getCommits().get(0);
        assertEquals("", noNames.getCommitter().getName());
        assertEquals("ann@example.com", noNames.getCommitter().getEmail());

        // SKIP_ALL yields no commits at all, and a negative history is rejected.
        assertTrue(GitUtils.getGitMetaData(dir, 0, NO_ENV, EnumSet.of(CommitInfoPerms.SKIP_ALL))
                .getCommits().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> GitUtils.getGitMetaData(dir, -1, NO_ENV, ALL_INFO));
    }

    @Test
    void aPublicRemoteGetsNoHistory() throws Exception {
        // A remote answering 200 counts as open and gets no history. A plain folder path as origin
        // becomes a file URI and keeps both commits.
        setOrigin(local(200));
        assertTrue(GitUtils.getGitMetaData(dir, 0, NO_ENV, ALL_INFO).getCommits().isEmpty());
        setOrigin(dir.getAbsolutePath());
        MetaGit fileRemote = GitUtils.getGitMetaData(dir, 0, NO_ENV, ALL_INFO);
        assertEquals("file", fileRemote.getRemote().getScheme());
        assertEquals(2, fileRemote.getCommits().size());
    }

    @Test
    void refComesFromCiVariablesThenTagThenBranch() throws Exception {
        // A CI branch variable takes precedence here, and "origin/feature/x" is cut down to its
        // last segment.
        assertRef("x", RefType.BRANCH, ImmutableMap.of("GIT_BRANCH", "origin/feature/x",
                "bamboo_planRepository_branch", "bamboo"));
        assertRef("bamboo", RefType.BRANCH, ImmutableMap.of("bamboo_planRepository_branch", "bamboo"));
        // When the pull-request slug equals the repository slug, the plain branch is used. When
        // the slug differs, the ref becomes the slug followed by the pull-request branch.
        assertRef("dev", RefType.BRANCH, ImmutableMap.of("TRAVIS_BRANCH", "dev",
                "TRAVIS_PULL_REQUEST_SLUG", "org/repo", "TRAVIS_REPO_SLUG", "org/repo"));
        assertRef("fork/repo/fix", RefType.BRANCH, ImmutableMap.of("TRAVIS_BRANCH", "dev",
                "TRAVIS_PULL_REQUEST_BRANCH", "fix",
                "TRAVIS_PULL_REQUEST_SLUG", "fork/repo", "TRAVIS_REPO_SLUG", "org/repo"));

        // An annotated tag on HEAD beats the branch when no variables are set, but a branch
        // variable still beats the tag.
        git.tag().setName("v1").setAnnotated(true).setMessage("v1").call();
        assertRef("v1", RefType.TAG, NO_ENV);
        assertRef("x", RefType.BRANCH, ImmutableMap.of("GIT_BRANCH", "x"));
    }

    @Test
    void detachedHeadIsNamedThroughGitDescribe() throws Exception {
        // Checking out main's tip commit detaches HEAD, yet the ref is still named main.
        git.checkout().setName(newCommit.getName()).call();
        assertRef("main", RefType.BRANCH, NO_ENV);
        // `git describe --all --exact-match` fails on a commit that is neither a branch's tip nor tagged
        git.checkout().setName(oldCommit.getName()).call();
        assertRef(oldCommit.getName(), RefType.COMMIT, NO_ENV);
    }

    @Test
    void aDetachedHeadAboveABranchIsNamedByItsCommit() throws Exception {
        // release points at the old commit and main moves on to c.txt, so the checked-out commit
        // is no branch's tip and is named by its hash.
        git.branchCreate().setName("release").setStartPoint(oldCommit).call();
        commit("c.txt", "Cy", "cy@example.com", 0);
        git.checkout().setName(newCommit.getName()).call();
        assertRef(newCommit.getName(), RefType.COMMIT, NO_ENV);
    }

    private void assertRef(String name, RefType type, Map<String, String> env) throws Exception {
        MetaGit meta = GitUtils.getGitMetaData(dir, 0, env, ALL_INFO);
        assertEquals(name, meta.getRefName());
        assertEquals(type, meta.getRefType());
    }

    @Test
    void takesTheMetadataFromTheEnvironmentWhenAsked() throws Exception {
        Map<String, String> env = new HashMap<>();
        // The key alone, with an empty value, switches the metadata over to the environment values
        // below.
        env.put(GitUtils.GITLESS_ENV_KEY, "");
        env.put("SRCCLR_SCM_REF", "release");
        env.put("SRCCLR_SCM_REF_TYPE", "tag");
        env.put("SRCCLR_SCM_REV", "abc123");
        env.put("SRCCLR_SCM_URI", "https://example.invalid/org/repo.git");
        env.put("SRCCLR_SCM_SUB_PATH", "module");

        MetaGit meta = GitUtils.getGitMetaData(dir, 0, env, ALL_INFO);
        assertEquals("release", meta.getRefName());
        assertEquals(RefType.TAG, meta.getRefType());
        assertEquals("abc123", meta.getHead());
        assertEquals(URI.create("https://example.invalid/org/repo.git"), meta.getRemote());
        assertEquals("module", meta.getSubPath());
        assertTrue(meta.getCommits().isEmpty());

        // An empty revision makes both head and ref come from git again, so the ref is main rather
        // than release.
        env.put("SRCCLR_SCM_REV", "");
        MetaGit fromGit = GitUtils.getGitMetaData(dir, 0, env, ALL_INFO);
        assertEquals(newCommit.getName(), fromGit.getHead());
        assertEquals("main", fromGit.getRefName());
    }

    @Test
    void onlyNotFoundAndUnauthorizedMeanPrivate() throws Exception {
        // Only 404 and 401 mean private; 200 and 403 count as open. Once the server is stopped and
        // cannot be reached, the repository also counts as open.
        assertFalse(GitUtils.isOpenRepository(local(404)));
        assertFalse(GitUtils.isOpenRepository(local(401)));
        assertTrue(GitUtils.isOpenRepository(local(200)));
        assertTrue(GitUtils.isOpenRepository(local(403)));
        server.stop(0);
        assertTrue(GitUtils.isOpenRepository(local(404)));

        // An http URI is valid, while a file URI and null are not.
        assertTrue(GitUtils.isValidRemote(URI.create(local(200))));
        assertFalse(GitUtils.isValidRemote(dir.toURI()));
        assertFalse(GitUtils.isValidRemote(null));
    }

    @Test
    void noProxyEntriesMatchHostsAndSubdomains() throws Exception {
        URL url = new URL("https://git.example.com/org/repo.git");
        // "*" matches any host. A leading-dot entry matches its subdomains and the bare domain,
        // but not a host that merely ends in the same letters. An entry without a dot matches only
        // that exact host.
        assertTrue(GitUtils.shouldNotProxyForUrl(url, Arrays.asList("*")));
        assertTrue(GitUtils.shouldNotProxyForUrl(url, Arrays.asList("other.org", ".example.com")));
        assertTrue(GitUtils.shouldNotProxyForUrl(new URL("https://example.com"), Arrays.asList(".example.com")));
        assertTrue(GitUtils.shouldNotProxyForUrl(url, Arrays.asList("git.example.com")));
        assertFalse(GitUtils.shouldNotProxyForUrl(new URL("https://badexample.com"), Arrays.asList(".example.com")));
        assertFalse(GitUtils.shouldNotProxyForUrl(url, Arrays.asList("example.com")));
    }

    @Test
    void convertsRemotesToHttps() {
        // scp-style and ssh remotes become https, with the colon after the host turned into a
        // slash. http is kept as it is, and a remote with no scheme gets https.
        assertEquals("https://example.com/org/repo.git", GitUtils.convertGitToHttps("git@example.com:org/repo.git"));
        assertEquals("https://example.com/org/repo.git", GitUtils.convertGitToHttps("ssh://git@example.com/org/repo.git"));
        assertEquals("http://example.com/r", GitUtils.convertGitToHttps("http://example.com/r"));
        assertEquals("https://example.com/r", GitUtils.convertGitToHttps("example.com/r"));
    }

    @Test
    void untrackedFilesStillCountAsClean() throws Exception {
        // An untracked file leaves the repository clean, while changing the tracked a.txt makes it
        // dirty.
        assertTrue(GitUtils.isRepoClean(dir));
        Files.write(new File(dir, "new.txt").toPath(), new byte[] {1});
        assertTrue(GitUtils.isRepoClean(dir));
        Files.write(new File(dir, "a.txt").toPath(), new byte[] {2});
        assertFalse(GitUtils.isRepoClean(dir));
    }

    @Test
    void aFolderOutsideAnyRepositoryIsAnError(@TempDir File plain) {
        // isRepoClean wraps the failure in a RuntimeException whose message starts with the
        // command and the folder, whereas getCommitHash throws IOException.
        RuntimeException e = assertThrows(RuntimeException.class, () -> GitUtils.isRepoClean(plain));
        assertTrue(e.getMessage().startsWith("Error running git status --porcelain in " + plain));
        assertThrows(IOException.class, () -> GitUtils.getCommitHash(plain));
    }

    @Test
    void queriesTheRepository() throws Exception {
        setOrigin("git@example.invalid:org/repo.git");
        // The scheme and user part are removed. A URL given in the environment map takes
        // precedence over origin.
        assertEquals("example.invalid/org/repo.git", GitUtils.getRepoUrl(dir, NO_ENV));
        assertEquals("ci.invalid/a/b.git",
                GitUtils.getRepoUrl(dir, ImmutableMap.of("GIT_URL", "https://ci.invalid/a/b.git")));
        // Called from the sub folder, it still yields the repository's HEAD.
        assertEquals(newCommit.getName(), GitUtils.getCommitHash(new File(dir, "sub")));
        assertEquals("main", GitUtils.getBranch(dir));

        // runGit returns the stdout lines. runGitWithStderr returns stdout and stderr as two
        // lists; git log lists the newest commit first.
        assertEquals(Arrays.asList(newCommit.getName()), GitUtils.runGit(dir, "rev-parse", "HEAD"));
        List<List<String>> outAndErr = GitUtils.runGitWithStderr(dir, "log", "--format=%an");
        assertEquals(Arrays.asList(Arrays.asList("Bob", "Ann"), Collections.emptyList()), outAndErr);
        // Run from the sub folder, or with an unknown command, runGit returns an empty list rather
        // than throwing. A folder that does not exist raises IllegalArgumentException.
        assertTrue(GitUtils.runGit(new File(dir, "sub"), "rev-parse", "HEAD").isEmpty());
        assertTrue(GitUtils.runGit(dir, "no-such-command").isEmpty());
        assertThrows(IllegalArgumentException.class, () -> GitUtils.runGit(new File(dir, "missing"), "status"));
    }

    @Test
    @Timeout(30)
    void runGitReadsAnOutputLargerThanThePipe() throws Exception {
        // 10000 lines make an output far larger than a pipe buffer, so it has to be read while git
        // is still running; the timeout turns a hang into a test failure.
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 10000; i++) {
            big.append("line ").append(i).append(" of a file bigger than a pipe buffer\n");
        }
        new File(dir, "data").mkdir();
        Files.write(new File(dir, "data/big.txt").toPath(), big.toString().getBytes(StandardCharsets.UTF_8));
        git.add().addFilepattern(".").call();
        git.commit().setMessage("big").call();

        List<String> lines = GitUtils.runGit(dir, "show", "HEAD:data/big.txt");
        assertEquals(10000, lines.size());
        assertEquals("line 9999 of a file bigger than a pipe buffer", lines.get(9999));
    }

    @Test
    void aRepositoryBeforeItsFirstCommitHasNoHashAndNoHistory(@TempDir File empty) throws Exception {
        // Before the first commit there is no hash and no history, yet a branch name is still
        // returned.
        Git.init().setDirectory(empty).call().close();
        assertEquals(null, GitUtils.getCommitHash(empty));
        assertNotNull(GitUtils.getBranch(empty));
        assertTrue(GitUtils.getGitMetaData(empty, 0, NO_ENV, ALL_INFO).getCommits().isEmpty());
    }
}
