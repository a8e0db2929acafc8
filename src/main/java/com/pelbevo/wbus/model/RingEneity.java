/*
 * Describes one ring tone: id, display name, album, album id, artist, data, duration, type and
 * title, plus a flag for an inner ring. Every field is a String, including duration and the flag,
 * so callers have to parse or compare text.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名RingEneity.java的解释：铃声的实体
 */
public class RingEneity {

	private String id;
	private String displayName;
	private String album;
	private String albumId;
	private String artist;
	private String data;
	private String duration;
	private String type;
	private String title;
	/**
	 * A flag kept as text, so check it by string comparison; null if never set.
	 */
	private String isInnerRing;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsInnerRing() {
		return isInnerRing;
	}

	public void setIsInnerRing(String isInnerRing) {
		this.isInnerRing = isInnerRing;
	}

}
