/*
 * An EditText subtype that has only the constructor taking attributes, which is the one used when
 * it is inflated from a layout.
 */
package com.raldetra.shicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可输入表情的输入框。表情以 Unicode 文字插入(见 EmojiconsFragment.input), 由系统字体显示。
 */
public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
