/*
 * Post payload that PostAsyncService decodes from PostingData content: class id, text, place,
 * coordinates and a list of image paths for the upload task.
 */
package com.norvevia.entity;

import java.util.ArrayList;

public class PushingLog {
	private String c_id;
	private String content;
	private String add;
	private String lat;
	private String lng;
	private ArrayList<String> drr;

	public PushingLog(String c_id, String content, String add, String lat,
			String lng, ArrayList<String> drr) {
		this.c_id = c_id;
		this.content = content;
		this.add = add;
		this.lat = lat;
		this.lng = lng;
		// Keeps the caller's list itself rather than a copy.
		this.drr = drr;
	}

	public String getC_id() {
		return c_id;
	}

	public String getContent() {
		return content;
	}

	public String getAdd() {
		return add;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public ArrayList<String> getDrr() {
		return drr;
	}
}
