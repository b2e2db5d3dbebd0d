/*
 * Holds one friend's name, id, avatar path and sort letters. SortAdapter appends the avatar path
 * to Constant.UrlTop, and the sort letters drive both the ordering and the section headers.
 */
package com.norvevia.view.sortlistview;

/** 好友列表的一项：名字、id、头像和拼音首字母 */
public class SortModel {
	private String name;
	private String _id;
	private String img_icon;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getImg_icon() {
		return img_icon;
	}

	public void setImg_icon(String img_icon) {
		this.img_icon = img_icon;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
