/*
 * Holds a category's name and whether it is viewed. A null name is replaced by a localized default
 * name and marks the category as fake. Equality compares names only, so two categories with the
 * same name and different viewed flags are equal.
 */
package com.oracle.lmeditor.category;

import com.sun.kvem.util.ToolkitResources;

public class SelectableCategory {
  private final static String DEFAULT_NAME = ToolkitResources
                            .getString("LOCATION_EXT.DEFAULT_CATEGORY_NAME");

  private String name;
  private boolean viewed;
  private boolean fake = false;


  public SelectableCategory(String name, boolean viewed) {
    if (name == null) {
      fake = true;
      // Because of this, getName never returns null, which equals relies on.
      this.name = DEFAULT_NAME;
    }
    else {
      this.name = name;
    }
    this.viewed = viewed;
  }

  /**
   * Compares only the names; the viewed and fake flags are ignored.
   */
  public boolean equals(Object oo) {
    if (oo == null) {
      return false;
    }
    if (! (oo instanceof SelectableCategory)) {
      return false;
    }
    SelectableCategory sc = (SelectableCategory)oo;
    return sc.getName().equals(this.name);
  }

  public boolean isViewed() {
    return viewed;
  }

  public boolean isFake() {
    return fake;
  }

  public String getName() {
    return name;
  }

  public void setViewed(boolean viewed) {
    this.viewed = viewed;
  }

  public String toString() {
    return name;
  }
}
