package com.lanvitia.user.vo;

/**
 * All string fields start null. Setters store values exactly as given, without trimming or
 * validation.
 */
public class RecordItem {

	private String id;
	private String name;
	private String path;
	private String url;
	private String label;
	private String description;
	/**
	 * Size is an int, so values above 2147483647 cannot be stored.
	 */
	private int size;
	public String getId() {
		return id;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getSize() {
		return size;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPath() {
		return path;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
}
