/*
 * Holds a list of NewsAD items and a float scale; both are set only through setters and start as
 * null and 0.0.
 */
package com.norvevia.entity;

import java.util.ArrayList;

public class News {
	private ArrayList<NewsAD> ad;
	private float scale;

	@Override
	public String toString() {
		return "News [ad=" + ad + ", scale=" + scale + "]";
	}

	public ArrayList<NewsAD> getAd() {
		return ad;
	}

	public void setAd(ArrayList<NewsAD> ad) {
		this.ad = ad;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}
