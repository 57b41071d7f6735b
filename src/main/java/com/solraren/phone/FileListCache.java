/*
 * Keeps an in-memory, per-device cache of remote directory listings, keyed first by device id and
 * then by directory path. putEntries fills it, and getEntries and exists read it. createFile,
 * renameEntry and deleteEntry patch cached listings in place after local operations, so the lists
 * handed to putEntries change too. Directory paths are expected to end with "/", matching what
 * getParentPath produces. Most mutators silently do nothing when the device or the parent listing
 * is not cached.
 */
package com.solraren.phone;

import com.solraren.sns.FileEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileListCache {

	// key - deviceId
	private static Map<String, DirectoryNode> directoryCache = new HashMap<String, DirectoryNode>();

	/**
	 * Drops one trailing slash, then keeps everything up to and including the last slash: "/a/b/"
	 * gives "/a/", "/a/b.txt" gives "/a/". A name with no slash, or "/" itself (which becomes ""),
	 * returns null.
	 */
	public static String getParentPath(String filePath) {
		String handlePath = filePath;
		if (handlePath.endsWith("/")) {
			handlePath = handlePath.substring(0, handlePath.lastIndexOf("/"));
		}
		return handlePath.contains("/") ? handlePath.substring(0,
				handlePath.lastIndexOf("/") + 1) : null;
	}

	public static List<FileEntry> getEntries(String deviceId, String directory) {
		if (deviceId == null || directory == null) {
			return null;
		}

		DirectoryNode root = directoryCache.get(deviceId);
		if (root == null) {
			return null;
		}

		return root.entries.get(directory);
	}

	/**
	 * Appends a directory entry (isDirectory is set true) stamped with the current local time,
	 * then re-sorts. path is parent + name, so parent must end with "/". A name already listed
	 * gets a second entry.
	 */
	public static void createFile(String deviceId, String parent, String name) {
		if (deviceId == null || parent == null || name == null)
			return;
		DirectoryNode root = directoryCache.get(deviceId);
		if (root == null) {
			return;
		}
		List<FileEntry> entries = root.entries.get(parent);
		if (entries == null) {
			return;
		}
		FileEntry entry = new FileEntry();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		entry.path = (parent + name);
		entry.name = name;
		entry.isDirectory = true;
		entry.modified = sdf.format(new Date());
		entry.size = 0;
		entry.children = null;
		entries.add(entry);

		sortEntries(entries);
	}

	/**
	 * Creates the device node on first use; a later call for the same directory replaces the
	 * stored list reference.
	 */
	public static void putEntries(String deviceId, String directory,
			List<FileEntry> entries) {
		if (deviceId == null || directory == null || entries == null) {
			return;
		}
		DirectoryNode root = directoryCache.get(deviceId);
		if (root == null) {
			root = new DirectoryNode();
			root.path = deviceId;
			directoryCache.put(deviceId, root);
		}

		root.entries.put(directory, entries);
	}

	public static void sortEntries(List<FileEntry> entries) {
		Collections.sort(entries, new FileEntryComparator());
	}

	/**
	 * Path match is case-insensitive. It recurses only into directories whose path is a
	 * case-sensitive prefix of the target and whose children are loaded.
	 */
	private static boolean containsEntry(List<FileEntry> entries, String path) {
		for (FileEntry entry : entries) {
			if (entry.path.equalsIgnoreCase(path)) {
				return true;
			}

			if (entry.isDirectory && path.startsWith(entry.path)) {
				if (entry.children != null &&
						containsEntry(entry.children, path)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Exact, case-sensitive name match; returns the first hit or null.
	 */
	private static FileEntry findEntry(List<FileEntry> entries, String name) {
		for (FileEntry entry : entries) {
			if (entry.name.equals(name)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Inverse of getParentPath: "/a/b/" gives "b", "/a/b.txt" gives "b.txt", "name" gives "name"
	 * and "/" gives "".
	 */
	public static String getFileName(String filePath) {
		if (filePath == null) {
			return null;
		}

		String handlePath = filePath;
		if (handlePath.endsWith("/")) {
			handlePath = handlePath.substring(0, handlePath.lastIndexOf("/"));
		}
		return handlePath.contains("/") ? handlePath.substring(handlePath
				.lastIndexOf("/") + 1) : handlePath;
	}

	/**
	 * Removes every cached listing whose key starts with filePath, including filePath itself. It
	 * is a plain prefix test, so "/a/b" also drops "/a/bc/". Keys are collected first and removed
	 * afterwards to avoid modifying the key set while iterating it. "/" clears the whole device.
	 */
	public static void removeEntriesUnder(String deviceId, String filePath) {
		if (deviceId == null || filePath == null) {
			return;
		}

		DirectoryNode root = directoryCache.get(deviceId);

		if (root == null) {
			return;
		}

		if (!"/".equals(filePath)) {
			Set<String> directories = root.entries.keySet();

			List delList = new ArrayList();
			for (String dir : directories) {
				if (dir.startsWith(filePath)) {
					delList.add(dir);
				}
			}

			for (String dir : (List<String>) delList) {
				root.entries.remove(dir);
			}

			delList.clear();
		} else {
			root.entries.clear();
		}
	}

	/**
	 * Within one parent the entry is renamed in place and re-sorted. Across parents it is removed
	 * from the old listing and added to the new one only if that listing is cached; otherwise it
	 * simply disappears from the cache. For directories, cached listings under the old path are
	 * dropped rather than re-keyed, so they reload on demand.
	 */
	public static void renameEntry(String deviceId, String oldPath,
			String newPath) {
		String oldParent = getParentPath(oldPath);
		String newParent = getParentPath(newPath);
		String oldFileName = getFileName(oldPath);
		String newFileName = getFileName(newPath);

		if (oldParent == null || newParent == null) {
			return;
		}

		if (oldParent.equals(newParent)) {
			List<FileEntry> entries = getEntries(deviceId, oldParent);

			if (entries == null) {
				return;
			}

			FileEntry entry = findEntry(entries, oldFileName);
			if (entry != null) {
				entry.name = newFileName;
				entry.path = newPath;

				if (entry.isDirectory) {
					removeEntriesUnder(deviceId, oldPath);
				}

				sortEntries(entries);
			}
		} else {
			List<FileEntry> entries = getEntries(deviceId, oldParent);
			if (entries == null) {
				return;
			}

			FileEntry entry = findEntry(entries, oldFileName);
			if (entry != null) {
				entries.remove(entry);

				entry.name = newFileName;
				entry.path = newPath;

				if (entry.isDirectory) {
					removeEntriesUnder(deviceId, oldPath);
				}

				List<FileEntry> newEntries = getEntries(deviceId, newParent);
				if (newEntries != null) {
					newEntries.add(entry);
					sortEntries(newEntries);
				}
			}
		}
	}

	/**
	 * True if filePath is itself a cached directory key, otherwise searches its parent's listing
	 * and any loaded children. An uncached device, including a null id, yields false.
	 */
	public static boolean exists(String deviceId, String filePath) {
		if (filePath == null) {
			return false;
		}

		DirectoryNode root = directoryCache.get(deviceId);

		if (root == null) {
			return false;
		}

		if (root.entries.get(filePath) != null) {
			return true;
		}

		String parent = getParentPath(filePath);

		if (parent == null) {
			return false;
		}

		List<FileEntry> entries = root.entries.get(parent);
		if (entries == null) {
			return false;
		}

		return containsEntry(entries, filePath);
	}

	/**
	 * Removes the entry from its parent listing when cached, then always drops cached listings
	 * under the path, so deleting a directory also forgets its subtree.
	 */
	public static void deleteEntry(String deviceId, String filePath) {
		String parent = getParentPath(filePath);
		String fileName = getFileName(filePath);

		if (parent != null && fileName != null) {
			List<FileEntry> entries = getEntries(deviceId, parent);
			if (entries != null) {
				FileEntry entry = findEntry(entries, fileName);
				if (entry != null) {
					entries.remove(entry);
				}
			}
		}

		removeEntriesUnder(deviceId, filePath);
	}
}
