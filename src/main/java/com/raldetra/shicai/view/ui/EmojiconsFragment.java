/*
 * Emoji panel. It inflates the emojicons layout, sends backspace clicks to the host activity, and
 * places an EmojiconGridFragment into the emojis_grid container once the activity exists. Its
 * static helpers work on any EditText: input inserts an emoji at the selection, and backspace
 * sends a delete key press.
 */
package com.raldetra.shicai.view.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldetra.shicai.R;
import com.raldetra.shicai.emoj.Emojicon;

/**
 * 表情面板: 表情网格(EmojiconGridFragment)加退格键, 在布局中以 &lt;fragment&gt; 声明。
 * 退格交给宿主 Activity, 它须实现 OnEmojiconBackspaceClickedListener。
 */
public class EmojiconsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicons, container, false);
		view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Backspace clicks do nothing when the host does not implement the listener.
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 恢复时网格已由 FragmentManager 重建
		if (getFragmentManager().findFragmentById(R.id.emojis_grid) == null) {
			// commit() schedules the transaction rather than running it at once, so the grid
			// appears after this method returns.
			getFragmentManager().beginTransaction().add(R.id.emojis_grid, new EmojiconGridFragment()).commit();
		}
	}

	/** 在光标处插入表情(替换选中的文字) */
	public static void input(EditText editText, Emojicon emojicon) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// A negative selection start means the EditText has no cursor position, so the emoji is
		// appended at the end.
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			// A backward selection has start greater than end, so min and max put them in order.
			// When both are equal, the emoji is simply inserted at the cursor.
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}

	/** 删除光标前的一个字符(表情算一个) */
	public static void backspace(EditText editText) {
		// Both the down and the up events are sent, so the view receives a complete key press. The
		// EditText's own key handling does the deletion.
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}
}
