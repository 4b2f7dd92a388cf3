/*
 * A fragment with no view of its own: onCreateView builds the dim background and the button panel,
 * adds them straight to the activity's decor view and returns null. Builder.show puts the titles
 * and the outside-touch flag into the arguments and adds the fragment by tag. A click or a dismiss
 * call removes the fragment, and onDestroy then takes the view off the decor view and reports to
 * the listener.
 */
package com.raldetra.shicai.view.popupwindows;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 底部操作菜单: 半透明遮罩上一列按钮(setOtherButtonTitles 的顺序, 下标从 0 起)和单独的取消按钮。
 * 点任何按钮后关闭; 取消或点遮罩关闭时 onDismiss 的 isCancel 为 true。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {
	/**
	 * Negative ids mark the cancel button and the background, so any id of 0 or more is an index
	 * into otherTitles.
	 */
	private static final int CANCEL_ID = -1;
	private static final int BG_ID = -2;

	private String cancelTitle;
	private String[] otherTitles;
	private boolean cancelableOnTouchOutside;
	private ActionSheetListener listener;
	private ViewGroup decorView;
	private View sheetView;
	/**
	 * Guards dismiss so that a second click before removal does not commit another remove
	 * transaction.
	 */
	private boolean dismissed = false;
	/**
	 * Starts true and is cleared only by a click on one of the other buttons, so background and
	 * cancel dismissals both report a cancel.
	 */
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 标题放在 arguments 里, 界面重建时仍在
		cancelTitle = getArguments().getString("cancelTitle");
		otherTitles = getArguments().getStringArray("otherTitles");
		cancelableOnTouchOutside = getArguments().getBoolean("cancelableOnTouchOutside");
		Context context = getActivity();
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);
		FrameLayout root = new FrameLayout(context);
		View bg = new View(context);
		bg.setId(BG_ID);
		bg.setBackgroundColor(0x88000000);
		bg.setOnClickListener(this);
		root.addView(bg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		if (otherTitles != null) {
			for (int i = 0; i < otherTitles.length; i++) {
				// The loop index becomes the button id, which onClick passes back as the index.
				panel.addView(createButton(context, otherTitles[i], i, Color.rgb(0x1E, 0x88, 0xE5)));
			}
		}
		// The cancel button is always added, even when no cancel title was set.
		Button cancel = createButton(context, cancelTitle, CANCEL_ID, Color.DKGRAY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		panel.addView(cancel, lp);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		sheetView = root;
		decorView = (ViewGroup) getActivity().getWindow().getDecorView();
		decorView.addView(sheetView);
		return null;
	}

	private Button createButton(Context context, String title, int id, int textColor) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(title);
		button.setTextColor(textColor);
		button.setBackgroundColor(Color.WHITE);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		// With outside touch turned off, a tap on the background does nothing and the sheet stays
		// open.
		if (v.getId() == BG_ID && !cancelableOnTouchOutside) {
			return;
		}
		if (v.getId() >= 0) {
			isCancel = false;
			if (listener != null) {
				listener.onOtherButtonClick(this, v.getId());
			}
		}
		// Cancel, background and the other buttons all end here, so the sheet closes after any
		// accepted click.
		dismiss();
	}

	public void dismiss() {
		if (dismissed) {
			return;
		}
		dismissed = true;
		// commitAllowingStateLoss lets the removal go through even after the activity has saved
		// its state.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (decorView != null) {
			decorView.removeView(sheetView);
		}
		if (listener != null) {
			// Runs after the view is removed; isCancel shows whether one of the other buttons was
			// clicked.
			listener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		private FragmentManager fragmentManager;
		private String cancelTitle;
		private String[] otherTitles;
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		public Builder(Context context, FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheet show() {
			ActionSheet sheet = new ActionSheet();
			Bundle args = new Bundle();
			args.putString("cancelTitle", cancelTitle);
			args.putStringArray("otherTitles", otherTitles);
			args.putBoolean("cancelableOnTouchOutside", cancelableOnTouchOutside);
			sheet.setArguments(args);
			// The listener is the only setting that bypasses the arguments; it is stored straight
			// on the new fragment.
			sheet.listener = listener;
			// The fragment is added without a container, which allows the null view from
			// onCreateView; every sheet uses the same tag.
			fragmentManager.beginTransaction().add(sheet, "actionSheet").commit();
			return sheet;
		}
	}

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
