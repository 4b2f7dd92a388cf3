/*
 * Runs the app's start-up and main screen under Robolectric against the test server from
 * ServerTestBase. It covers the first-run guides and their one-time flags, the version check and
 * update dialog, the daily sign-in and push id, and the back-key exit. It also covers the me tab,
 * avatar upload and logout, the home list's sorting, filtering, paging and sharing, and the draws
 * tab. Most tests open MainActivity through main(), which marks the usage guide as shown so it is
 * not started over the screen under test. Lists are read through their wrapped adapters, and
 * popups only while they are showing.
 */
package com.raldetra.shicai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.igexin.sdk.PushManager;
import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.adapter.ChatSrowdfundingViewAdapter;
import com.raldetra.shicai.adapter.CrowdfundingXListViewAdapter;
import com.raldetra.shicai.adapter.SearchAdapter;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.mode.UserInfos;
import com.raldetra.shicai.util.OneSharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.SharePopupWindows;
import com.raldetra.shicai.view.popupwindows.XinShouPopupWindows;
import com.raldetra.shicai.view.ui.CrowdfundingFrament;
import com.raldetra.shicai.view.ui.PublishAwardFrament;

/** The start, the main screen's tabs, settings and update against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

	private static OneSharedPreferencesUtil once() {
		// The store holding the one-time flags isOneShow and isOnelogin that these tests set and
		// read.
		return OneSharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The main screen as the launcher opens it once the first-run guides are done. */
	private static MainActivity main() {
		// Left true, MainActivity starts XinShouGuideActivity first, as the usage-guide test
		// shows, and that intent would come before the one the test expects.
		once().setBoolean("isOneShow", false);
		return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private static ListAdapter adapter(Activity a, int listId) {
		ListAdapter ad = ((ListView) a.findViewById(listId)).getAdapter();
		// Lists with headers or footers wrap their adapter. Unwrapping makes indices the adapter's
		// own, so 0 is the home list's banner.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** Row i of a list (0 = the home list's banner), drawn as the list draws it. */
	private static View row(Activity a, int listId, int i) {
		return adapter(a, listId).getView(i, null, (ListView) a.findViewById(listId));
	}

	/** The home list's cards as "joined/target …" once it shows expected. */
	private static void cards(Activity a, String expected) {
		// Rebuilds the joined/target texts of every card from index 1, skipping the banner, and
		// compares the space-joined string. Both the set and the order of cards must match; for
		// example, two cards read "1/4 1/2".
		idleUntil(() -> {
			StringBuilder b = new StringBuilder();
			for (int i = 1; i < adapter(a, R.id.xlst_crowdfunding).getCount(); i++)
				b.append(' ').append(text(row(a, R.id.xlst_crowdfunding, i), R.id.txt_join_number));
			return b.toString().trim().equals(expected);
		}, 10000);
	}

	private static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returning null once the popup is dismissed lets a test assert that it closed with
		// assertNull.
		return p == null || !p.isShowing() ? null : p.getContentView();
	}

	/** Picks row rowId of the home title's menu titleId (the title bar has faded in). */
	private static void menu(Activity a, int titleId, int rowId) {
		a.findViewById(titleId).performClick();
		// popup() must be showing after the title tap; a null here ends in a NullPointerException.
		// This is why callers scroll to row 2 first.
		popup().findViewById(rowId).performClick();
	}

	private static AlertDialog dialog() {
		// Null when no alert dialog has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstRunShowsTheGuideUntilItsLastPageThenLaterRunsGoStraightToTheMainScreen() {
		Intent first = next(start(StartActivity.class, new Intent()));
		assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
		GuideActivity guide = start(GuideActivity.class, first);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vpg_guide);
		int[] pages = { R.drawable.story001, R.drawable.story002, R.drawable.story003, R.drawable.story004 };
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page, false);
			idle();
			// ViewPager also keeps neighbouring pages as children, so the shown page is picked by
			// its drawable rather than by child index.
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView p = (ImageView) pager.getChildAt(i);
				if (shadowOf(p.getDrawable()).getCreatedFromResId() == pages[page])
					p.performClick();
			}
			// Only the tap on the fourth picture finishes the guide.
			assertEquals(page == 3, guide.isFinishing());
		}
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
		// The first-run flag isOnelogin is cleared, which is why the second start below skips the
		// guide.
		assertFalse(once().getBoolean("isOnelogin", true));
		Intent later = next(start(StartActivity.class, new Intent()));
		assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
	}

	@Test
	public void theUsageGuideOpensOnTheFirstHomeTabAndClearsItsFlagOnlyOnTheFourthTap() {
		MainActivity m = start(MainActivity.class, new Intent());
		Intent guide = next(m);
		// With fresh preferences the main screen starts the usage guide itself.
		assertEquals(XinShouGuideActivity.class.getName(), guide.getComponent().getClassName());
		XinShouGuideActivity g = start(XinShouGuideActivity.class, guide);
		for (int tap = 1; tap <= 3; tap++)
			g.findViewById(R.id.layout_guide).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.img_teach004).getVisibility());
		// After three taps the fourth picture shows, but the flag stays set until the guide is
		// finished.
		assertTrue(once().getBoolean("isOneShow", true));
		g.findViewById(R.id.layout_guide).performClick();
		assertTrue(g.isFinishing());
		assertFalse(once().getBoolean("isOneShow", true));
	}

	@Test
	public void theNoviceGuideButtonStepsThroughTheSameFourPictures() {
		MainActivity m = main();
		m.findViewById(R.id.layout_noviceGuide).performClick();
		View guide = popup();
		// The button shows XinShouPopupWindows rather than starting the guide activity.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof XinShouPopupWindows);
		for (int tap = 1; tap <= 3; tap++)
			guide.findViewById(R.id.layout_guide).performClick();
		assertEquals(View.GONE, guide.findViewById(R.id.img_teach003).getVisibility());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.img_teach004).getVisibility());
		guide.findViewById(R.id.layout_guide).performClick();
		// The fourth tap dismisses the popup, so popup() now returns null.
		assertNull(popup());
	}

	@Test
	public void anOlderServerVersionShowsNoPromptANewerOneAsksToUpdate() {
		server.setVersion("0.9");
		MainActivity m = main();
		// Waiting until the server's version is stored shows the check has completed. Without it,
		// assertNull could pass only because the reply had not yet arrived.
		idleUntil(() -> "0.9".equals(prefs().getString("version", "")), 10000);
		assertNull(dialog());
		SettingActivity s = start(SettingActivity.class, new Intent());
		assertEquals("当前是最新版本", text(s, R.id.txt_set_updata));

		server.setVersion("2.0");
		s.findViewById(R.id.layout_set_updata).performClick();
		idleUntil(() -> dialog() != null, 10000);
		assertEquals("软件升级", shadowOf(dialog()).getTitle().toString());
		// The update dialog cannot be cancelled.
		assertFalse(shadowOf(dialog()).isCancelable());
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		Intent download = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The neutral button opens the package at NetConf.SERVER + "shicai.apk" for download.
		assertEquals(NetConf.SERVER + "shicai.apk", download.getDataString());
		// The update also finishes the main screen opened earlier.
		assertTrue(m.isFinishing());
		// A fresh settings screen reads the newer version stored by the check.
		assertEquals("可升级至2.0版本", text(start(SettingActivity.class, new Intent()), R.id.txt_set_updata));
	}

	@Test
	public void versionsCompareNumberByNumberWithAnyNumberOfParts() {
		// Versions with three parts: 0.10.1 must count as older and 1.0.1 as newer than the
		// installed version.
		server.setVersion("0.10.1");
		main();
		idleUntil(() -> "0.10.1".equals(prefs().getString("version", "")), 10000);
		assertNull(dialog());
		assertEquals("当前是最新版本", text(start(SettingActivity.class, new Intent()), R.id.txt_set_updata));
		server.setVersion("1.0.1");
		// A new main screen runs the check again against the changed server version.
		main();
		idleUntil(() -> dialog() != null, 10000);
		assertEquals("软件升级", shadowOf(dialog()).getTitle().toString());
		assertEquals("可升级至1.0.1版本", text(start(SettingActivity.class, new Intent()), R.id.txt_set_updata));
	}

	@Test
	public void theMainScreenSignsInForTheDayAndRegistersThePushId() {
		String me = login("13700000001");
		String before = call(Base.class, h -> manager.userScore(me, h)).getPrizeScore();
		main();
		// Sign-in is asynchronous, so the test waits for the prize score to change before
		// comparing.
		idleUntil(() -> !before.equals(call(Base.class, h -> manager.userScore(me, h)).getPrizeScore()), 10000);
		// Parsed as doubles with a 0.001 tolerance: sign-in adds exactly 1, for example "3"
		// becomes 4.0.
		assertEquals(Double.parseDouble(before) + 1, Double.parseDouble(call(Base.class, h -> manager.userScore(me, h)).getPrizeScore()), 0.001);
		idleUntil(() -> !server.pushId(me).isEmpty(), 10000);
		assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()), server.pushId(me));
	}

	@Test
	public void aLargerFontRecreatesTheMainScreenWithTheAppAndPushStillRunning() {
		once().setBoolean("isOneShow", false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		MainActivity before = c.get();
		Configuration larger = new Configuration(before.getResources().getConfiguration());
		larger.fontScale = 1.3f;
		// A font-scale change makes the controller recreate the activity, hence a new instance
		// that is not finishing.
		c.configurationChange(larger);
		assertNotSame(before, c.get());
		assertFalse(c.get().isFinishing());
		assertNotNull(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesForTheHomeScreen() {
		MainActivity m = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// One second later is still inside the two-second window, so this second press leaves for
		// the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(m).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two more seconds the window has closed. Resetting the toasts lets the assertion
		// below see only the new toast, and no activity is started.
		ShadowToast.reset();
		m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void theMeTabShowsTheAccountSummary() {
		String me = login("13700000001"), fan = newUser("13700000002");
		call(h -> manager.payattention(fan, me, h));
		server.credit(me, 0, 12.5);
		MainActivity m = main();
		m.findViewById(R.id.me_layout).performClick();
		idle();
		// Waits for both the balance and the fan count from the server before reading them.
		idleUntil(() -> !text(m, R.id.txt_user_money).isEmpty()
				&& "1".equals(text(m, R.id.txt_user_fans)), 10000);
		String money = text(m, R.id.txt_user_money);
		Base b = call(Base.class, h -> manager.userScore(me, h));
		// The balance is score + prize + bonus with two decimals. For example, parts 12.5, 1 and 0
		// would show "13.50"; String.format uses the default locale.
		assertEquals(String.format("%.2f", Double.parseDouble(b.getScore()) + Double.parseDouble(b.getPrizeScore())
				+ Double.parseDouble(b.getBonusScore())), money);
		assertEquals("0", text(m, R.id.txt_user_payAttentionTo));
		assertEquals(b.getNickName(), text(m, R.id.txt_user_nicknane));
	}

	@Test
	public void theAvatarFromTheGalleryIsUploadedThenLogoutClearsTheLogin() throws Exception {
		String me = login("13700000001");
		MainActivity m = main();
		m.findViewById(R.id.me_layout).performClick();
		idle();
		m.findViewById(R.id.img_user_headimg).performClick();
		SettingActivity s = start(SettingActivity.class, next(m));
		s.findViewById(R.id.layout_set_headImg).performClick();
		idle();
		// The head-image option opens a chooser whose gallery entry is found by its text.
		assertTrue(clickText(s.getWindow().getDecorView(), "从相册中选取"));
		Intent gallery = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Returns a real PNG as the gallery pick, after which the screen asks for a crop.
		shadowOf(s).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(File.createTempFile("pick", ".png")))));
		Intent crop = shadowOf(s).getNextStartedActivity();
		// The test writes an image at the crop's output path itself, since no crop app runs under
		// Robolectric, so the result below has a file to upload.
		png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		ShadowToast.reset();
		shadowOf(s).receiveResult(crop, Activity.RESULT_OK, null);
		// Reset just before, so any toast now comes from the upload.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertTrue(call(Base.class, h -> manager.userScore(me, h)).getHeadImg().startsWith(NetConf.SERVER + "userHead/headimg"));

		s.findViewById(R.id.btn_exit).performClick();
		assertEquals("您确定退出当前账号吗？", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(s::isFinishing, 10000);
		assertFalse(prefs().getBoolean("islogin", false));
		// Logout clears the push id on the server as well as the local login flag.
		assertEquals("", server.pushId(me));
	}

	@Test
	public void theHomeListSortsAndFiltersFriendsWhichNeedsALogin() {
		String me = login("13700000001"), other = newUser("13700000002");
		project(me, "2");
		project(other, "4");
		MainActivity m = main();
		cards(m, "1/4 1/2");
		// 1 joined of 4 shows as 25.0%.
		assertEquals("25.0%", text(row(m, R.id.xlst_crowdfunding, 1), R.id.txt_join_probability));
		assertEquals("￥22.00", text(row(m, R.id.xlst_crowdfunding, 1), R.id.txt_join_score));
		((ListView) m.findViewById(R.id.xlst_crowdfunding)).setSelection(2);
		idle();
		menu(m, R.id.layout_title_textbtn1, R.id.main_orderLayout2);
		// The first menu's second row sorts by win rate, putting 1/2 first; its first row restores
		// the default order.
		cards(m, "1/2 1/4");
		assertEquals("中奖率排序", text(m, R.id.txt_textbtn1));
		menu(m, R.id.layout_title_textbtn1, R.id.main_orderLayout1);
		cards(m, "1/4 1/2");
		assertEquals("综合排序", text(m, R.id.txt_textbtn1));
		menu(m, R.id.layout_title_textbtn2, R.id.main_orderLayout2);
		// The second menu's second row keeps only friends' projects, here my own card 1/2.
		cards(m, "1/2");
		assertEquals("进行中·朋友圈", text(m, R.id.txt_textbtn2));

		prefs().clear();
		// With preferences cleared there is no login, so the friends filter sends to LogInActivity
		// and the label stays on the home filter.
		MainActivity out = main();
		((ListView) out.findViewById(R.id.xlst_crowdfunding)).setSelection(2);
		idle();
		menu(out, R.id.layout_title_textbtn2, R.id.main_orderLayout2);
		assertEquals(LogInActivity.class.getName(), next(out).getComponent().getClassName());
		assertEquals("进行中·首页", text(out, R.id.txt_textbtn2));
	}

	@Test
	public void aFailedLaterPageKeepsTheCardsShown() {
		String me = login("13700000001");
		for (int i = 0; i < 11; i++)
			project(me, "2");
		MainActivity m = main();
		// Ten cards of the first page plus the banner: 11.
		idleUntil(() -> adapter(m, R.id.xlst_crowdfunding).getCount() == 11, 10000);
		server.stop();
		try {
			ShadowToast.reset();
			((CrowdfundingFrament) m.getSupportFragmentManager().findFragmentById(R.id.frame_pager)).onLoadMore();
			// The failed page shows the network error toast; this uses a longer wait than
			// elsewhere.
			idleUntil(() -> "连网都输没了~？！".equals(ShadowToast.getTextOfLatestToast()), 20000);
			// The cards already shown stay after the failure.
			assertEquals(11, adapter(m, R.id.xlst_crowdfunding).getCount());
		} finally {
			server = null; // the next test starts a new stand-in
		}
	}

	@Test
	public void theBannerSharesThroughThePopupOrTheShareWebPage() {
		MainActivity m = main();
		row(m, R.id.xlst_crowdfunding, 0).findViewById(R.id.img_crowdfunding_share).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindows);

		server.setShareWeb(true);
		MainActivity web = main();
		// Once the server reports isShareWeb as "1", the same banner tap opens ShareWebActivity
		// instead of the share popup.
		idleUntil(() -> "1".equals(prefs().getString("isShareWeb", "0")), 10000);
		row(web, R.id.xlst_crowdfunding, 0).findViewById(R.id.img_crowdfunding_share).performClick();
		ShareWebActivity page = start(ShareWebActivity.class, next(web));
		assertEquals(NetConf.SERVER, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aCardReusedForAProjectOfAnotherScoreTypeDropsTheEarlierTitle() {
		String me = login("13700000001");
		project(me, "2");
		project(me, "4");
		ArrayList<SrowdFundings> two = call(CrowdfundingInfo.class, h -> manager.mySrowdFunding("0", "asc", me, "", h)).getSrowdFunding();
		two.get(1).setScroeType("1"); // the stand-in lists every project with score type 0
		// A bare Activity gives the adapters a context and a parent list.
		Activity a = start(Activity.class, new Intent());
		ListView parent = new ListView(a);
		// the home list, the search results (row 0 of both is a header) and the chat's project list
		for (BaseAdapter cards : new BaseAdapter[] { new CrowdfundingXListViewAdapter(a, two),
				new SearchAdapter(a, new ArrayList<UserInfos>(), two), new ChatSrowdfundingViewAdapter(a, two) }) {
			int first = cards instanceof ChatSrowdfundingViewAdapter ? 0 : 1;
			View card = cards.getView(first, null, parent);
			assertEquals("吃货梦想", text(card, R.id.txt_user_title));
			// The first card is passed back as convertView for the second project, whose score
			// type differs, so the title views must be hidden again on reuse.
			card = cards.getView(first + 1, card, parent);
			assertFalse(card.findViewById(R.id.txt_user_title).getVisibility() == View.VISIBLE);
			assertFalse(card.findViewById(R.id.img_user_title).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void theDrawsTabListsProjectsWaitingForAndPastTheirDraw() {
		String me = login("13700000001"), other = newUser("13700000002");
		project(me, "2");
		project(me, "2");
		project(me, "3");
		List<SrowdFundings> mine = call(CrowdfundingInfo.class, h -> manager.mySrowdFunding("0", "asc", me, "", h)).getSrowdFunding();
		server.credit(other, 0, 100);
		call(h -> manager.joinSrowdFunding(other, "0", mine.get(0).getcId(), "0", h));
		// Four minutes pass between the two joins, so the two joined projects are at different
		// points relative to their draw.
		server.advanceClock(Duration.ofMinutes(4).toMillis());
		call(h -> manager.joinSrowdFunding(other, "0", mine.get(1).getcId(), "0", h));
		MainActivity m = main();
		m.findViewById(R.id.publish_award_layout).performClick();
		// The list exists only once the tab's fragment view is created, hence the null check. Only
		// the two joined projects are listed, not the one with target 3.
		idleUntil(() -> m.findViewById(R.id.xlst_publish_award) != null && adapter(m, R.id.xlst_publish_award).getCount() == 2, 10000);
		ListView list = (ListView) m.findViewById(R.id.xlst_publish_award);
		list.performItemClick(null, 2, 0);
		// The two rows open different screens: AwardInfoActivity for one, JoinPeoplesActivity for
		// the other.
		assertEquals(AwardInfoActivity.class.getName(), next(m).getComponent().getClassName());
		list.performItemClick(null, 1, 0);
		assertEquals(JoinPeoplesActivity.class.getName(), next(m).getComponent().getClassName());
	}

	@Test
	public void theDrawsTabComesBackToItsFirstPage() {
		String me = login("13700000001"), other = newUser("13700000002");
		server.credit(other, 0, 500);
		for (int i = 0; i < 11; i++) {
			String cId = project(me, "2");
			call(h -> manager.joinSrowdFunding(other, "0", cId, "0", h));
		}
		once().setBoolean("isOneShow", false);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity m = c.get();
		m.findViewById(R.id.publish_award_layout).performClick();
		// The draws tab's first page holds ten of the eleven joined projects.
		idleUntil(() -> m.findViewById(R.id.xlst_publish_award) != null && adapter(m, R.id.xlst_publish_award).getCount() == 10, 10000);
		((PublishAwardFrament) m.getSupportFragmentManager().findFragmentById(R.id.frame_pager)).onLoadMore();
		idleUntil(() -> adapter(m, R.id.xlst_publish_award).getCount() == 11, 10000);
		c.pause().resume();
		idleUntil(() -> adapter(m, R.id.xlst_publish_award).getCount() != 11, 10000);
		// Pausing and resuming reloads the first page, dropping back from 11 to 10.
		assertEquals(10, adapter(m, R.id.xlst_publish_award).getCount());
	}
}
