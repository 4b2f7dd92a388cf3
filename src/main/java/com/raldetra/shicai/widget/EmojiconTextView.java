/*
 * A TextView subtype that has only the constructor taking attributes, which is the one used when
 * it is inflated from a layout.
 */
package com.raldetra.shicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示含表情的文字(昵称、消息)。表情以 Unicode 文字传递, 由系统字体显示。
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
