/*
 * Orders file entries with directories before files, then by case-sensitive name within each
 * group.
 */
package com.solraren.phone;

import com.solraren.sns.FileEntry;

import java.io.Serializable;
import java.util.Comparator;

class FileEntryComparator implements Serializable, Comparator {

  public int compareEntries(FileEntry a, FileEntry b) {
    if (a.isDirectory) {
      if (b.isDirectory) {
        return a.name.compareTo(b.name);
      }
      return -1;
    }
    if (b.isDirectory) {
      return 1;
    }
    return a.name.compareTo(b.name);
  }

  /**
   * Raw Comparator entry point: any argument that is not a FileEntry throws ClassCastException.
   */
  public int compare(Object a, Object b) {
    return compareEntries((FileEntry) a, (FileEntry) b);
  }
}
