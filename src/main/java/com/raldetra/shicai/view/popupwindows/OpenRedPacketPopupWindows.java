/*
 * Fills the red-packet popup with the sender's avatar and name from the MessageBase, then picks
 * one of two states by canOpen. The open button and the luck link share one listener. That
 * listener dismisses this popup before handing the message to MethodUtil.getMoneyPacket, so the
 * next screen opens with this window already gone.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.mode.MessageBase;
import com.raldetra.shicai.util.MethodUtil;

/**
 * 拆红包: 创建即显示发红包的人和祝福语。canOpen 时点"開"领取, 否则显示已派完,
 * 可点"看看大家的手气"查看领取详情; 两者都经 MethodUtil.getMoneyPacket 打开红包详情
 */
public class OpenRedPacketPopupWindows extends BasePopupWindows {
	public OpenRedPacketPopupWindows(final Activity mContext, View parent, boolean canOpen, final MessageBase messageBase) {
		super(mContext, parent, R.layout.open_red_packet_popupwindows, 0,
				R.anim.fade_ins, R.id.txt_openRedPacket_close);
		View view = getContentView();
		ImageView img_openRedPacket_head = (ImageView) view.findViewById(R.id.img_openRedPacket_head);
		TextView txt_openRedPacket_name = (TextView) view.findViewById(R.id.txt_openRedPacket_name);
		TextView txt_openRedPacket_msg = (TextView) view.findViewById(R.id.txt_openRedPacket_msg);
		View btn_openRedPacket_open = view.findViewById(R.id.btn_openRedPacket_open);
		View txt_openRedPacket_luck = view.findViewById(R.id.txt_openRedPacket_luck);
		// The avatar loads asynchronously through the shared ImageLoader with the options_r_user
		// display options.
		ImageLoader.getInstance().displayImage(messageBase.getImg(), img_openRedPacket_head, Constants.options_r_user);
		txt_openRedPacket_name.setText(messageBase.getNickname() + "的红包");
		View.OnClickListener take = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				MethodUtil.getMoneyPacket(messageBase, mContext);
			}
		};
		// When the packet can be opened, the sender's message shows and only the open button takes
		// clicks. Otherwise the text becomes red_packet_gone, the open button leaves the layout,
		// and the luck link is the only way into the same listener.
		if (canOpen) {
			txt_openRedPacket_msg.setText(messageBase.getMsg());
			btn_openRedPacket_open.setOnClickListener(take);
		} else {
			txt_openRedPacket_msg.setText(R.string.red_packet_gone);
			btn_openRedPacket_open.setVisibility(View.GONE);
			txt_openRedPacket_luck.setVisibility(View.VISIBLE);
			txt_openRedPacket_luck.setOnClickListener(take);
		}
	}
}
