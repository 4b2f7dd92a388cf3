/*
 * Wraps one emoji string, fixed at construction and read back through getEmoji.
 */
package com.raldetra.shicai.emoj;

/**
 * 一个表情: 以 Unicode 文字传递和显示。
 */
public class Emojicon {
	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
