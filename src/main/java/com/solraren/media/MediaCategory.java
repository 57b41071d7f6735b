/*
 * A category's type id and name, with the media parsed for it from a categories response.
 */
package com.solraren.media;

import java.util.ArrayList;
import java.util.List;

public class MediaCategory {

	public String typeId;
	public String typeName;
	public List<MediaInfo> medias;

	public MediaCategory() {
		this.medias = new ArrayList<MediaInfo>();
	}

}
