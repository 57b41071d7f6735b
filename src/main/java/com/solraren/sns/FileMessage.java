package com.solraren.sns;

import java.util.List;

/** Reply to a remote listing (events 184553473 and 184553474). */
public class FileMessage {
	/** The request id the reply answers. */
	public String target;
	public List<FileEntry> entries;
}
