/*
 * Read-only record of four strings qq, rr, sw and wx, a t_checked int and two image strings img_id
 * and img_tcard.
 */
package com.norvevia.entity;

public class ThridId {
	private String qq;
	private String rr;
	private String sw;
	private String wx;
	private int t_checked;
	private String img_id;
	private String img_tcard;

	public String getQq() {
		return qq;
	}

	public String getRr() {
		return rr;
	}

	public String getSw() {
		return sw;
	}

	public String getWx() {
		return wx;
	}

	public int getT_checked() {
		return t_checked;
	}

	public String getImg_id() {
		return img_id;
	}

	public String getImg_tcard() {
		return img_tcard;
	}
}
