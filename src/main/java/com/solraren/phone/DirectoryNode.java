/*
 * Per-device cache node: FileListCache sets path to the device id and maps each directory path to
 * its listing.
 */
package com.solraren.phone;

import com.solraren.sns.FileEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DirectoryNode {

  String path;

  Map<String, List<FileEntry>> entries = new HashMap();
}
