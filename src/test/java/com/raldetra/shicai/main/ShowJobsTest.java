package com.raldetra.shicai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.mode.CommentBase;
import com.raldetra.shicai.mode.PlayShowBase;
import com.raldetra.shicai.mode.PlayerShows;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.UploadUtil;

/** Shows and reports (jobs 54–62) through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShowJobsTest extends ServerTestBase {

	/** Signs up and sets the login state as LogInActivity does. */
	private String login(String phone) {
		String uid = newUser(phone);
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		util.setBoolean("islogin", true);
		util.setString("user_uid", uid);
		return uid;
	}

	private static File png(File file) throws Exception {
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** A show by uid, published through the app's upload and submitPlayerShow; returns it. */
	private PlayerShows publish(String uid, String text) throws Exception {
		File f = png(File.createTempFile("show" + uid, ".png"));
		assertEquals(200, UploadUtil.uploadFile(f, NetConf.PLAYERSHOW_REQUESTURL));
		call(h -> manager.submitPlayerShow(uid, "", URLEncoder.encode(text), f.getName(), h));
		return shows(uid).get(0);
	}

	private List<PlayerShows> shows(String viewer) {
		return call(PlayShowBase.class, h -> manager.playerShow("0", viewer, h)).getPlayerShow();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks the ActionSheet button that shows text. */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (clickText(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	private static void sheet(Activity a, String button) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(clickText(a.getWindow().getDecorView(), button));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void job56PublishesAPhotoFromTheGalleryCropped() throws Exception {
		String me = login("13900000001");
		PublishShowActivity a = start(PublishShowActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublishShowActivity.class));
		click(a, R.id.img_show_pic);
		sheet(a, "从照片中选取");
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = png(File.createTempFile("picked", ".png"));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);

		click(a, R.id.layout_title_right);
		assertEquals("请填写内容", toast());
		((EditText) a.findViewById(R.id.edt_show_content)).setText("今天的晚饭");
		assertEquals("135", ((TextView) a.findViewById(R.id.txt_publish_show_content)).getText().toString());
		click(a, R.id.layout_title_right);
		idleUntil(a::isFinishing, 10000);
		assertEquals("发布成功", toast());
		PlayerShows show = shows(me).get(0);
		assertEquals("今天的晚饭", show.getContent());
		assertEquals(me, show.getUserId());
		assertTrue(show.getImg().startsWith(NetConf.SERVER + "playerShow/headimg"));
	}

	@Test
	public void job59CommentsOnAShow() throws Exception {
		String me = login("13900000001");
		PlayerShows show = publish(me, "秀");
		CommentActivity a = start(CommentActivity.class, new Intent().putExtra("ShowId", show.getShowId()));
		((EditText) a.findViewById(R.id.edt_comment)).setText("好吃 & 好看");
		click(a, R.id.layout_title_right);
		idleUntil(a::isFinishing, 10000);
		assertEquals("评论成功", toast());
		CommentBase c = call(CommentBase.class, h -> manager.comment("0", show.getShowId(), h));
		assertEquals("好吃 & 好看", c.getComment().get(0).getContent());
		assertEquals(me, c.getComment().get(0).getUserId());
		assertEquals("1", shows(me).get(0).getCommentCount());
	}

	@Test
	public void job62ReportsAShowWithAReasonAndANote() throws Exception {
		PlayerShows show = publish(newUser("13900000002"), "秀");
		String me = login("13900000001");
		ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class,
				new Intent().putExtra("showId", show.getShowId())).setup();
		ReportActivity a = c.get();
		click(a, R.id.layout_report);
		ReportInfoActivity info = start(ReportInfoActivity.class, shadowOf(a).getNextStartedActivity());
		((EditText) info.findViewById(R.id.edt_reportInfo)).setText("盗图");
		click(info, R.id.layout_title_right);
		c.pause().resume();
		assertEquals("已填写", ((TextView) a.findViewById(R.id.txt_report)).getText().toString());
		ListView reasons = (ListView) a.findViewById(R.id.lst_report);
		reasons.performItemClick(reasons.getChildAt(1), 1, 1);
		click(a, R.id.layout_title_right);
		idleUntil(a::isFinishing, 10000);
		assertEquals(ReportSucceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of(me + ">" + show.getShowId() + ":谣言盗图"), server.reports());
	}

	@Test
	public void refusesAShowWithoutAPhotoAndAReportWithoutAReason() throws Exception {
		login("13900000001");
		PublishShowActivity p = start(PublishShowActivity.class, new Intent());
		((EditText) p.findViewById(R.id.edt_show_content)).setText("没有图");
		click(p, R.id.layout_title_right);
		assertEquals("请选择秀单图片", toast());

		ReportActivity r = start(ReportActivity.class, new Intent().putExtra("showId", "1"));
		click(r, R.id.layout_title_right);
		assertEquals("请选择举报原因", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(server.reports().isEmpty());
	}
}
