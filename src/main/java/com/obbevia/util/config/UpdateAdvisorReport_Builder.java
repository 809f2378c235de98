package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.BaseStream;

abstract class UpdateAdvisorReport_Builder {

  public static UpdateAdvisorReport.Builder from(UpdateAdvisorReport value) {
    return new UpdateAdvisorReport.Builder().mergeFrom(value);
  }

  /**
   * Holds an ImmutableList until the first change, and each mutating method first copies it into
   * an ArrayList. If nothing is added, build yields an empty list.
   */
  private List<UpdateAdvice> updateAdvices = ImmutableList.of();

  /**
   * Adds {@code element} to {@link UpdateAdvisorReport#getUpdateAdvices()}.
   *
   * @param element element to be added
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code element} is null
   */
  public UpdateAdvisorReport.Builder addUpdateAdvices(UpdateAdvice element) {
    if (updateAdvices instanceof ImmutableList) {
      this.updateAdvices = new ArrayList<>(updateAdvices);
    }
    // The null check comes after the copy, so a null element can leave the list converted but
    // unchanged.
    this.updateAdvices.add(Preconditions.checkNotNull(element));
    return (UpdateAdvisorReport.Builder) this;
  }

  /**
   * Adds {@code elements} to {@link UpdateAdvisorReport#getUpdateAdvices()}.
   *
   * @param elements elements to be added
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code elements} contains a null entry
   */
  public UpdateAdvisorReport.Builder addUpdateAdvices(UpdateAdvice... elements) {
    return addAllUpdateAdvices(Arrays.asList(elements));
  }

  /**
   * Adds all elements contained in {@code elements}
   * to {@link UpdateAdvisorReport#getUpdateAdvices()}.
   *
   * @param elements {@code Spliterator} containing elements to be added
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code elements} contains a null entry
   */
  public UpdateAdvisorReport.Builder addAllUpdateAdvices(Spliterator<? extends UpdateAdvice> elements) {
    // Pre-sizes only when the spliterator reports an exact size from 1 to Integer.MAX_VALUE, which
    // keeps the int cast exact. The ArrayList cast depends on the conversion just above.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      if (elementsSize > 0 && elementsSize <= Integer.MAX_VALUE) {
        if (updateAdvices instanceof ImmutableList) {
          this.updateAdvices = new ArrayList<>(updateAdvices);
        }
        ((ArrayList<UpdateAdvice>) updateAdvices).ensureCapacity(updateAdvices.size() + (int) elementsSize);
      }
    }
    // A null element throws partway through, and the elements added before it stay.
    elements.forEachRemaining(this::addUpdateAdvices);
    return (UpdateAdvisorReport.Builder) this;
  }

  /**
   * Adds all elements contained in {@code elements}
   * to {@link UpdateAdvisorReport#getUpdateAdvices()}.
   *
   * @param elements {@code BaseStream} containing elements to be added
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code elements} contains a null entry
   */
  public UpdateAdvisorReport.Builder addAllUpdateAdvices(BaseStream<? extends UpdateAdvice, ?> elements) {
    return addAllUpdateAdvices(elements.spliterator());
  }

  /**
   * Adds all elements contained in {@code elements}
   * to {@link UpdateAdvisorReport#getUpdateAdvices()}.
   *
   * @param elements {@code Iterable} containing elements to be added
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code elements} contains a null entry
   */
  @JsonProperty("updateAdvices")
  public UpdateAdvisorReport.Builder addAllUpdateAdvices(Iterable<? extends UpdateAdvice> elements) {
    return addAllUpdateAdvices(elements.spliterator());
  }

  /**
   * Mutate the contents of {@link UpdateAdvisorReport#getUpdateAdvices()}.
   *
   * @param mutator collection updater to apply
   * @return this {@code Builder} object
   */
  public UpdateAdvisorReport.Builder mutateUpdateAdvices(Consumer<? super List<UpdateAdvice>> mutator) {
    if (updateAdvices instanceof ImmutableList) {
      this.updateAdvices = new ArrayList<>(updateAdvices);
    }
    mutator.accept(updateAdvices);
    return (UpdateAdvisorReport.Builder) this;
  }

  /**
   * Clears the contents returned by {@link UpdateAdvisorReport#getUpdateAdvices()}.
   *
   * @return this {@code Builder} object
   */
  public UpdateAdvisorReport.Builder clearUpdateAdvices() {
    if (updateAdvices instanceof ImmutableList) {
      this.updateAdvices = ImmutableList.of();
    } else {
      this.updateAdvices.clear();
    }
    return (UpdateAdvisorReport.Builder) this;
  }

  /**
   * Returns an unmodifiable view of the value that will be returned by {@link UpdateAdvisorReport#getUpdateAdvices()}.
   *
   * @return an unmodifiable view of the value that will be returned by {@link UpdateAdvisorReport#getUpdateAdvices()}
   */
  public List<UpdateAdvice> getUpdateAdvices() {
    // Converts first so the returned unmodifiable view reflects later additions.
    if (updateAdvices instanceof ImmutableList) {
      this.updateAdvices = new ArrayList<>(updateAdvices);
    }
    return Collections.unmodifiableList(updateAdvices);
  }

  /**
   * Sequentially merges the contents of {@code value} into this builder.
   * Collection attributes are added.
   *
   * @param value whose contents will be merged into this builder
   * @return this builder for use in a chained invocation
   * @throws NullPointerException if {@code value} is null
   */
  public UpdateAdvisorReport.Builder mergeFrom(UpdateAdvisorReport value) {
    // The identity check relies on ImmutableList.of() returning one shared empty instance. It
    // passes only while this builder still holds that list, and then value's list is taken whole.
    // Otherwise its elements are appended.
    if ((value instanceof Value) && (this.updateAdvices == ImmutableList.<UpdateAdvice>of())) {
      this.updateAdvices = ImmutableList.copyOf(value.getUpdateAdvices());
    } else {
      addAllUpdateAdvices(value.getUpdateAdvices());
    }
    return (UpdateAdvisorReport.Builder) this;
  }

  /**
   * Sequentially merges the contents of {@code template} into this builder.
   * Collection attributes are added.
   *
   * @param template whose contents will be merged into this builder
   * @return this builder for use in a chained invocation
   * @throws NullPointerException if {@code template} is null
   */
  public UpdateAdvisorReport.Builder mergeFrom(UpdateAdvisorReport.Builder template) {
    // Upcast to access private fields.
    UpdateAdvisorReport_Builder base = (UpdateAdvisorReport_Builder) template;
    // Reads template's field directly instead of through getUpdateAdvices, which would convert
    // template's list.
    addAllUpdateAdvices(base.updateAdvices);
    return (UpdateAdvisorReport.Builder) this;
  }

  /**
   * Resets the state of this builder.
   *
   * @return this builder for use in a chained invocation
   */
  public UpdateAdvisorReport.Builder clear() {
    clearUpdateAdvices();
    return (UpdateAdvisorReport.Builder) this;
  }

  /**
   * Returns a newly-created {@link UpdateAdvisorReport} based on the contents of the {@code Builder}.
   */
  public UpdateAdvisorReport build() {
    // Nothing is required, so build always succeeds. Value copies the list, so later builder
    // changes do not show in it.
    return new Value(this);
  }

  /**
   * Returns a newly-created partial {@link UpdateAdvisorReport}
   * for use in unit tests.
   */
  @VisibleForTesting
  public UpdateAdvisorReport buildPartial() {
    return new Partial(this);
  }

  private static final class Value implements UpdateAdvisorReport {

    private final List<UpdateAdvice> updateAdvices;

    private Value(UpdateAdvisorReport_Builder builder) {
      this.updateAdvices = ImmutableList.copyOf(builder.updateAdvices);
    }

    @Override
    @JsonProperty("updateAdvices")
    public List<UpdateAdvice> getUpdateAdvices() {
      return updateAdvices;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(updateAdvices, other.updateAdvices);
    }

    @Override
    public int hashCode() {
      return Objects.hash(updateAdvices);
    }

    @Override
    public String toString() {
      return "UpdateAdvisorReport"
          + "{updateAdvices=" + updateAdvices
          + "}";
    }
  }

  private static final class Partial implements UpdateAdvisorReport {

    private final List<UpdateAdvice> updateAdvices;

    Partial(UpdateAdvisorReport_Builder builder) {
      this.updateAdvices = ImmutableList.copyOf(builder.updateAdvices);
    }

    @Override
    @JsonProperty("updateAdvices")
    public List<UpdateAdvice> getUpdateAdvices() {
      return updateAdvices;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(updateAdvices, other.updateAdvices);
    }

    @Override
    public int hashCode() {
      return Objects.hash(updateAdvices);
    }

    @Override
    public String toString() {
      return "partial UpdateAdvisorReport{updateAdvices=" + updateAdvices + "}";
    }
  }
}
