package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.evidence.Evidence;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * Base of UpdateAdvice.Builder. It tracks which of the five properties are still unset and refuses
 * to build until none are. Every method casts this to UpdateAdvice.Builder, so each instance must
 * be one.
 */
abstract class UpdateAdvice_Builder {

  /**
   * Copies every property of value; see mergeFrom for which properties it reads and when it
   * throws.
   */
  public static UpdateAdvice.Builder from(UpdateAdvice value) {
    return new UpdateAdvice.Builder().mergeFrom(value);
  }

  /**
   * skipNulls lets Partial.toString drop an unset property by passing null for it.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

  /**
   * toString returns the property name, so an EnumSet of these prints as, for example,
   * [libraryName, evidence].
   */
  private static enum Property {
    LIBRARY_NAME("libraryName"),
    LANGUAGE_TYPE("languageType"),
    EVIDENCE("evidence"),
    UPDATE_TO_VERSION("updateToVersion"),
    BUILD_BREAKING_STATE("buildBreakingState");

    private final String name;

    private Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  private String libraryName;
  private String languageType;
  private Evidence evidence;
  private String updateToVersion;
  private UpdateAdvice.BuildBreakingState buildBreakingState;

  /**
   * Starts holding every property, and each setter removes its own. An empty set is the only state
   * in which build succeeds. A field can be null only while its property is still listed.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * Sets the value to be returned by {@link UpdateAdvice#getLibraryName()}.
   *
   * @param libraryName value to set
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code libraryName} is null
   */
  @JsonProperty("libraryName")
  public UpdateAdvice.Builder setLibraryName(String libraryName) {
    // The null check runs before the field and the unset set change, so a null argument throws and
    // leaves the builder as it was.
    this.libraryName = Preconditions.checkNotNull(libraryName);
    _unsetProperties.remove(Property.LIBRARY_NAME);
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link UpdateAdvice#getLibraryName()}.
   *
   * @param mapper function to apply to the current {@code libraryName} value
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null or returns null
   * @throws IllegalStateException if {@code libraryName} is not set
   */
  public UpdateAdvice.Builder mapLibraryName(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    // The getter runs first, so an unset property throws IllegalStateException before the mapper
    // is called. A null result from the mapper is rejected by the setter.
    return setLibraryName(mapper.apply(getLibraryName()));
  }

  /**
   * Returns the value that will be returned by {@link UpdateAdvice#getLibraryName()}.
   *
   * @return the value that will be returned by the getter method
   * @throws IllegalStateException if {@code libraryName} is not set
   */
  public String getLibraryName() {
    // Checks the unset set, not the field, so a property that was never set fails instead of
    // returning null.
    Preconditions.checkState(!_unsetProperties.contains(Property.LIBRARY_NAME),
        "libraryName not set");
    return libraryName;
  }

  /**
   * Sets the value to be returned by {@link UpdateAdvice#getLanguageType()}.
   *
   * @param languageType value to set
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code languageType} is null
   */
  @JsonProperty("languageType")
  public UpdateAdvice.Builder setLanguageType(String languageType) {
    this.languageType = Preconditions.checkNotNull(languageType);
    _unsetProperties.remove(Property.LANGUAGE_TYPE);
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link UpdateAdvice#getLanguageType()}.
   *
   * @param mapper function to apply to the current {@code languageType} value
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null or returns null
   * @throws IllegalStateException if {@code languageType} is not set
   */
  public UpdateAdvice.Builder mapLanguageType(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    return setLanguageType(mapper.apply(getLanguageType()));
  }

  /**
   * Returns the value that will be returned by {@link UpdateAdvice#getLanguageType()}.
   *
   * @return the value that will be returned by the getter method
   * @throws IllegalStateException if {@code languageType} is not set
   */
  public String getLanguageType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.LANGUAGE_TYPE),
        "languageType not set");
    return languageType;
  }

  /**
   * Sets the value to be returned by {@link UpdateAdvice#getEvidence()}.
   *
   * @param evidence value to set
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code evidence} is null
   */
  @JsonProperty("evidence")
  public UpdateAdvice.Builder setEvidence(Evidence evidence) {
    this.evidence = Preconditions.checkNotNull(evidence);
    _unsetProperties.remove(Property.EVIDENCE);
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link UpdateAdvice#getEvidence()}.
   *
   * @param mapper function to apply to the current {@code evidence} value
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null or returns null
   * @throws IllegalStateException if {@code evidence} is not set
   */
  public UpdateAdvice.Builder mapEvidence(UnaryOperator<Evidence> mapper) {
    Preconditions.checkNotNull(mapper);
    return setEvidence(mapper.apply(getEvidence()));
  }

  /**
   * Returns the value that will be returned by {@link UpdateAdvice#getEvidence()}.
   *
   * @return the value that will be returned by the getter method
   * @throws IllegalStateException if {@code evidence} is not set
   */
  public Evidence getEvidence() {
    Preconditions.checkState(!_unsetProperties.contains(Property.EVIDENCE), "evidence not set");
    return evidence;
  }

  /**
   * Sets the value to be returned by {@link UpdateAdvice#getUpdateToVersion()}.
   *
   * @param updateToVersion value to set
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code updateToVersion} is null
   */
  @JsonProperty("updateToVersion")
  public UpdateAdvice.Builder setUpdateToVersion(String updateToVersion) {
    this.updateToVersion = Preconditions.checkNotNull(updateToVersion);
    _unsetProperties.remove(Property.UPDATE_TO_VERSION);
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link UpdateAdvice#getUpdateToVersion()}.
   *
   * @param mapper function to apply to the current {@code updateToVersion} value
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null or returns null
   * @throws IllegalStateException if {@code updateToVersion} is not set
   */
  public UpdateAdvice.Builder mapUpdateToVersion(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    return setUpdateToVersion(mapper.apply(getUpdateToVersion()));
  }

  /**
   * Returns the value that will be returned by {@link UpdateAdvice#getUpdateToVersion()}.
   *
   * @return the value that will be returned by the getter method
   * @throws IllegalStateException if {@code updateToVersion} is not set
   */
  public String getUpdateToVersion() {
    Preconditions.checkState(!_unsetProperties.contains(Property.UPDATE_TO_VERSION),
        "updateToVersion not set");
    return updateToVersion;
  }

  /**
   * Sets the value to be returned by {@link UpdateAdvice#getBuildBreakingState()}.
   *
   * @param buildBreakingState value to set
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code buildBreakingState} is null
   */
  @JsonProperty("buildBreakingState")
  public UpdateAdvice.Builder setBuildBreakingState(UpdateAdvice.BuildBreakingState buildBreakingState) {
    this.buildBreakingState = Preconditions.checkNotNull(buildBreakingState);
    _unsetProperties.remove(Property.BUILD_BREAKING_STATE);
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link UpdateAdvice#getBuildBreakingState()}.
   *
   * @param mapper function to apply to the current {@code buildBreakingState} value
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null or returns null
   * @throws IllegalStateException if {@code buildBreakingState} is not set
   */
  public UpdateAdvice.Builder mapBuildBreakingState(UnaryOperator<UpdateAdvice.BuildBreakingState> mapper) {
    Preconditions.checkNotNull(mapper);
    return setBuildBreakingState(mapper.apply(getBuildBreakingState()));
  }

  /**
   * Returns the value that will be returned by {@link UpdateAdvice#getBuildBreakingState()}.
   *
   * @return the value that will be returned by the getter method
   * @throws IllegalStateException if {@code buildBreakingState} is not set
   */
  public UpdateAdvice.BuildBreakingState getBuildBreakingState() {
    Preconditions.checkState(!_unsetProperties.contains(Property.BUILD_BREAKING_STATE),
        "buildBreakingState not set");
    return buildBreakingState;
  }

  /**
   * Sequentially merges the contents of {@code value} into this builder.
   * Singular attributes are replaced by the value from {@code value}.
   *
   * @param value whose contents will be merged into this builder
   * @return this builder for use in a chained invocation
   * @throws NullPointerException if {@code value} is null
   */
  public UpdateAdvice.Builder mergeFrom(UpdateAdvice value) {
    // A fresh Builder supplies the defaults. A property is copied when the fresh Builder leaves it
    // unset, or when value's differs from that default; otherwise this builder keeps its own. The
    // default getter runs only when that property is set, so it cannot throw here. Every getter of
    // value is called, so a Partial with an unset property throws UnsupportedOperationException,
    // and a null from value fails in the setter.
    UpdateAdvice_Builder _defaults = new UpdateAdvice.Builder();
    if (_defaults._unsetProperties.contains(Property.LIBRARY_NAME) || !Objects.equals(value.getLibraryName(), _defaults.getLibraryName())) {
      setLibraryName(value.getLibraryName());
    }
    if (_defaults._unsetProperties.contains(Property.LANGUAGE_TYPE) || !Objects.equals(value.getLanguageType(), _defaults.getLanguageType())) {
      setLanguageType(value.getLanguageType());
    }
    if (_defaults._unsetProperties.contains(Property.EVIDENCE) || !Objects.equals(value.getEvidence(), _defaults.getEvidence())) {
      setEvidence(value.getEvidence());
    }
    if (_defaults._unsetProperties.contains(Property.UPDATE_TO_VERSION) || !Objects.equals(value.getUpdateToVersion(), _defaults.getUpdateToVersion())) {
      setUpdateToVersion(value.getUpdateToVersion());
    }
    if (_defaults._unsetProperties.contains(Property.BUILD_BREAKING_STATE) || !Objects.equals(value.getBuildBreakingState(), _defaults.getBuildBreakingState())) {
      setBuildBreakingState(value.getBuildBreakingState());
    }
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Sequentially merges the contents of {@code template} into this builder.
   * Singular attributes set in {@code template} replace those of this builder.
   *
   * @param template whose contents will be merged into this builder
   * @return this builder for use in a chained invocation
   * @throws NullPointerException if {@code template} is null
   */
  public UpdateAdvice.Builder mergeFrom(UpdateAdvice.Builder template) {
    // Upcast to access private fields.
    UpdateAdvice_Builder base = (UpdateAdvice_Builder) template;
    UpdateAdvice_Builder _defaults = new UpdateAdvice.Builder();
    // Like mergeFrom(UpdateAdvice), but a property unset in template is skipped. The template
    // getter runs only after the set check, so it never throws IllegalStateException. The upcast
    // is what allows reading template's private unset set.
    if (!base._unsetProperties.contains(Property.LIBRARY_NAME) && (_defaults._unsetProperties.contains(Property.LIBRARY_NAME) || !Objects.equals(template.getLibraryName(), _defaults.getLibraryName()))) {
      setLibraryName(template.getLibraryName());
    }
    if (!base._unsetProperties.contains(Property.LANGUAGE_TYPE) && (_defaults._unsetProperties.contains(Property.LANGUAGE_TYPE) || !Objects.equals(template.getLanguageType(), _defaults.getLanguageType()))) {
      setLanguageType(template.getLanguageType());
    }
    if (!base._unsetProperties.contains(Property.EVIDENCE) && (_defaults._unsetProperties.contains(Property.EVIDENCE) || !Objects.equals(template.getEvidence(), _defaults.getEvidence()))) {
      setEvidence(template.getEvidence());
    }
    if (!base._unsetProperties.contains(Property.UPDATE_TO_VERSION) && (_defaults._unsetProperties.contains(Property.UPDATE_TO_VERSION) || !Objects.equals(template.getUpdateToVersion(), _defaults.getUpdateToVersion()))) {
      setUpdateToVersion(template.getUpdateToVersion());
    }
    if (!base._unsetProperties.contains(Property.BUILD_BREAKING_STATE) && (_defaults._unsetProperties.contains(Property.BUILD_BREAKING_STATE) || !Objects.equals(template.getBuildBreakingState(), _defaults.getBuildBreakingState()))) {
      setBuildBreakingState(template.getBuildBreakingState());
    }
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Resets the state of this builder.
   *
   * @return this builder for use in a chained invocation
   */
  public UpdateAdvice.Builder clear() {
    // Restores a fresh Builder's state, including any defaults it sets, rather than nulling
    // fields. The final set is emptied and refilled instead of being replaced.
    UpdateAdvice_Builder _defaults = new UpdateAdvice.Builder();
    libraryName = _defaults.libraryName;
    languageType = _defaults.languageType;
    evidence = _defaults.evidence;
    updateToVersion = _defaults.updateToVersion;
    buildBreakingState = _defaults.buildBreakingState;
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Returns a newly-created {@link UpdateAdvice} based on the contents of the {@code Builder}.
   */
  public UpdateAdvice build() {
    // The only place completeness is enforced. Property.toString makes the message read, for
    // example, "Not set: [evidence, updateToVersion]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  /**
   * Returns a newly-created partial {@link UpdateAdvice}
   * for use in unit tests.
   */
  @VisibleForTesting
  public UpdateAdvice buildPartial() {
    // Skips the completeness check of build.
    return new Partial(this);
  }

  /**
   * Fields are assigned from the builder once, so later builder calls do not change this value.
   * The Evidence held is the same object the builder held.
   */
  private static final class Value implements UpdateAdvice {

    private final String libraryName;
    private final String languageType;
    private final Evidence evidence;
    private final String updateToVersion;
    private final UpdateAdvice.BuildBreakingState buildBreakingState;

    private Value(UpdateAdvice_Builder builder) {
      this.libraryName = builder.libraryName;
      this.languageType = builder.languageType;
      this.evidence = builder.evidence;
      this.updateToVersion = builder.updateToVersion;
      this.buildBreakingState = builder.buildBreakingState;
    }

    @Override
    @JsonProperty("libraryName")
    public String getLibraryName() {
      return libraryName;
    }

    @Override
    @JsonProperty("languageType")
    public String getLanguageType() {
      return languageType;
    }

    @Override
    @JsonProperty("evidence")
    public Evidence getEvidence() {
      return evidence;
    }

    @Override
    @JsonProperty("updateToVersion")
    public String getUpdateToVersion() {
      return updateToVersion;
    }

    @Override
    @JsonProperty("buildBreakingState")
    public UpdateAdvice.BuildBreakingState getBuildBreakingState() {
      return buildBreakingState;
    }

    @Override
    public boolean equals(Object obj) {
      // A Partial never equals a Value, even with identical property values.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(libraryName, other.libraryName)
          && Objects.equals(languageType, other.languageType)
          && Objects.equals(evidence, other.evidence)
          && Objects.equals(updateToVersion, other.updateToVersion)
          && Objects.equals(buildBreakingState, other.buildBreakingState);
    }

    @Override
    public int hashCode() {
      return Objects.hash(libraryName, languageType, evidence, updateToVersion, buildBreakingState);
    }

    @Override
    public String toString() {
      return "UpdateAdvice"
          + "{libraryName=" + libraryName
          + ", languageType=" + languageType
          + ", evidence=" + evidence
          + ", updateToVersion=" + updateToVersion
          + ", buildBreakingState=" + buildBreakingState
          + "}";
    }
  }

  /**
   * Test-only snapshot that may be incomplete. Reading an unset property throws
   * UnsupportedOperationException rather than returning null.
   */
  private static final class Partial implements UpdateAdvice {

    private final String libraryName;
    private final String languageType;
    private final Evidence evidence;
    private final String updateToVersion;
    private final UpdateAdvice.BuildBreakingState buildBreakingState;
    private final EnumSet<Property> _unsetProperties;

    Partial(UpdateAdvice_Builder builder) {
      this.libraryName = builder.libraryName;
      this.languageType = builder.languageType;
      this.evidence = builder.evidence;
      this.updateToVersion = builder.updateToVersion;
      this.buildBreakingState = builder.buildBreakingState;
      // Cloned so that later setter calls on the builder cannot change which getters of this
      // Partial throw.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    @JsonProperty("libraryName")
    public String getLibraryName() {
      if (_unsetProperties.contains(Property.LIBRARY_NAME)) {
        throw new UnsupportedOperationException("libraryName not set");
      }
      return libraryName;
    }

    @Override
    @JsonProperty("languageType")
    public String getLanguageType() {
      if (_unsetProperties.contains(Property.LANGUAGE_TYPE)) {
        throw new UnsupportedOperationException("languageType not set");
      }
      return languageType;
    }

    @Override
    @JsonProperty("evidence")
    public Evidence getEvidence() {
      if (_unsetProperties.contains(Property.EVIDENCE)) {
        throw new UnsupportedOperationException("evidence not set");
      }
      return evidence;
    }

    @Override
    @JsonProperty("updateToVersion")
    public String getUpdateToVersion() {
      if (_unsetProperties.contains(Property.UPDATE_TO_VERSION)) {
        throw new UnsupportedOperationException("updateToVersion not set");
      }
      return updateToVersion;
    }

    @Override
    @JsonProperty("buildBreakingState")
    public UpdateAdvice.BuildBreakingState getBuildBreakingState() {
      if (_unsetProperties.contains(Property.BUILD_BREAKING_STATE)) {
        throw new UnsupportedOperationException("buildBreakingState not set");
      }
      return buildBreakingState;
    }

    @Override
    public boolean equals(Object obj) {
      // Equality and hash include the unset set along with the five fields.
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(libraryName, other.libraryName)
          && Objects.equals(languageType, other.languageType)
          && Objects.equals(evidence, other.evidence)
          && Objects.equals(updateToVersion, other.updateToVersion)
          && Objects.equals(buildBreakingState, other.buildBreakingState)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(libraryName, languageType, evidence, updateToVersion, buildBreakingState, _unsetProperties);
    }

    @Override
    public String toString() {
      // Lists only the set properties, for example "partial UpdateAdvice{libraryName=a,
      // updateToVersion=2}".
      return "partial UpdateAdvice{"
          + COMMA_JOINER.join(
              _unsetProperties.contains(Property.LIBRARY_NAME) ? null : "libraryName=" + libraryName,
              _unsetProperties.contains(Property.LANGUAGE_TYPE) ? null : "languageType=" + languageType,
              _unsetProperties.contains(Property.EVIDENCE) ? null : "evidence=" + evidence,
              _unsetProperties.contains(Property.UPDATE_TO_VERSION) ? null : "updateToVersion=" + updateToVersion,
              _unsetProperties.contains(Property.BUILD_BREAKING_STATE) ? null : "buildBreakingState=" + buildBreakingState)
          + "}";
    }
  }
}
