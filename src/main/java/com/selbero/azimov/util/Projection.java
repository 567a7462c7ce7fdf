/*
 * Collects the column expressions of a database projection without duplicates and finds a column's
 * position by name. For each expression it keeps the name a result column would carry, which is
 * the text after the last space as in "expr AS alias". It looks that name up exactly first and
 * then again with any "table." prefix removed.
 */
package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class Projection {
  /**
   * Column expressions in insertion order, as passed to the query.
   */
  private ArrayList<String> projection = new ArrayList<>();
  /**
   * Parallel to projection: index i in both lists refers to the same column, which is why add()
   * appends to both together.
   */
  private ArrayList<String> columnNames = new ArrayList<>();

  public Projection(String... strings) {
    for (String s : strings) {
      add(s);
    }
  }

  /**
   * "t.title AS name" is stored as "name", while "s.id" has no space and is stored whole.
   */
  private void addColumnName(String columnName) {
    int lastIndex = columnName.lastIndexOf(" ");
    if (lastIndex < 0) {
      columnNames.add(columnName);
    } else {
      columnNames.add(columnName.substring(lastIndex + 1));
    }
  }

  /**
   * Cuts at the first '.', so "a.b.c" becomes "b.c" and text without a dot is returned unchanged.
   */
  private String stripTablePrefix(String column) {
    int lastIndex = column.indexOf('.');

    if (lastIndex < 0) {
      return column;
    } else {
      return column.substring(lastIndex + 1);
    }
  }

  /**
   * A duplicate expression is ignored by exact string comparison, which keeps both lists the same
   * length.
   */
  public void add(String column) {
    if (!this.projection.contains(column)) {
      this.projection.add(column);
      addColumnName(column);
    }
  }

  public String join() {
    return TextUtils.join(",", projection);
  }

  public String[] toArray() {
    return projection.toArray(new String[projection.size()]);
  }

  /**
   * With columns ["s.id", "name"], indexOf("id") finds nothing in the exact pass, then matches
   * "s.id" after stripping and returns 0; a name found in neither pass returns -1.
   */
  public int indexOf(String columnName) {
    for (int i = 0; i < columnNames.size(); i++) {
      if (columnNames.get(i).equals(columnName)) {
        return i;
      }
    }

    // The stripped pass returns the first column whose unprefixed name matches, so "a.id" and
    // "b.id" both match only the first of them.
    for (int i = 0; i < columnNames.size(); i++) {
      if (stripTablePrefix(columnNames.get(i)).equals(stripTablePrefix(columnName))) {
        return i;
      }
    }

    return -1;
  }
}
