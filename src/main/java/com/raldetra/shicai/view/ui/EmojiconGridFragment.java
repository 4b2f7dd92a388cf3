/*
 * Builds a seven-column GridView of emoji in code, with no layout file. The constructor fills
 * emojicons once. The inner adapter reads that same list to draw cells, and a tap looks up the
 * same position and forwards that Emojicon to the host activity.
 */
package com.raldetra.shicai.view.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.raldetra.shicai.emoj.Emojicon;

import java.util.ArrayList;

/**
 * 表情网格(Unicode 表情符号 U+1F600–U+1F64F)。点中的表情交给宿主 Activity,
 * 它须实现 OnEmojiconClickedListener。
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ArrayList<Emojicon> emojicons = new ArrayList<Emojicon>();

	public EmojiconGridFragment() {
		// Character.toChars turns each code point in this range into a surrogate pair, so every
		// emoji string is two chars long. The range yields 80 entries.
		for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
			emojicons.add(new Emojicon(new String(Character.toChars(cp))));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(7);
		gridView.setAdapter(new EmojiAdapter());
		gridView.setOnItemClickListener(this);
		return gridView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored when the host does not implement the listener, and also when
		// getActivity() is null, because instanceof is false for null.
		if (getActivity() instanceof OnEmojiconClickedListener) {
			((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicons.get(position));
		}
	}

	private class EmojiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return emojicons.size();
		}

		@Override
		public Object getItem(int position) {
			return emojicons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled. A non-null convertView is always a TextView made below, so only
			// its text has to be reset.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(getActivity());
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				// Padding here is in raw pixels; only the text size is scaled as sp.
				textView.setPadding(0, 8, 0, 8);
			}
			textView.setText(emojicons.get(position).getEmoji());
			return textView;
		}
	}

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
