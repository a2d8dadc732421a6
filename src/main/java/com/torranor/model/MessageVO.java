/*
 * Plain holder of one push message: an int id plus text for the title, content, time and extras.
 * MyReceiver fills every field but id, with the time in seconds as a string.
 */
package com.torranor.model;

/** A stored push message. */
public class MessageVO {
	/**
	 * MyReceiver never sets it, so a newly received message keeps 0.
	 */
	private int id;
	private String title;
	private String content;
	private String time;
	private String extras;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}
}
