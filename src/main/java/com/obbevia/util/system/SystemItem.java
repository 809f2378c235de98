/*
 * Lists the items that can be inspected, each with a display title, an executable name, the
 * arguments that make it print its version, a pattern for extracting the version, and an assessor
 * for judging it. OS and JAVA have no executable, so getValuesWithExec leaves them out and
 * SystemInfo fills them from system properties. SystemInfo reads the named group "version" from
 * the matched output. assess rejects a missing or blank version before delegating to the item's
 * assessor, which is ComposerRequirementAssessor for PHP and COMPOSER and NoRequirementsAssessor
 * for the others.
 */
package com.obbevia.util.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public enum SystemItem {
    OS(
            "OS",
            null,
            null, NoRequirementsAssessor.getInstance()
    ),
    JAVA(
            "Java",
            null,
            null, NoRequirementsAssessor.getInstance()
    ),
    /**
     * No leading ^ is needed because matches() anchors the whole output, and DOTALL lets the
     * trailing .*? absorb later lines; "git version 2.30.1" gives 2.30.1.
     */
    GIT(
            "Git",
            "git",
            Pattern.compile("git version (?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    MAVEN(
            "Maven",
            "mvn",
            Pattern.compile("^Apache Maven (?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    /**
     * The version is the first whitespace-free token of the whole output, so any text printed
     * before it becomes part of the version.
     */
    NPM(
            "NPM",
            "npm",
            Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    BUNDLER(
            "Bundler",
            "bundler",
            Pattern.compile("^Bundler version (?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    GEM(
            "Gem",
            "gem",
            Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    PYTHON(
            "Python",
            "python",
            Pattern.compile("Python (?<version>\\S+).*?", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    PIP(
            "PIP",
            "pip",
            Pattern.compile("pip (?<version>\\S+).*?", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    /**
     * With MULTILINE, ^ can match after any newline, and the leading .+ needs at least one
     * character before it. The pattern therefore fits output where the "Gradle" line follows other
     * text, but not output that begins with "Gradle".
     */
    GRADLE(
            "Gradle",
            "gradle",
            Pattern.compile(".+^Gradle (?<version>\\S+).*?$", Pattern.DOTALL | Pattern.MULTILINE),
            NoRequirementsAssessor.getInstance()
    ),
    BOWER(
            "Bower",
            "bower",
            Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    /**
     * Uses a single-dash -version instead of the default, and escapes the parentheses around TM so
     * they match literally.
     */
    ANT(
            "Ant",
            "ant",
            Collections.singletonList("-version"),
            Pattern.compile("^Apache Ant\\(TM\\) version (?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    YARN(
            "Yarn",
            "yarn",
            Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    COCOAPODS(
            "CocoaPods",
            "pod",
            Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    /**
     * The greedy .+ with DOTALL backtracks to the last "[info] " in the output, so the version is
     * the token after that final occurrence.
     */
    SBT(
            "sbt",
            "sbt",
            Arrays.asList("-Dsbt.log.noformat=true", "sbtVersion"),
            Pattern.compile(".+\\[info\\] (?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    GO(
            "Go",
            "go",
            Arrays.asList("version"),
            Pattern.compile("^go version go(?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    GLIDE(
            "Glide",
            "glide",
            Arrays.asList("--version"),
            Pattern.compile("^glide version (?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    TRASH(
            "Trash",
            "trash",
            Arrays.asList("--version"),
            Pattern.compile("^trash version (?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    /**
     * SystemInfo.getVersion ignores the exit code only for this item, so its output is still
     * parsed after a nonzero exit.
     */
    GOVENDOR(
            "Govendor",
            "govendor",
            Arrays.asList("-version"),
            Pattern.compile("^(?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    GODEP(
            "Godep",
            "godep",
            Arrays.asList("version"),
            Pattern.compile("^godep (?<version>\\S+).*?$", Pattern.DOTALL),
            NoRequirementsAssessor.getInstance()
    ),
    /**
     * The \s* around "version" and the colon allow any spacing, including newlines; "dep:\n
     * version : v0.5.0" gives v0.5.0.
     */
    DEP(
            "Dep",
            "dep",
            Arrays.asList("version"),
            Pattern.compile("^dep:\\s*version\\s*:\\s*(?<version>\\S+).*?$", Pattern.DOTALL | Pattern.MULTILINE),
            NoRequirementsAssessor.getInstance()
    ),
    /**
     * Assessed by ComposerRequirementAssessor, which compares the parsed version with a minimum
     * PHP version.
     */
    PHP(
            "PHP",
            "php",
            Pattern.compile("^PHP (?<version>\\S+).*?$", Pattern.DOTALL | Pattern.MULTILINE),
            ComposerRequirementAssessor.getInstance()
    ),
    COMPOSER(
        "Composer",
        "composer",
        Pattern.compile("^Composer version (?<version>\\S+).*?$", Pattern.DOTALL),
            ComposerRequirementAssessor.getInstance()
    )
    ;

    private final String title;
    private final String executable;
    private final List<String> versionArgument;
    private final Pattern versionPattern;
    private final SystemItemRequirementAssessor requirementAssessor;

    /**
     * Passed by the four-argument constructor, so items without an explicit argument list run
     * their tool with --version.
     */
    private static final String DEFAULT_VERSION_ARGUMENT = "--version";

    SystemItem(String title, String executable, Pattern versionPattern, SystemItemRequirementAssessor requirementAssessor) {
        this(title, executable, Collections.singletonList(DEFAULT_VERSION_ARGUMENT), versionPattern, requirementAssessor);
    }

    SystemItem(String title, String executable, List<String> versionArgument, Pattern versionPattern, SystemItemRequirementAssessor requirementAssessor) {
        this.title = title;
        this.executable = executable;
        this.versionArgument = versionArgument;
        this.versionPattern = versionPattern;
        this.requirementAssessor = requirementAssessor;
    }

    @Override
    public String toString() {
        return title;
    }

    public String getExecutable() {
        return executable;
    }

    /**
     * Builds a new list in declaration order on each call, so callers can modify it; OS and JAVA
     * are excluded because their executable is null.
     */
    public static List<SystemItem> getValuesWithExec() {
        ArrayList<SystemItem> valuesWithExec = new ArrayList<>(SystemItem.values().length);
        for (SystemItem systemItem : SystemItem.values()) {
            if (systemItem.getExecutable() != null) {
                valuesWithExec.add(systemItem);
            }
        }

        return valuesWithExec;
    }

    public Pattern getVersionPattern() {
        return this.versionPattern;
    }

    public List<String> getVersionArgument() {
        return versionArgument;
    }

    /**
     * Looks this item up in the results; an item that was not collected gives null, which the
     * overload below reports as a missing installation.
     */
    public void assess(SystemInfoResults results) throws SystemItemRequirementNotMetException{
        SystemInfoResult result = results.getItem(this);
        assess(result);
    }

    /**
     * A null result or a blank version (null, empty or whitespace) fails with "Couldn't find ...".
     * The text "Unable to determine version" is not blank, so it still reaches the item's
     * assessor.
     */
    public void assess(SystemInfoResult result) throws SystemItemRequirementNotMetException {
        if (result == null || StringUtils.isBlank(result.getVersion())) {
            throw new SystemItemRequirementNotMetException(String.format("Couldn't find %s installation.", this.toString()));
        }
        requirementAssessor.assess(result);
    }
}
