/*
 * Holds a matched library's id, name, coordinate1 and its list of instances, stored as given.
 * ScanExample builds each one with a single instance whose id equals the library's.
 */
package com.obbevia.api.data.evidence;

import java.util.List;

/**
 * A library that the API matched, with its instances (versions).
 */
public final class LibraryModel {

  private final Long id;
  private final String name;
  private final String coordinate1;
  private final List<LibraryInstanceModel> instances;

  public LibraryModel(
      Long id,
      String name,
      String coordinate1,
      List<LibraryInstanceModel> instances) {
    this.id = id;
    this.name = name;
    this.coordinate1 = coordinate1;
    this.instances = instances;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getCoordinate1() {
    return coordinate1;
  }

  public List<LibraryInstanceModel> getInstances() {
    return instances;
  }
}
