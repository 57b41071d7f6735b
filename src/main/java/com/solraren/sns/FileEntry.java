package com.solraren.sns;

import java.util.List;

/** One node of a local or remote file tree of SnsFileSystem. */
public class FileEntry {
	public String name;
	/** Virtual path; a directory's ends with "/". */
	public String path;
	/** Absolute path on this device (local entries only). */
	public String localPath;
	public boolean isDirectory;
	public long size;
	/** "yyyy-MM-dd HH:mm:ss". */
	public String modified;
	/** null until the directory is listed. */
	public List<FileEntry> children;
}
