/*
 * Binds a list of chat messages to rows of one shared layout, placing each on the right when its
 * user id matches the one stored under "user_uid" and on the left, with a nickname, otherwise,
 * then showing one bubble kind chosen by the message type. getView hides every bubble on the
 * chosen side, shows the one that applies, sets the time header against the previous message, and
 * turns "take" messages into a notice line. It then reattaches the tap handlers, which forward to
 * a ConversationBehaviorListener or play voice clips. State shared across rows includes fileName,
 * which marks the matching outgoing image as sent or failed, and two view fields that track which
 * voice bubble is animating. Remote images come from remoteImage, which returns a cached bitmap or
 * starts a load and redraws the list once it arrives.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.manager.MediaManager;
import com.raldetra.shicai.mode.MessageBase;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.DensityUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天的Adapter
 * 
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Used for resources, for dp-to-pixel conversion and as the context handed to every listener
	 * callback.
	 */
	private Context context;
	/**
	 * The caller's own list, kept by reference: getView writes the "OLD" tag back into its items,
	 * and anything the caller adds appears only after notifyDataSetChanged.
	 */
	private ArrayList<MessageBase> bases;
	private LayoutInflater inflater;
	/**
	 * Read on every bind to get the current user's id, which decides the side of each row.
	 */
	private SharedPreferencesUtil util;
	/**
	 * Compared on each bind with the file name of every outgoing image's content, or against the
	 * literal "fail"; it keeps its value until replaced, so every later bind applies it again.
	 */
	private String fileName;// 发送消息的任务名字
	private int mMinItemWidth;// 语音条的最小长度
	private int mMaxItemWidth;// 语音条的最大长度
	/**
	 * Stays null until setConversationBehaviorListener is called.
	 */
	private ConversationBehaviorListener behaviorListener = null;
	/**
	 * Shared by all rows, not one per row: each voice tap resets whatever these two fields hold
	 * before pointing one of them at the tapped bubble.
	 */
	private View left_animView;// 当前播放语音条的左侧View
	private View right_animView;// 当前播放语音条的右侧View

	/**
	 * Works out the voice bar width range once from the screen width, so the context must supply
	 * the window service.
	 */
	public MessageAdapter(Context context, ArrayList<MessageBase> bases) {
		this.context = context;
		this.bases = bases;
		inflater = LayoutInflater.from(context);
		util = SharedPreferencesUtil.getInstance(context);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// On a screen 1080 px wide this gives a maximum of 648 px and a minimum of 162 px.
		mMaxItemWidth = (int) (outMetrics.widthPixels * 0.6f);
		mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
	}

	/**
	 * Stores the result of an image upload and redraws every visible row at once, so the matching
	 * outgoing image can drop its progress overlay or show the failure icon.
	 */
	public void setFileName(String name) {
		fileName = name;
		notifyDataSetChanged();
	}

	/**
	 * A row is inflated only once and then reused for other messages, so it keeps the visibility
	 * and layout sizes of its previous message; each branch below therefore sets every view it
	 * relies on.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item, parent,
					false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Decides the side: a match means the user's own message, drawn on the right. The message
		// must have a user id, since equals is called on it.
		if (bases.get(position).getUserid()
				.equals(util.getString("user_uid", ""))) {
			// Hides every right-hand bubble and the upload overlays before one is shown again;
			// otherwise a reused row could show an old bubble next to the new one.
			holder.right_imgMsg.setVisibility(View.GONE);
			holder.layout_right_txtMsg.setVisibility(View.GONE);
			holder.layout_right_redPacketMsg.setVisibility(View.GONE);
			holder.layout_right_srowdfundingMsg.setVisibility(View.GONE);
			holder.right_SoundMsg.setVisibility(View.GONE);
			holder.left_layout.setVisibility(View.GONE);
			holder.img_imgMsg_bk.setVisibility(View.GONE);
			holder.layout_imgMsg_Progress.setVisibility(View.GONE);
			holder.img_right_failed.setVisibility(View.GONE);

			holder.right_layout.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(
					bases.get(position).getImg(), holder.right_headImg,
					Constants.options_r_user);// 用户头像
			// The type must not be null. A type matched by none of these branches leaves only the
			// head image and an empty bubble area visible.
			if (bases.get(position).getMtype().equals("txt")) {// 是文本消息
				holder.layout_right_txtMsg.setVisibility(View.VISIBLE);
				holder.right_txtMsg.setText(bases.get(position)
						.getContent());
			} else if (bases.get(position).getMtype().equals("img")) {// 是图片消息
				holder.right_imgMsg.setVisibility(View.VISIBLE);
				Bitmap bitmap = null;

				// NEW marks a local file still being sent and OLD a local file already sent; in
				// both cases the content holds a file path. With no tag the content is a remote
				// address.
				String tag = bases.get(position).getTag();// 添加的标记

				if (!TextUtils.isEmpty(tag)) {// 带标记的本地图片
					// Wraps the path as a file URI for ImageLoader and decodes it synchronously
					// inside this bind. The progress overlay and its text are shown here, and the
					// fileName check further down may hide them again in the same pass.
					if (tag.equals("NEW")) {
						holder.layout_imgMsg_Progress.setVisibility(View.VISIBLE);
						holder.img_imgMsg_bk.setVisibility(View.VISIBLE);

						String imageUrl = ImageDownloader.Scheme.FILE
								.wrap(bases.get(position)
										.getContent());
						bitmap = ImageLoader.getInstance().loadImageSync(
								imageUrl, Constants.options_F_loading_s);
						holder.txt_imgMsg_Progress.setText("发送中···");						
					} else if (tag.equals("OLD")) {
						holder.layout_imgMsg_Progress.setVisibility(View.GONE);
						holder.img_imgMsg_bk.setVisibility(View.GONE);
						String imageUrl = ImageDownloader.Scheme.FILE
								.wrap(bases.get(position)
										.getContent());
						bitmap = ImageLoader.getInstance().loadImageSync(
								imageUrl, Constants.options_F_loading_s);
					}
				} else {// 没有标记时按地址直接加载
					holder.layout_imgMsg_Progress.setVisibility(View.GONE);
					holder.img_imgMsg_bk.setVisibility(View.GONE);
					// Gives null while the picture is not yet cached, which leads to the
					// placeholder below.
					bitmap = remoteImage(bases.get(position).getContent());
				}

				// A tag other than NEW or OLD also leaves bitmap null. The bubble, its dark
				// background and the progress layout all get the same box so that the overlay
				// covers the picture exactly.
				if (bitmap != null) {
					int height = bitmap.getHeight();// 图片的高
					int width = bitmap.getWidth();// 图片的宽

					RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.right_imgMsg
							.getLayoutParams(); // 取控件当前的布局参数

					RelativeLayout.LayoutParams linearParams_bk = (RelativeLayout.LayoutParams) holder.img_imgMsg_bk
							.getLayoutParams(); // 取控件当前的布局参数

					RelativeLayout.LayoutParams linearParams_Progress = (RelativeLayout.LayoutParams) holder.layout_imgMsg_Progress
							.getLayoutParams(); // 取控件当前的布局参数

					// Only the orientation matters, not the size: an 800x600 picture (wider than
					// tall) gets a 150 dp wide by 100 dp high box, a portrait one 100 by 150, and
					// a square one 100 by 100.
					if (height == width) {
						linearParams.height = DensityUtil.dip2px(context, 100);// 控件的高强制设成dip像素
						linearParams.width = DensityUtil.dip2px(context, 100);// 控件的宽强制设成dip像素

						linearParams_bk.height = DensityUtil
								.dip2px(context, 100);// 控件的高强制设成dip像素
						linearParams_bk.width = DensityUtil.dip2px(context, 100);// 控件的宽强制设成dip像素

						linearParams_Progress.height = DensityUtil.dip2px(context,
								100);// 控件的高强制设成dip像素
						linearParams_Progress.width = DensityUtil.dip2px(context,
								100);// 控件的宽强制设成dip像素
					} else if (height > width) {
						linearParams.height = DensityUtil.dip2px(context, 150);// 控件的高强制设成dip像素
						linearParams.width = DensityUtil.dip2px(context, 100);// 控件的宽强制设成dip像素

						linearParams_bk.height = DensityUtil
								.dip2px(context, 150);// 控件的高强制设成dip像素
						linearParams_bk.width = DensityUtil.dip2px(context, 100);// 控件的宽强制设成dip像素

						linearParams_Progress.height = DensityUtil.dip2px(context,
								150);// 控件的高强制设成dip像素
						linearParams_Progress.width = DensityUtil.dip2px(context,
								100);// 控件的宽强制设成dip像素
					} else if (height < width) {
						linearParams.height = DensityUtil.dip2px(context, 100);// 控件的高强制设成dip像素
						linearParams.width = DensityUtil.dip2px(context, 150);// 控件的宽强制设成dip像素

						linearParams_bk.height = DensityUtil
								.dip2px(context, 100);// 控件的高强制设成dip像素
						linearParams_bk.width = DensityUtil.dip2px(context, 150);// 控件的宽强制设成dip像素

						linearParams_Progress.height = DensityUtil.dip2px(context,
								100);// 控件的高强制设成dip像素
						linearParams_Progress.width = DensityUtil.dip2px(context,
								150);// 控件的宽强制设成dip像素
					}

					Drawable drawable = new BitmapDrawable(
							context.getResources(), bitmap);
					holder.right_imgMsg.setImageDrawable(drawable);

					// Only the file name of the path is compared, so two pending images with the
					// same name in different folders would both match.
					if (!TextUtils.isEmpty(fileName)) {// 根据发送结果更新状态
						String name = new File(
								bases.get(position).getContent())
								.getName();
						if (fileName.equals(name)) {
							holder.img_imgMsg_bk.setVisibility(View.GONE);
							holder.layout_imgMsg_Progress
									.setVisibility(View.GONE);
							holder.img_right_failed.setVisibility(View.GONE);

							// Writing OLD into the message means later binds take the OLD branch
							// and show no overlay, even after fileName changes again.
							bases.get(position).setTag("OLD");
						} else if (fileName.equals("fail")) {// 当这条消息发送失败时
							// Untagged images, which are remote, have a null tag and never show
							// the failure icon.
							if (bases.get(position).getTag() != null
									&& !bases.get(position).getTag()
											.equals("OLD")) {// 尚未标记为已发送
								holder.img_right_failed.setVisibility(View.VISIBLE);
								holder.img_imgMsg_bk.setVisibility(View.GONE);
								holder.layout_imgMsg_Progress
										.setVisibility(View.GONE);
							}
						}
					}
				} else {
					// Shown until remoteImage's background load completes and the list redraws.
					holder.right_imgMsg
							.setImageResource(R.drawable.chat_loading);
				}

			} else if (bases.get(position).getMtype().equals("sound")) {// 是语音消息

				holder.right_SoundMsg.setVisibility(View.VISIBLE);
				// getTime must hold a number, otherwise parseDouble throws. It is rounded to whole
				// seconds, for example "3.6" gives 4, which is shown as 4".
				long length = Math.round(Double.parseDouble(bases.get(position)
						.getTime()));
				holder.txt_rightSoundLength.setText(length + "\"");
				ViewGroup.LayoutParams params = holder.layout_right_Length1
						.getLayoutParams();
				// With the 1080 px figures, 10 s gives 162 + 648 / 60 × 10 = 270 px. Nothing caps
				// the result, so a 60 s clip gives 810 px, more than the maximum on its own.
				params.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * length);
			} else if (bases.get(position).getMtype().equals("money")) {// 是打赏的红包消息
				holder.layout_right_redPacketMsg.setVisibility(View.VISIBLE);
				holder.txt_right_redPacketMsg.setText(bases.get(position)
						.getMsg());

			} else if (bases.get(position).getMtype().equals("srowdfunding")) {
				holder.layout_right_srowdfundingMsg.setVisibility(View.VISIBLE);
				// The three fields are shown as they are, with a currency sign before the reward
				// and a percent sign after the probability.
				holder.right_chatCard_maxscore.setText("￥"
						+ bases.get(position).getMaxscore());
				holder.right_chatCard_price.setText(bases.get(position).getPrice());
				holder.right_chatCard_probability.setText(bases.get(position)
						.getProbability()
						+ "%");
				// getDream must not be null. Any value not listed falls through to card 008. Own
				// messages use the left_card drawables, while friends' messages use the right_card
				// ones.
				if (bases.get(position).getDream().equals("吃货梦想")) {
					holder.right_chatCard
							.setBackgroundResource(R.drawable.left_card_001);
				} else if (bases.get(position).getDream().equals("扮美梦想")) {
					holder.right_chatCard
							.setBackgroundResource(R.drawable.left_card_002);
				} else if (bases.get(position).getDream().equals("充值梦想")) {
					holder.right_chatCard
							.setBackgroundResource(R.drawable.left_card_003);
				} else if (bases.get(position).getDream().equals("旅行梦想")) {
					holder.right_chatCard
							.setBackgroundResource(R.drawable.left_card_004);
				} else if (bases.get(position).getDream().equals("其他梦想")) {
					holder.right_chatCard
							.setBackgroundResource(R.drawable.left_card_005);
				} else if (bases.get(position).getDream().equals("数码梦想")) {
					holder.right_chatCard
							.setBackgroundResource(R.drawable.left_card_006);
				} else if (bases.get(position).getDream().equals("电器梦想")) {
					holder.right_chatCard
							.setBackgroundResource(R.drawable.left_card_007);
				} else {
					holder.right_chatCard
							.setBackgroundResource(R.drawable.left_card_008);
				}

			}

		} else {// 好友消息
			// Resets only the left-hand bubbles; the whole right side is hidden just below.
			holder.layout_left_txtMsg.setVisibility(View.GONE);
			holder.left_imgMsg.setVisibility(View.GONE);
			holder.layout_left_redPacketMsg.setVisibility(View.GONE);
			holder.layout_left_srowdfundingMsg.setVisibility(View.GONE);
			holder.left_SoundMsg.setVisibility(View.GONE);

			holder.left_layout.setVisibility(View.VISIBLE);
			holder.right_layout.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(
					bases.get(position).getImg(), holder.left_headImg,
					Constants.options_r_user);// 用户头像
			holder.left_name.setText(bases.get(position).getNickname());// 用户名字
			if (bases.get(position).getMtype().equals("txt")) {// 是文本消息
				holder.layout_left_txtMsg.setVisibility(View.VISIBLE);
				holder.left_txtMsg.setText(bases.get(position)
						.getContent());
			} else if (bases.get(position).getMtype().equals("img")) {// 是图片消息
				holder.left_imgMsg.setVisibility(View.VISIBLE);

				// Incoming images are always loaded by address through the cache, never from a
				// local file and never with an upload overlay.
				Bitmap bitmap = remoteImage(bases.get(position).getContent());

				if (bitmap != null) {
					int height = bitmap.getHeight();// 图片的高
					int width = bitmap.getWidth();// 图片的宽

					RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.left_imgMsg
							.getLayoutParams(); // 取控件当前的布局参数

					// Uses the same orientation-based box as outgoing images, but only the image
					// view itself is resized.
					if (height == width) {
						linearParams.height = DensityUtil.dip2px(context, 100);// 控件的高强制设成dip像素
						linearParams.width = DensityUtil.dip2px(context, 100);// 控件的宽强制设成dip像素
					} else if (height > width) {
						linearParams.height = DensityUtil.dip2px(context, 150);// 控件的高强制设成dip像素
						linearParams.width = DensityUtil.dip2px(context, 100);// 控件的宽强制设成dip像素
					} else if (height < width) {
						linearParams.height = DensityUtil.dip2px(context, 100);// 控件的高强制设成dip像素
						linearParams.width = DensityUtil.dip2px(context, 150);// 控件的宽强制设成dip像素
					}

					Drawable drawable = new BitmapDrawable(
							context.getResources(), bitmap);
					holder.left_imgMsg.setImageDrawable(drawable);

				} else {
					holder.left_imgMsg.setImageResource(R.drawable.chat_loading);
				}
			} else if (bases.get(position).getMtype().equals("sound")) {// 是语音消息

				holder.left_SoundMsg.setVisibility(View.VISIBLE);
				long length = Math.round(Double.parseDouble(bases.get(position)
						.getTime()));
				holder.txt_leftSoundLength.setText(length + "\"");
				ViewGroup.LayoutParams params = holder.layout_left_Length1
						.getLayoutParams();
				// The same width formula as the right-hand voice bar, applied to the left bar.
				params.width = (int) (mMinItemWidth + mMaxItemWidth / 60f
						* length);
			} else if (bases.get(position).getMtype().equals("money")) {// 是打赏的红包消息
				holder.layout_left_redPacketMsg.setVisibility(View.VISIBLE);
				holder.txt_left_redPacketMsg.setText(bases.get(position)
						.getMsg());

			} else if (bases.get(position).getMtype().equals("srowdfunding")) {
				holder.layout_left_srowdfundingMsg.setVisibility(View.VISIBLE);
				holder.left_chatCard_maxscore.setText("￥"
						+ bases.get(position).getMaxscore());
				holder.left_chatCard_price.setText(bases.get(position).getPrice());
				holder.left_chatCard_probability.setText(bases.get(position)
						.getProbability()
						+ "%");
				// Maps the same eight values as the right side, to the right_card drawables.
				if (bases.get(position).getDream().equals("吃货梦想")) {
					holder.left_chatCard
							.setBackgroundResource(R.drawable.right_card_001);
				} else if (bases.get(position).getDream().equals("扮美梦想")) {
					holder.left_chatCard
							.setBackgroundResource(R.drawable.right_card_002);
				} else if (bases.get(position).getDream().equals("充值梦想")) {
					holder.left_chatCard
							.setBackgroundResource(R.drawable.right_card_003);
				} else if (bases.get(position).getDream().equals("旅行梦想")) {
					holder.left_chatCard
							.setBackgroundResource(R.drawable.right_card_004);
				} else if (bases.get(position).getDream().equals("其他梦想")) {
					holder.left_chatCard
							.setBackgroundResource(R.drawable.right_card_005);
				} else if (bases.get(position).getDream().equals("数码梦想")) {
					holder.left_chatCard
							.setBackgroundResource(R.drawable.right_card_006);
				} else if (bases.get(position).getDream().equals("电器梦想")) {
					holder.left_chatCard
							.setBackgroundResource(R.drawable.right_card_007);
				} else {
					holder.left_chatCard
							.setBackgroundResource(R.drawable.right_card_008);
				}

			}

		}

		// 聊天消息的时间
		String nowTime = bases.get(position).getDatetime();

		// Compares each message with the one just above it in the list. Both outcomes set the
		// visibility explicitly because the row may be reused.
		if (position >= 1) {
			boolean falg = DateUtil.cheakMsgTime(nowTime, bases
					.get(position - 1).getDatetime());

			if (falg) {// 属于同一个时间段不显示时间
				holder.txt_msgTime.setVisibility(View.GONE);
			} else {
				holder.txt_msgTime.setVisibility(View.VISIBLE);
				holder.txt_msgTime.setText(DateUtil.getMsgTime(nowTime));
			}

		}
		// Position 0 has no previous message, so its time is always shown.
		if (position == 0) {// 第一条消息需要显示时间
			holder.txt_msgTime.setVisibility(View.VISIBLE);
			holder.txt_msgTime.setText(DateUtil.getMsgTime(nowTime));
		}

		// Checked after the side has been drawn, so for "take" messages it overrides that work by
		// hiding both sides; every other type hides the notice in the else branch.
		if (bases.get(position).getMtype().equals("take")) {// 属于红包领取提示

			holder.right_layout.setVisibility(View.GONE);
			holder.left_layout.setVisibility(View.GONE);
			holder.layout_takeMsg.setVisibility(View.VISIBLE);

			String content = bases.get(position).getContent();
			// Content is split at commas into at most four fields, so any later commas stay inside
			// the fourth. Index 1 is compared with the current user's id, index 2 is a name shown
			// in the text and index 3 is compared with "0". Content with fewer than four fields
			// throws when these indexes are read.
			String[] strings = content.split(",", 4);

			// Whether the packet's sender is the current user decides between the notices for
			// "your" packet and the single notice for someone else's packet.
			if (strings[1].equals(util.getString("user_uid", ""))) {// 红包发送者是当前用户
				// "0" selects the short notices; any other value adds the clause saying the packet
				// is used up.
				if (strings[3].equals("0")) {
					// 当红包还有剩余
					if (bases.get(position).getUserid()
							.equals(util.getString("user_uid", ""))) {// 领取的自己发的红包
						String string = "你领取了自己发的红包";
						SpannableStringBuilder builder = new SpannableStringBuilder(
								string);
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								Color.RED);
						// The span covers the last two characters, which is the word for the
						// packet at the end of the sentence: for this 10-character text,
						// characters 8 to 10.
						builder.setSpan(redSpan, string.length() - 2,
								string.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.txt_takeMsg.setText(builder);
					} else {
						String string = bases.get(position).getNickname()
								+ "领取了你的红包";
						SpannableStringBuilder builder = new SpannableStringBuilder(
								string);
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								Color.RED);
						builder.setSpan(redSpan, string.length() - 2,
								string.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.txt_takeMsg.setText(builder);
					}

				} else {
					// 当红包已经领取完成
					if (bases.get(position).getUserid()
							.equals(util.getString("user_uid", ""))) {// 领取的自己发的红包
						String string = "你领取了自己发的红包,你的红包已被领完";
						SpannableStringBuilder builder = new SpannableStringBuilder(
								string);
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								Color.RED);
						// The text is 19 characters long, so the span runs from 8 to 10: the
						// packet word just before the comma, since the 9 characters after it are
						// the added clause.
						builder.setSpan(redSpan, string.length() - 11,
								string.length() - 9,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.txt_takeMsg.setText(builder);
					} else {
						String string = bases.get(position).getNickname()
								+ "领取了你的红包,你的红包已被领完";
						SpannableStringBuilder builder = new SpannableStringBuilder(
								string);
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								Color.RED);
						// Counting from the end keeps the span on the packet word before the comma
						// whatever the nickname's length, because the text that follows it is
						// always the same.
						builder.setSpan(redSpan, string.length() - 11,
								string.length() - 9,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.txt_takeMsg.setText(builder);
					}
				}
			} else {// 当前用户领取了别人的红包
				// This text uses the name from field 2 of the content, not the message's nickname.
				String string = "你领取了" + strings[2] + "的红包";
				SpannableStringBuilder builder = new SpannableStringBuilder(
						string);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						Color.RED);
				builder.setSpan(redSpan, string.length() - 2,
						string.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.txt_takeMsg.setText(builder);
			}

		} else {
			// Hides the notice for all other types so that a row reused after a "take" message
			// does not keep it.
			holder.layout_takeMsg.setVisibility(View.GONE);
		}

		// Listeners are reattached on every bind so the captured position matches the message now
		// in this row. behaviorListener must be set through setConversationBehaviorListener before any tap, or
		// these calls throw NullPointerException.
		holder.layout_left_txtMsg.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				behaviorListener.onMessageLongClick(context, v,
						bases.get(position), position);
				// Returning false leaves the long press unconsumed, so on views that also have a
				// click handler, such as the image, packet and card bubbles, the click handler
				// runs too when the finger lifts.
				return false;
			}
		});
		holder.layout_right_txtMsg
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(final View v) {
						behaviorListener.onMessageLongClick(context, v,
								bases.get(position), position);
						return false;
					}
				});

		// Each handler reads the message at the position captured in this bind, so it relies on
		// the list not changing between a redraw and the tap.
		holder.left_imgMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				behaviorListener.onMessageClick(context, v,
						bases.get(position));
			}
		});
		holder.left_imgMsg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				behaviorListener.onMessageLongClick(context, v,
						bases.get(position), position);
				return false;
			}
		});
		holder.right_imgMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				behaviorListener.onMessageClick(context, v,
						bases.get(position));
			}
		});
		holder.right_imgMsg
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						behaviorListener.onMessageLongClick(context, v,
								bases.get(position), position);
						return false;
					}
				});

		holder.left_SoundMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Puts the still icon back on both previous bubbles, left and right, so that only
				// the tapped bubble animates.
				if (null != right_animView) {// 停止上一个语音条的动画
					right_animView
							.setBackgroundResource(R.drawable.icon_voice_ripple);
				}
				if (null != left_animView) {
					left_animView
							.setBackgroundResource(R.drawable.icon_voice_ripple_left);
				}

				// Searches inside the tapped bubble, so each row's own sound view is found.
				left_animView = v.findViewById(R.id.view_left_txtSound);
				left_animView
						.setBackgroundResource(R.drawable.anim_play_audio_left);
				// The background set just before must be an animation drawable, or this cast
				// throws.
				final AnimationDrawable animation = (AnimationDrawable) left_animView
						.getBackground();
				animation.start();
				final String string = bases.get(position)
						.getContent();
				// Plays the clip from the path or address held in the message content.
				MediaManager.playSound(string,
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Reads the shared field when playback ends, so it resets
								// whichever left bubble was tapped last, not necessarily this one.
								left_animView
										.setBackgroundResource(R.drawable.icon_voice_ripple_left);
							}
						});
			}
		});
		holder.left_SoundMsg
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						behaviorListener.onMessageLongClick(context, v,
								bases.get(position), position);
						return false;
					}
				});
		holder.right_SoundMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (null != left_animView) {// 停止上一个语音条的动画
					left_animView
							.setBackgroundResource(R.drawable.icon_voice_ripple_left);
				}
				if (null != right_animView) {
					right_animView
							.setBackgroundResource(R.drawable.icon_voice_ripple);
				}

				right_animView = v.findViewById(R.id.view_right);
				right_animView.setBackgroundResource(R.drawable.anim_play_audio);
				final AnimationDrawable animation = (AnimationDrawable) right_animView
						.getBackground();
				animation.start();
				final String string = bases.get(position)
						.getContent();
				MediaManager.playSound(string,
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Stops the animation captured at tap time, then gives the still
								// icon to whatever bubble the shared right-hand field holds at
								// that moment.
								animation.stop();
								right_animView
										.setBackgroundResource(R.drawable.icon_voice_ripple);
							}
						});
			}
		});
		holder.right_SoundMsg
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						behaviorListener.onMessageLongClick(context, v,
								bases.get(position), position);
						return false;
					}
				});

		holder.layout_left_redPacketMsg
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						behaviorListener.onMessageClick(context, v,
								bases.get(position));
					}
				});
		holder.layout_left_redPacketMsg
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						behaviorListener.onMessageLongClick(context, v,
								bases.get(position), position);
						return false;
					}
				});
		holder.layout_right_redPacketMsg
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						behaviorListener.onMessageClick(context, v,
								bases.get(position));
					}
				});
		holder.layout_right_redPacketMsg
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						behaviorListener.onMessageLongClick(context, v,
								bases.get(position), position);
						return false;
					}
				});
		holder.layout_left_srowdfundingMsg
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						behaviorListener.onMessageClick(context, v,
								bases.get(position));
					}
				});
		holder.layout_left_srowdfundingMsg
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						behaviorListener.onMessageLongClick(context, v,
								bases.get(position), position);
						return false;
					}
				});
		holder.layout_right_srowdfundingMsg
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						behaviorListener.onMessageClick(context, v,
								bases.get(position));
					}
				});
		holder.layout_right_srowdfundingMsg
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						behaviorListener.onMessageLongClick(context, v,
								bases.get(position), position);
						return false;
					}
				});
		holder.left_headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				behaviorListener.onUserPortraitClick(context,
						bases.get(position));
			}
		});
		holder.left_headImg
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						behaviorListener.onUserPortraitLongClick(context,
								bases.get(position));
						// Returning true consumes the long press, so a portrait click does not
						// also fire.
						return true;
					}
				});
		holder.right_headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				behaviorListener.onUserPortraitClick(context,
						bases.get(position));
			}
		});
		holder.right_headImg
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						behaviorListener.onUserPortraitLongClick(context,
								bases.get(position));
						return true;
					}
				});

		// The same view is returned whether it was just inflated or reused.
		return convertView;
	}

	/**
	 * The picture at a remote address, taken from ImageLoader's memory or disk cache. One not yet
	 * cached gives null (the placeholder shows): it is fetched in the background, never on the UI
	 * thread, and the list is redrawn once it has arrived.
	 */
	private Bitmap remoteImage(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		// Counts as cached if the address is found in either the disk cache or the memory cache.
		// In that case the synchronous load below reads from the cache and not over the network.
		if (DiskCacheUtils.findInCache(url, loader.getDiskCache()) != null
				|| !MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache()).isEmpty()) {
			return loader.loadImageSync(url, Constants.options_F_loading_s);
		}
		// A picture that is not cached starts a new request on every bind until it arrives, so
		// scrolling over the row repeatedly issues the request again.
		loader.loadImage(url, Constants.options_F_loading_s, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only a successful load redraws the list; on that redraw the cache check above
				// succeeds and the picture is shown. A failed load leaves the placeholder until
				// the next bind tries again.
				if (loadedImage != null) {
					notifyDataSetChanged();
				}
			}
		});
		return null;
	}

	@Override
	public int getCount() {
		return bases.size();
	}

	@Override
	public Object getItem(int position) {
		return bases.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a message when items are inserted
		// above it.
		return position;
	}

	/**
	 * Listener to get message bubble event.
	 * 
	 */
	public interface ConversationBehaviorListener {
		/**
		 * 点击消息
		 * 
		 * @param context
		 *            上下文对象
		 * @param view
		 *            被点击的消息项
		 * @param msgBase
		 *            消息对象
		 */
		void onMessageClick(Context context, View view, MessageBase msgBase);

		/**
		 * 长按消息
		 * 
		 * @param context
		 *            上下文对象
		 * @param view
		 *            被长按的消息项
		 * @param msgBase
		 *            消息对象
		 * @param position
		 *            消息的位置
		 */
		void onMessageLongClick(Context context, View view,
				MessageBase msgBase, int position);

		/**
		 * 点击头像
		 * 
		 * @param context
		 *            上下文对象
		 * @param msgBase
		 *            消息对象
		 */
		void onUserPortraitClick(Context context, MessageBase msgBase);

		/**
		 * 长按头像
		 * 
		 * @param context
		 *            上下文对象
		 * @param msgBase
		 *            消息对象
		 */
		void onUserPortraitLongClick(Context context, MessageBase msgBase);
	}

	/**
	 * Holds the result of each findViewById so a reused row skips the lookups. The casts must
	 * match the view types in message_item, or building the holder throws.
	 */
	static class ViewHolder {
		LinearLayout layout_takeMsg;
		TextView txt_takeMsg;
		////////////// 左侧Item/////////////////////
		LinearLayout left_layout;

		ImageView left_headImg;
		EmojiconTextView left_name;
		RelativeLayout layout_left_txtMsg;
		EmojiconTextView left_txtMsg;
		ImageView left_imgMsg;
		LinearLayout layout_left_redPacketMsg;
		RelativeLayout layout_left_srowdfundingMsg;

		LinearLayout left_SoundMsg;
		TextView txt_leftSoundLength;
		FrameLayout layout_left_Length1;

		LinearLayout left_chatCard;
		TextView left_chatCard_maxscore;// 提供奖励
		TextView left_chatCard_price;// 实际价格
		TextView left_chatCard_probability;// 获奖概率

		TextView txt_left_redPacketMsg;

		////////////// 右侧Item/////////////////////
		TextView txt_right_redPacketMsg;
		LinearLayout right_chatCard;
		TextView right_chatCard_maxscore;// 提供奖励
		TextView right_chatCard_price;// 实际价格
		TextView right_chatCard_probability;// 获奖概率
		FrameLayout layout_right_Length1;

		RelativeLayout right_layout;
		ImageView right_headImg;
		RelativeLayout layout_right_txtMsg;
		EmojiconTextView right_txtMsg;
		ImageView right_imgMsg;
		ImageView img_imgMsg_bk;
		LinearLayout layout_imgMsg_Progress;
		TextView txt_imgMsg_Progress;
		ImageView img_right_failed;

		LinearLayout layout_right_redPacketMsg;
		RelativeLayout layout_right_srowdfundingMsg;

		LinearLayout right_SoundMsg;
		TextView txt_rightSoundLength;

		///////////// 时间显示/////////////////////

		TextView txt_msgTime;

		/**
		 * Runs once per inflated row, before the holder is stored as the row's tag.
		 */
		public ViewHolder(View convertView) {
			
			layout_takeMsg = (LinearLayout) convertView
					.findViewById(R.id.layout_takeMsg);
			txt_takeMsg = (TextView) convertView
					.findViewById(R.id.txt_takeMsg);

			left_layout = (LinearLayout) convertView
					.findViewById(R.id.left_layout);
			left_headImg = (ImageView) convertView
					.findViewById(R.id.left_headImg);
			left_name = (EmojiconTextView) convertView
					.findViewById(R.id.left_name);

			layout_left_txtMsg = (RelativeLayout) convertView
					.findViewById(R.id.layout_left_txtMsg);
			left_txtMsg = (EmojiconTextView) convertView
					.findViewById(R.id.left_txtMsg);
			left_imgMsg = (ImageView) convertView
					.findViewById(R.id.left_imgMsg);
			layout_left_redPacketMsg = (LinearLayout) convertView
					.findViewById(R.id.layout_left_redPacketMsg);
			layout_left_srowdfundingMsg = (RelativeLayout) convertView
					.findViewById(R.id.layout_left_srowdfundingMsg);
			left_SoundMsg = (LinearLayout) convertView
					.findViewById(R.id.left_SoundMsg);
			txt_leftSoundLength = (TextView) convertView
					.findViewById(R.id.txt_leftSoundLength);
			layout_left_Length1 = (FrameLayout) convertView
					.findViewById(R.id.layout_left_Length1);

			left_chatCard = (LinearLayout) convertView
					.findViewById(R.id.left_chatCard);
			left_chatCard_maxscore = (TextView) convertView
					.findViewById(R.id.left_chatCard_maxscore);
			left_chatCard_price = (TextView) convertView
					.findViewById(R.id.left_chatCard_price);
			left_chatCard_probability = (TextView) convertView
					.findViewById(R.id.left_chatCard_probability);

			txt_left_redPacketMsg = (TextView) convertView
					.findViewById(R.id.txt_left_redPacketMsg);
			txt_right_redPacketMsg = (TextView) convertView
					.findViewById(R.id.txt_right_redPacketMsg);

			right_chatCard = (LinearLayout) convertView
					.findViewById(R.id.right_chatCard);
			right_chatCard_maxscore = (TextView) convertView
					.findViewById(R.id.right_chatCard_maxscore);
			right_chatCard_price = (TextView) convertView
					.findViewById(R.id.right_chatCard_price);
			right_chatCard_probability = (TextView) convertView
					.findViewById(R.id.right_chatCard_probability);
			layout_right_Length1 = (FrameLayout) convertView
					.findViewById(R.id.layout_right_Length1);

			right_layout = (RelativeLayout) convertView
					.findViewById(R.id.right_layout);
			right_headImg = (ImageView) convertView
					.findViewById(R.id.right_headImg);
			layout_right_txtMsg = (RelativeLayout) convertView
					.findViewById(R.id.layout_right_txtMsg);
			right_txtMsg = (EmojiconTextView) convertView
					.findViewById(R.id.right_txtMsg);
			right_imgMsg = (ImageView) convertView
					.findViewById(R.id.right_imgMsg);
			img_imgMsg_bk = (ImageView) convertView
					.findViewById(R.id.img_imgMsg_bk);
			layout_imgMsg_Progress = (LinearLayout) convertView
					.findViewById(R.id.layout_imgMsg_Progress);
			txt_imgMsg_Progress = (TextView) convertView
					.findViewById(R.id.txt_imgMsg_Progress);
			img_right_failed = (ImageView) convertView
					.findViewById(R.id.img_right_failed);
			layout_right_redPacketMsg = (LinearLayout) convertView
					.findViewById(R.id.layout_right_redPacketMsg);
			layout_right_srowdfundingMsg = (RelativeLayout) convertView
					.findViewById(R.id.layout_right_srowdfundingMsg);
			right_SoundMsg = (LinearLayout) convertView
					.findViewById(R.id.right_SoundMsg);
			txt_rightSoundLength = (TextView) convertView
					.findViewById(R.id.txt_rightSoundLength);

			///////////// 时间显示/////////////////////
			txt_msgTime = (TextView) convertView
					.findViewById(R.id.txt_msgTime);
		}

	}

	/**
	 * Handlers read this field when the tap happens, not when they are attached, so a listener set
	 * or replaced here applies at once to rows already on screen.
	 */
	public void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		this.behaviorListener = listener;
	}

}
