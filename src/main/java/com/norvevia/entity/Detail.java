/*
 * Serializable holder filled once through its constructor: text content, a place string, lat and
 * lng kept as strings, an image path array and two Comments lists. It has no setters.
 */
package com.norvevia.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Detail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String add;
	private ArrayList<Comments> comments;
	private String content;
	private String[] img;
	private String lat;
	private String lng;
	private ArrayList<Comments> likes;

	/**
	 * Stores each argument as given, with no copying and no null checks.
	 */
	public Detail(String add, ArrayList<Comments> comments, String content,
			String[] img, String lat, String lng, ArrayList<Comments> likes) {
		this.add = add;
		this.comments = comments;
		this.content = content;
		this.img = img;
		this.lat = lat;
		this.lng = lng;
		this.likes = likes;
	}

	public String getAdd() {
		return add;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this object and in
	 * getLikes' sibling list only if they share it.
	 */
	public ArrayList<Comments> getComments() {
		return comments;
	}

	public String getContent() {
		return content;
	}

	public String[] getImg() {
		return img;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public ArrayList<Comments> getLikes() {
		return likes;
	}
}
