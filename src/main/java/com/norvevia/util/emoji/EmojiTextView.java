/*
 * Scans text for bracketed tags and places an image span over each tag found in the application's
 * face map. Tags not in the map stay as plain text. Both this view and EmojiEditText route setText
 * through emojify.
 */
package com.norvevia.util.emoji;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;

/** 把文字里的 [哈哈] 这类表情标记显示成表情图片 */
public class EmojiTextView extends TextView {
	/**
	 * Matches one bracket pair with no brackets inside, so "[a[b]" matches only "[b]".
	 */
	private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(emojify(this, text), type);
	}

	static CharSequence emojify(TextView v, CharSequence text) {
		// Text with no '[' is returned unchanged, which skips the copy and the map lookup.
		if (text == null || TextUtils.indexOf(text, '[') < 0) {
			return text;
		}
		Map<String, Integer> faces = BanJiaApplication.getInstance().getFaceMap();
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		// Icons are 1.3 times the text size: 20 px text gives 26 px squares.
		int size = (int) (v.getTextSize() * 1.3f);
		Matcher m = TAG.matcher(text);
		while (m.find()) {
			Integer id = faces.get(m.group());
			if (id != null) {
				Drawable d = v.getResources().getDrawable(id);
				d.setBounds(0, 0, size, size);
				// The span covers the tag's characters, so the text still holds the tag while the
				// image is drawn in its place.
				sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}
}
