/*
 * Drives the player-show screens under Robolectric against the test server. Shows are published
 * through UploadUtil and manager.submitPlayerShow, and then the feed, the user's own list, the
 * show screen, comments, likes, saving, deleting and reporting are exercised by clicking views and
 * ActionSheet buttons. Results are checked both on screen and through the server API.
 * shows(viewer) reads the first page newest first, which publish relies on to return the show it
 * just made. Screens that reload in onResume are driven with pause().resume() to check that paging
 * falls back to the first page.
 */
package com.raldetra.shicai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.mode.CommentBase;
import com.raldetra.shicai.mode.PlayShowBase;
import com.raldetra.shicai.mode.PlayerShows;
import com.raldetra.shicai.util.UploadUtil;
import com.raldetra.shicai.view.ui.PlayerShowFrament;

/** Shows and reports through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShowsTest extends ServerTestBase {

	/** A show by uid, published through the app's upload and submitPlayerShow; returns it. */
	private PlayerShows publish(String uid, String text) throws Exception {
		// The photo is uploaded first and then submitted by file name, tying the show to the
		// uploaded image; the text is URL-encoded as the app sends it.
		File f = png(File.createTempFile("show" + uid, ".png"));
		assertEquals(200, UploadUtil.uploadFile(f, NetConf.PLAYERSHOW_REQUESTURL));
		call(h -> manager.submitPlayerShow(uid, "", URLEncoder.encode(text), f.getName(), h));
		// Newest first, so element 0 is the show just submitted.
		return shows(uid).get(0);
	}

	private List<PlayerShows> shows(String viewer) {
		return call(PlayShowBase.class, h -> manager.playerShow("0", viewer, h)).getPlayerShow();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks the ActionSheet button that shows text. */
	private static void sheet(Activity a, String button) {
		// Idling first lets the sheet appear and idling afterwards runs the click's effects; the
		// assertion fails if no button shows the text.
		idle();
		assertTrue(clickText(a.getWindow().getDecorView(), button));
		idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void publishesAPhotoFromTheGalleryCropped() throws Exception {
		String me = login("13900000001");
		ActivityController<PublishShowActivity> c = Robolectric.buildActivity(PublishShowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PublishShowActivity.class)).setup();
		PublishShowActivity a = c.get();
		// the screen is recreated (a rotation) while the camera is open: the crop gets the camera's photo
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// below API 30 starting the camera has the media scanner take its file Uri; Robolectric has none
		a.getApplicationInfo().targetSdkVersion = 30;
		click(a, R.id.img_show_pic);
		sheet(a, "拍照");
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The camera's output Uri must be the same one handed to the crop after recreation, which
		// shows the activity keeps it across a new instance.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second in the camera
		a = c.recreate().get();
		// The result goes to the recreated instance, not the one that started the camera.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot, shadowOf(a).getNextStartedActivity().getData());

		click(a, R.id.img_show_pic);
		sheet(a, "从照片中选取");
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = png(File.createTempFile("picked", ".png"));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Writes a real image where the crop was told to write, so the later upload has a file.
		png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		a = c.recreate().get(); // and while the crop is open
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);

		click(a, R.id.layout_title_right);
		// Empty text is refused on the screen before anything is uploaded.
		assertEquals("请填写内容", toast());
		// the server refuses a blank text: the progress goes and the user is told
		((EditText) a.findViewById(R.id.edt_show_content)).setText(" ");
		click(a, R.id.layout_title_right);
		waitToast("发布失败");
		// After the server's refusal the progress dialog must be gone, not left spinning.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((EditText) a.findViewById(R.id.edt_show_content)).setText("今天的晚饭");
		// The counter shows characters left: five typed characters leave 135.
		assertEquals("135", ((TextView) a.findViewById(R.id.txt_publish_show_content)).getText().toString());
		click(a, R.id.layout_title_right);
		idleUntil(a::isFinishing, 10000);
		assertEquals("发布成功", toast());
		PlayerShows show = shows(me).get(0);
		assertEquals("今天的晚饭", show.getContent());
		assertEquals(me, show.getUserId());
		assertTrue(show.getImg().startsWith(NetConf.SERVER + "playerShow/headimg"));
	}

	/** A show's screen opened as the feed and MyShow rows open it. */
	private static ShowActivity showScreen(PlayerShows show) {
		ShowActivity a = start(ShowActivity.class, new Intent().putExtra("playerShows", show).putExtra("isPraise", false));
		// Waits for at least the show's own row.
		idleUntil(() -> rows(a, R.id.xlst_show_info) > 0, 10000);
		return a;
	}

	private static ListAdapter adapter(Activity a, int list) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	/** The rows the screen's adapter holds (ShowInfoAdapter: one more, the show itself). */
	private static int rows(Activity a, int list) {
		return adapter(a, list).getCount();
	}

	/** What row i of a screen's list shows in its view id. */
	private static String text(Activity a, int list, int i, int id) {
		// A null convertView gives a freshly bound row from the adapter's current data.
		View row = adapter(a, list).getView(i, null, (ListView) a.findViewById(list));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void feedShowsEveryonesShowsAndOpensPublishing() throws Exception {
		publish(newUser("13900000002"), "别人的秀");
		publish(login("13900000001"), "我的秀");
		FragmentActivity host = host(new PlayerShowFrament());
		// The feed holds everyone's shows, newest first, so this user's later show sits at row 0.
		idleUntil(() -> rows(host, R.id.xlst_player_show) == 2, 10000);
		assertEquals("我的秀", text(host, R.id.xlst_player_show, 0, R.id.txt_player_show_content));
		assertEquals("别人的秀", text(host, R.id.xlst_player_show, 1, R.id.txt_player_show_content));
		click(host, R.id.layout_title_right);
		assertEquals(PublishShowActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myShowsListOnlyMineOpenOneAndComeBackToTheFirstPage() throws Exception {
		publish(newUser("13900000002"), "别人的秀");
		String me = login("13900000001");
		// Twelve shows of this user plus one of another user's; the first page holds 10, all of
		// them this user's.
		for (int i = 1; i <= 11; i++)
			publish(me, "第" + i + "道菜");
		PlayerShows mine = publish(me, "我的秀");
		ActivityController<MyShowActivity> c = Robolectric.buildActivity(MyShowActivity.class, new Intent()).setup();
		MyShowActivity a = c.get();
		idleUntil(() -> rows(a, R.id.xlst_my_show) == 10, 10000);
		long landed = System.currentTimeMillis() + 300; // onCreate and onResume both load the first page
		idleUntil(() -> System.currentTimeMillis() > landed, 10000);
		assertEquals("我的秀", text(a, R.id.xlst_my_show, 0, R.id.txt_player_show_content));
		a.onLoadMore();
		idleUntil(() -> rows(a, R.id.xlst_my_show) == 12, 10000);
		ListView list = (ListView) a.findViewById(R.id.xlst_my_show);
		// Position 1 is the first data row after the header, that is, the newest show.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(mine.getShowId(), ((PlayerShows) open.getSerializableExtra("playerShows")).getShowId());
		c.pause().resume();
		// Waiting for a change before the exact assert avoids racing the reload that onResume
		// starts.
		idleUntil(() -> rows(a, R.id.xlst_my_show) != 12, 10000);
		assertEquals(10, rows(a, R.id.xlst_my_show));
		// Newest first, the page is 我的秀 then 第11 down to 第3 at row 9.
		assertEquals("第3道菜", text(a, R.id.xlst_my_show, 9, R.id.txt_player_show_content));
	}

	@Test
	public void showsTheLikersAndTheComments() throws Exception {
		String other = newUser("13900000002");
		PlayerShows show = publish(login("13900000001"), "秀");
		// The three-argument call with "1" makes other a liker, and the four-argument call with
		// "0" adds a text comment.
		call(h -> manager.submitComment(other, show.getShowId(), "1", h));
		call(h -> manager.submitComment(other, show.getShowId(), "好看", "0", h));
		ShowActivity a = showScreen(show);
		// The show row plus the one text comment.
		idleUntil(() -> rows(a, R.id.xlst_show_info) == 2, 10000);
		assertEquals("好看", text(a, R.id.xlst_show_info, 1, R.id.txt_comment_content));
		assertEquals("用户0002", text(a, R.id.xlst_show_info, 1, R.id.txt_comment_username));
		ListView list = (ListView) a.findViewById(R.id.xlst_show_info);
		// The praise tab replaces the comments with likers, and the show row's count reads 1.
		adapter(a, R.id.xlst_show_info).getView(0, null, list).findViewById(R.id.layout_show_info_praise).performClick();
		assertEquals("赞  1", text(a, R.id.xlst_show_info, 0, R.id.txt_show_info_praise));
		idleUntil(() -> text(a, R.id.xlst_show_info, 1, R.id.txt_praise_username).equals("用户0002"), 10000);
	}

	@Test
	public void likesAShowOnceFromTheListAndTheShowScreen() throws Exception {
		String me = login("13900000001");
		PlayerShows show = publish(me, "秀");
		MyShowActivity feed = start(MyShowActivity.class, new Intent());
		idleUntil(() -> rows(feed, R.id.xlst_my_show) == 1, 10000);
		View row = adapter(feed, R.id.xlst_my_show).getView(0, null, (ListView) feed.findViewById(R.id.xlst_my_show));
		row.findViewById(R.id.layout_player_show_praise).performClick();
		idleUntil(() -> "点赞成功".equals(toast()), 10000);
		assertEquals("1", text(feed, R.id.xlst_my_show, 0, R.id.txt_player_show_praise));
		// A second click from the list leaves the server's count at 1.
		row.findViewById(R.id.layout_player_show_praise).performClick();
		assertEquals("1", shows(me).get(0).getPraiseCount());
		assertEquals("1", shows(me).get(0).getIsPraised());

		ShowActivity a = showScreen(show);
		click(a, R.id.layout_like);
		// The show screen refuses a second like from the same user.
		idleUntil(() -> "您已经赞过了".equals(toast()), 10000);
		assertEquals("1", shows(me).get(0).getPraiseCount());
	}

	@Test
	public void commentsOnAShow() throws Exception {
		String me = login("13900000001");
		PlayerShows show = publish(me, "秀");
		ActivityController<ShowActivity> c = Robolectric.buildActivity(ShowActivity.class,
				new Intent().putExtra("playerShows", show)).setup();
		click(c.get(), R.id.layout_comment);
		CommentActivity a = start(CommentActivity.class, shadowOf(c.get()).getNextStartedActivity());
		((EditText) a.findViewById(R.id.edt_comment)).setText("好吃 & 好看");
		click(a, R.id.layout_title_right);
		idleUntil(a::isFinishing, 10000);
		assertEquals("评论成功", toast());
		// Resuming reloads the comments, picking up the new one.
		c.pause().resume();
		idleUntil(() -> rows(c.get(), R.id.xlst_show_info) == 2, 10000);
		assertEquals("好吃 & 好看", text(c.get(), R.id.xlst_show_info, 1, R.id.txt_comment_content));
		assertEquals(me, call(CommentBase.class, h -> manager.comment("0", show.getShowId(), h)).getComment().get(0).getUserId());
		assertEquals("1", shows(me).get(0).getCommentCount());
	}

	@Test
	public void savesTheShowPhotoToThePhone() throws Exception {
		ShowActivity a = showScreen(publish(newUser("13900000002"), "秀"));
		click(a, R.id.layout_title_right);
		sheet(a, "保存到手机相册");
		idleUntil(() -> toast() != null, 10000);
		assertEquals("图片保存成功！", toast());
		// the album path is fixed when ShowActivity is first loaded, maybe by an earlier test of this class
		java.lang.reflect.Field album = ShowActivity.class.getDeclaredField("ALBUM_PATH");
		album.setAccessible(true);
		File[] saved = new File((String) album.get(null)).listFiles();
		// Exactly one saved file, named from publish's "show" temp file.
		assertTrue(saved.length == 1 && saved[0].getName().startsWith("show") && saved[0].length() > 0);
	}

	@Test
	public void deletesMyShowAfterConfirming() throws Exception {
		String me = login("13900000001");
		ShowActivity a = showScreen(publish(me, "秀"));
		click(a, R.id.layout_title_right);
		sheet(a, "删除");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("要删除这张照片吗？", shadowOf(confirm).getTitle().toString());
		// The positive button deletes the show and closes the screen.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(a::isFinishing, 10000);
		assertTrue(shows(me).isEmpty());
	}

	@Test
	public void reportsAShowWithAReasonAndANote() throws Exception {
		PlayerShows show = publish(newUser("13900000002"), "秀");
		String me = login("13900000001");
		ShowActivity s = showScreen(show);
		click(s, R.id.layout_title_right);
		sheet(s, "举报TA");
		ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class,
				shadowOf(s).getNextStartedActivity()).setup();
		ReportActivity a = c.get();
		ListView reasons = (ListView) a.findViewById(R.id.lst_report);
		// Picks the reason at position 1, which the server records as 谣言 below.
		reasons.performItemClick(reasons.getChildAt(1), 1, 1);
		click(a, R.id.layout_report);
		ReportInfoActivity info = start(ReportInfoActivity.class, shadowOf(a).getNextStartedActivity());
		((EditText) info.findViewById(R.id.edt_reportInfo)).setText("盗图");
		click(info, R.id.layout_title_right);
		// ReportActivity picks up the note on resume and marks it filled.
		c.pause().resume();
		assertEquals("已填写", ((TextView) a.findViewById(R.id.txt_report)).getText().toString());
		click(a, R.id.layout_title_right);
		idleUntil(a::isFinishing, 10000);
		assertEquals(ReportSucceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The server records reporter, show id, reason and note as one entry.
		assertEquals(List.of(me + ">" + show.getShowId() + ":谣言盗图"), server.reports());
	}

	@Test
	public void refusesAShowWithoutAPhotoAReportWithoutAReasonAndOffersNoDeleteOfAnothersShow() throws Exception {
		PlayerShows other = publish(newUser("13900000002"), "秀");
		String me = login("13900000001");
		PublishShowActivity p = start(PublishShowActivity.class, new Intent());
		((EditText) p.findViewById(R.id.edt_show_content)).setText("没有图");
		// A show without a photo is refused before upload.
		click(p, R.id.layout_title_right);
		assertEquals("请选择秀单图片", toast());

		ReportActivity r = start(ReportActivity.class, new Intent().putExtra("showId", "1"));
		// Sending with no reason selected opens a dialog and sends nothing.
		click(r, R.id.layout_title_right);
		assertEquals("请选择举报原因", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(server.reports().isEmpty());

		ShowActivity s = showScreen(other);
		click(s, R.id.layout_title_right);
		idle();
		// Another user's show offers report but no delete.
		assertFalse(clickText(s.getWindow().getDecorView(), "删除"));
		assertTrue(clickText(s.getWindow().getDecorView(), "举报TA"));
		assertEquals(other.getShowId(), shows(me).get(0).getShowId());
	}
}
