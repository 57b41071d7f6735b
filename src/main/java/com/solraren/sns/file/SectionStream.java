package com.solraren.sns.file;

/** One received packet of a file section, kept until the section is complete. */
class SectionStream {
	final FileSender owner;
	final String fid;
	final String sid;
	/** Position after this packet within its section. */
	final int offset;
	final byte[] data;
	final int length;

	SectionStream(FileSender owner, String fid, String sid, int offset, byte[] data, int length) {
		this.owner = owner;
		this.fid = fid;
		this.sid = sid;
		this.offset = offset;
		this.data = data;
		this.length = length;
	}
}
