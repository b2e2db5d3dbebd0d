/*
 * An input field that runs every text set through setText into EmojiTextView.emojify, so face tags
 * show as images.
 */
package com.norvevia.util.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 显示表情图片的输入框 */
public class EmojiEditText extends EditText {
	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(EmojiTextView.emojify(this, text), type);
	}
}
