/*
 * Shows one chat image full-screen through the shared image loader. The tag decides whether the
 * string is a local path or a web address, and a tap anywhere on the image closes the screen.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;

/**
 * 聊天图片全屏查看: "photo" 为消息内容, "tag" 为 NEW/OLD 时是本地文件路径, 否则是网络地址。点图片关闭
 */
public class PhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_photo);
		String photo = getIntent().getStringExtra("photo");
		String tag = getIntent().getStringExtra("tag");
		if ("NEW".equals(tag) || "OLD".equals(tag)) {
			photo = ImageDownloader.Scheme.FILE.wrap(photo);
		}
		ImageView img_photo = (ImageView) findViewById(R.id.img_photo);
		ImageLoader.getInstance().displayImage(photo, img_photo, Constants.options_F_loading_b);
		img_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
