/*
 * Serializable post record built by its constructor, holding an id, text, an image array, the
 * author as a UserMessage, the creation time as a Created and a like flag.
 */
package com.norvevia.entity;

import java.io.Serializable;

public class SpaceLog implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _id;
	private String content;
	private String[] img;
	private UserMessage by;
	private Created created;
	private boolean like;

	public SpaceLog(String _id, String content, String[] img, String add,
			String lat, String lng, int comments_num, int likes_num,
			UserMessage by, Created created, Created modified, boolean like) {
		this._id = _id;
		this.content = content;
		this.img = img;
		this.by = by;
		this.created = created;
		this.like = like;
	}

	public String get_id() {
		return _id;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Returns the stored array itself, so edits by the caller reach this object.
	 */
	public String[] getImg() {
		return img;
	}

	public UserMessage getBy() {
		return by;
	}

	public Created getCreated() {
		return created;
	}

	public boolean isLike() {
		return like;
	}
}
