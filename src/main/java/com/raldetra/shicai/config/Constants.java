/*
 * Holds app-wide constants for the socket connection, image loading and chat message fields.
 * SERVER_IP comes from NetConf.HOST, so it follows the same shicai.host system property as the
 * HTTP endpoints. The Universal Image Loader option sets each use one placeholder drawable for the
 * loading, empty-URI and failed states. They cache in memory and on disk, and decode as RGB_565 at
 * two bytes per pixel with no alpha. The message constants are the string values and JSON field
 * names that sender and receiver compare against.
 */
package com.raldetra.shicai.config;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.raldetra.shicai.R;

/**
 * All fields are set once, when the class is first loaded. The option fields are not final, so an
 * assignment replaces them for every later caller. A RoundedBitmapDisplayer radius of 360 pixels
 * reaches the centre of any image up to 720 pixels on a side, so avatars show as circles. A radius
 * of 5 only softens the corners.
 */
public class Constants {

	// 服务器地址
	public static final String SERVER_IP = NetConf.HOST;
	/**
	 * This socket port is separate from the HTTP port 1601 built into NetConf.SERVER.
	 */
	public static final int SERVER_PORT = 8885;
	

	// 圆形头像加载
	public static DisplayImageOptions options_r_user = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_user)
			.showImageForEmptyUri(R.drawable.icon_user)
			.showImageOnFail(R.drawable.icon_user).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(360)).build();

	// 方形图片加载
	public static DisplayImageOptions options_f_loading = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_c)
			.showImageForEmptyUri(R.drawable.loading_c)
			.showImageOnFail(R.drawable.loading_c).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	// 圆形小图片加载
	public static DisplayImageOptions options_R_loading_s = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_s)
			.showImageForEmptyUri(R.drawable.loading_s)
			.showImageOnFail(R.drawable.loading_s).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(360)).build();

	// 方形小图片加载
	public static DisplayImageOptions options_F_loading_s = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_s)
			.showImageForEmptyUri(R.drawable.loading_s)
			.showImageOnFail(R.drawable.loading_s).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	// 圆角小图片加载
	public static DisplayImageOptions options_F_loading_R = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_s)
			.showImageForEmptyUri(R.drawable.loading_s)
			.showImageOnFail(R.drawable.loading_s).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(5)).build();

	// 大图片加载
	public static DisplayImageOptions options_F_loading_b = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_b)
			.showImageForEmptyUri(R.drawable.loading_b)
			.showImageOnFail(R.drawable.loading_b).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	// 系统消息类型
	public static final String SYS_TXT = "sys_txt";
	/**
	 * Each SYS_ value is "sys_" followed by the matching MTYPE_ value. For example, SYS_IMG is
	 * "sys_" plus MTYPE_IMG "img". SYS_GAG and SYS_GAG_NO have no MTYPE_ counterpart.
	 */
	public static final String SYS_IMG = "sys_img";
	public static final String SYS_MONEY = "sys_money";
	public static final String SYS_LOGINOUT = "sys_loginout";
	public static final String SYS_GAG = "sys_gag";
	/**
	 * "sys_gag" is a prefix of "sys_gag_no", so a startsWith check for SYS_GAG matches both;
	 * telling them apart needs exact equality.
	 */
	public static final String SYS_GAG_NO = "sys_gag_no";

	// 消息类型
	public static final String MTYPE_TXT = "txt";
	public static final String MTYPE_IMG = "img";
	public static final String MTYPE_MONEY = "money";
	public static final String MTYPE_LOGINOUT = "loginout";
	/**
	 * "login" is a prefix of MTYPE_LOGINOUT "loginout", so these two must also be compared with
	 * equals rather than by prefix.
	 */
	public static final String MTYPE_LOGIN = "login";
	public static final String MTYPE_HEART = "heart";
	public static final String MTYPE_SUCCESS = "success";
	/**
	 * The spelling "srowdfunding" stands as-is and must match byte for byte wherever it is
	 * compared.
	 */
	public static final String MTYPE_SROWDFUNDING = "srowdfunding";
	
	// 语音消息
	public static final String MTYPE_SOUND="sound";
	public static final String MTYPE_TAKE="take";
	
	/**
	 * KEY_TYPE and KEY_MTYPE are two distinct fields, "type" and "mtype", and a message may carry
	 * both.
	 */
	public static final String KEY_USERID = "userid";
	public static final String KEY_MSG = "msg";
	public static final String KEY_TYPE = "type";
	public static final String KEY_MTYPE = "mtype";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_NICKNAME = "nickname";
	/**
	 * KEY_IMG holds the same string "img" as MTYPE_IMG. One is a field name and the other a field
	 * value, so they can't be told apart by string alone.
	 */
	public static final String KEY_IMG = "img";
	public static final String KEY_ID = "id";
	public static final String KEY_TIME = "time";
	public static final String KEY_DREAM = "dream";
	public static final String KEY_ASPECT = "aspect";
	public static final String KEY_TAG = "tag";
	/**
	 * KEY_DATETIME "datetime" and KEY_TIME "time" are separate field names and are not
	 * interchangeable.
	 */
	public static final String KEY_DATETIME = "datetime";
	public static final String KEY_COUNT = "count";
	public static final String KEY_PERPRICE = "perprice";
	/**
	 * KEY_PRICE "price" and KEY_PERPRICE "perprice" are separate fields.
	 */
	public static final String KEY_PRICE = "price";
	public static final String KEY_PROBABILITY = "probability";
	public static final String KEY_MAXSCORE = "maxscore";

}
