/*
 * Robolectric tests that follow a drawn group-buying project from the winner's side into the claim
 * form and the partner stores. drawn() builds the server state through manager and server from
 * ServerTestBase, then logs in whichever user won. Each test starts screens with intents, clicks
 * views, and follows what they launch through getNextStartedActivity and the application's latest
 * popup. The tests and the screens share one preferences store, so saveAddress and the
 * "activityState" and "islogin" flags must be set before the screen that reads them starts or
 * resumes. Replies arrive asynchronously, so assertions on loaded lists wait in idleUntil.
 */
package com.raldetra.shicai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.ChatJoinBase;
import com.raldetra.shicai.mode.CommodityOrdersBase;
import com.raldetra.shicai.mode.CommodityOrdersInfo;
import com.raldetra.shicai.mode.SrowdFundings;

/** My activities, the winner's page, the order form and the partner stores. */
@RunWith(RobolectricTestRunner.class)
public class MyAwardAndStoresTest extends ServerTestBase {
	/**
	 * GOOD is the single good page that the award page, the store's pay button and the stored
	 * order must all carry unchanged.
	 */
	private static final String SHOP = NetConf.SERVER + "shop/", GOOD = SHOP + "jd/2.html";

	/**
	 * Two users fill a two-person project for the jd good, which is drawn, and both join a
	 * three-person one that stays open; the winner is logged in. Returns the drawn one as the winner sees it.
	 */
	private SrowdFundings drawn() {
		String a = newUser("13800000001"), b = newUser("13800000002");
		// b pays for both joins, so it needs a balance, given here on account 0.
		server.credit(b, 0, 100);
		String won = project(a, "2"), open = project(a, "3");
		call(h -> manager.joinSrowdFunding(b, "0", won, "0", h));
		call(h -> manager.joinSrowdFunding(b, "0", open, "0", h));
		// Moving only the server clock triggers the draw; the three-person project holds two
		// members, so it stays open.
		server.advanceClock(3 * 60_000);
		// Either user may win, so the winner is read back from the drawn project and not assumed
		// to be a.
		String winner = call(ChatJoinBase.class, h -> manager.getSrowdFoundingById(won, a, h)).getSrowdFunding().getPriceUserId();
		loginAs(winner);
		return call(ChatJoinBase.class, h -> manager.getSrowdFoundingById(won, winner, h)).getSrowdFunding();
	}

	/** The address as OrderAddressActivity keeps it once the server took it. */
	private static void saveAddress() {
		// These are the keys ApplyForActivity reads; the parts are joined by '*', which the form
		// shows as spaces.
		prefs().setString("user_trueName", "张三");
		prefs().setString("user_address", "广东省*深圳市*南山区*科技园1号");
		prefs().setString("user_tell", "13800000009");
	}

	/** The device's media store: it enters the camera's output file (the app's path) and hands the camera its content URI. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance and the test must read the
		 * path afterwards.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The app passes the camera output file path as arg; it is kept so the test can write
			// a picture there.
			scanned = arg;
			Bundle out = new Bundle();
			// The fixed URI must reappear as the camera intent's EXTRA_OUTPUT.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only call() is exercised by the camera flow, so the other operations return null or
			// 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static Intent award(SrowdFundings p) {
		// "srowdFundings" is the extra MyAwardActivity reads, and the one MyCrowdfundingActivity
		// sends when a row is tapped.
		return new Intent(RuntimeEnvironment.getApplication(), MyAwardActivity.class).putExtra("srowdFundings", p);
	}

	private static Intent next(Activity a, Class<?> expected) {
		// getNextStartedActivity consumes the intent, so successive calls see launches in order.
		// Null here fails the test with a NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view. The list adds two extra views, so data rows start at index 1,
		// as the counts of 2 + 2 show.
		return list.getAdapter().getView(i, null, list);
	}

	private CommodityOrdersBase orders(String uid) {
		// State "" asks for orders in every state; page "0" is the first page.
		return call(CommodityOrdersBase.class, h -> manager.getCommodityOrders(uid, "", "0", h));
	}

	@Test
	public void myActivitiesByStateTheWonOneOpensMyAward() {
		SrowdFundings won = drawn();
		// Seeded with "2" so the test shows the screen resets it to "1" on start.
		prefs().setString("activityState", "2");
		MyCrowdfundingActivity mine = start(MyCrowdfundingActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.xlst_my_crowdfunding);
		// Both joined projects plus the list's two extra views.
		idleUntil(() -> list.getAdapter().getCount() == 2 + 2, 10000);
		assertEquals("1", prefs().getString("activityState", ""));
		assertEquals("恭喜中奖", text(row(list, 1), R.id.txt_myCrowfundingState));
		assertEquals("目标人数2/3", text(row(list, 2), R.id.txt_myCrowfunding_joinNumber));

		// The order4 tab has no projects and shows the empty marker. The order3 tab keeps only the
		// won one at row 1.
		mine.findViewById(R.id.layout_myCrowdfunding_order4).performClick();
		idleUntil(() -> mine.findViewById(R.id.img_kongbai).getVisibility() == View.VISIBLE, 10000);
		assertEquals(2, list.getAdapter().getCount());
		mine.findViewById(R.id.layout_myCrowdfunding_order3).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 1 + 2, 10000);
		row(list, 1).findViewById(R.id.layout_myCrowfunding_main).performClick();
		SrowdFundings shown = (SrowdFundings) next(mine, MyAwardActivity.class).getSerializableExtra("srowdFundings");
		// Compared by cId, because the intent carries a deserialized copy.
		assertEquals(won.getcId(), shown.getcId());
	}

	@Test
	public void theWinnersPageSharesAndLeadsToTheClaim() {
		SrowdFundings won = drawn();
		MyAwardActivity page = start(MyAwardActivity.class, award(won));
		// The expected nickname comes from the server's userScore reply for the winner, not from a
		// fixed value.
		String name = call(Base.class, h -> manager.userScore(won.getPriceUserId(), h)).getNickName();
		assertEquals(name, text(page, R.id.txt_myAward_nickName));
		assertEquals("\uffe588.00", text(page, R.id.txt_myAward_score));
		// The title's right button opens the share popup; tapping the circle item must end with
		// the cancelled toast.
		page.findViewById(R.id.layout_title_right).performClick();
		assertEquals("分享已取消", toastAfter(() -> popup().findViewById(R.id.txt_share_circle).performClick()));

		page.findViewById(R.id.img_myAward_detail).performClick();
		assertTrue(next(page, AwardInfoActivity.class).getBooleanExtra("isMy", false));
		page.findViewById(R.id.img_myAward_exchange).performClick();
		assertEquals(GOOD, next(page, ApplyForActivity.class).getStringExtra("urlLink"));
	}

	@Test
	public void claimThePrizeWithACameraScreenshot() throws Exception {
		SrowdFundings won = drawn();
		saveAddress();
		// Storage must read as mounted and the media store must answer, or the camera item cannot
		// obtain an output URI.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		MyAwardActivity page = start(MyAwardActivity.class, award(won));
		page.findViewById(R.id.img_myAward_exchange).performClick();
		ApplyForActivity form = start(ApplyForActivity.class, next(page, ApplyForActivity.class));
		assertEquals("收货地址：广东省 深圳市 南山区 科技园1号", text(form, R.id.txt_apply_address));
		form.findViewById(R.id.img_apply_pic).performClick();
		// Tapping the picture opens a popup; its camera item starts the capture intent checked
		// next.
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals("content://media/external/images/media/1", camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		// Writes a real image to the path the app gave the media store, where a camera would have
		// saved its photo.
		Files.copy(Paths.get("src/main/res/drawable/shili.png"), Paths.get(MediaStoreProvider.scanned), StandardCopyOption.REPLACE_EXISTING);
		// The result carries no data, so the app must read back the file it named itself.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) form.findViewById(R.id.edt_apply_content)).setText("要红色的");
		// After the four-character note is typed, the counter shows 196.
		assertEquals("196", text(form, R.id.txt_apply_content));
		assertEquals("提交成功", toastAfter(() -> form.findViewById(R.id.layout_title_right).performClick()));
		assertTrue(form.isFinishing());

		CommodityOrdersInfo order = orders(won.getPriceUserId()).getCommodityOrders().get(0);
		// A new order has state "0"; the URL is stored encoded, so it is decoded before comparing.
		assertEquals("0/已提交", order.getOrderState() + "/" + order.getExamineDes());
		assertEquals(GOOD, Uri.decode(order.getCommodityUrl()));
		assertEquals("张三 广东省*深圳市*南山区*科技园1号 要红色的", order.getUserTrueName() + " " + order.getUserAddress() + " " + order.getOrderDes());
		// The uploaded image name ends with the winner's id between underscores and the fixed
		// suffix.
		assertTrue(order.getOrderImg().endsWith("_" + won.getPriceUserId() + "_xqhd_.png"));
		assertEquals("订单已提交", call(Base.class, h -> manager.getOrderStateInfos(won.getPriceUserId(), order.getoId(), h))
				.getOrderStateInfo().get(0).getStateDes());
		// The prize field is kept apart from the price and postage set by priceOrder, so it still
		// reads "0.00".
		server.priceOrder(order.getoId(), 88, 8);
		assertEquals("0.00", orders(won.getPriceUserId()).getCommodityOrders().get(0).getCommodityPrize());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a device
	public void theFormAsksForTheAddressThenForTheScreenshot() throws Exception {
		// A fresh login has no saved address, so the address row shows and submitting is refused
		// first.
		String uid = login("13800000001");
		ActivityController<ApplyForActivity> c = Robolectric.buildActivity(ApplyForActivity.class,
				new Intent().putExtra("urlLink", GOOD)).setup();
		ApplyForActivity form = c.get();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layout_apply_address).getVisibility());
		form.findViewById(R.id.layout_title_right).performClick();
		assertEquals("请填写收货地址信息", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.layout_apply_address).performClick();
		next(form, OrderAddressActivity.class);
		saveAddress();
		// Pausing and resuming makes the form read the address saved while OrderAddressActivity
		// was open, and swap to the order layout.
		c.pause().resume();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layout_apply_order).getVisibility());
		((EditText) form.findViewById(R.id.edt_apply_content)).setText("要红色的");
		form.findViewById(R.id.layout_title_right).performClick();
		assertEquals("请上传订单详情页面截图", ShadowToast.getTextOfLatestToast());
		// hasData "0" proves the refused submits sent nothing.
		assertEquals("0", orders(uid).getHasData());

		// a .jpeg screenshot from the gallery is the one sent
		form.findViewById(R.id.img_apply_pic).performClick();
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent gallery = shadowOf(form).getNextStartedActivity();
		Uri picked = Uri.parse("content://gallery/images/8");
		File shot = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpeg"));
		gallery(form, picked, shot.getPath());
		// Without this stream the app's content resolver could not open the picked URI.
		shadowOf(form.getContentResolver()).registerInputStream(picked, new FileInputStream(shot));
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("提交成功", toastAfter(() -> form.findViewById(R.id.layout_title_right).performClick()));
		assertEquals("1", orders(uid).getHasData());
	}

	@Test
	public void aStorePageThatFailsFallsBackOnceEvenOffline() {
		// shortName names the store; link is its root page.
		LinkActivity link = start(LinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class)
				.putExtra("link", SHOP + "jd/").putExtra("shortName", "jd"));
		WebView web = (WebView) link.findViewById(R.id.webview);
		// The app's own client is kept so its error handler can be called directly after the
		// view's client is replaced.
		WebViewClient app = shadowOf(web).getWebViewClient();
		// Offline, every page the view starts fails (a few times at most here, as an endless
		// loop would never idle).
		List<String> loads = new ArrayList<>();
		// Completes the first load so later starts come only from the error handling.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// The replacement records every page start and fails the first four, so any retry loop
		// stops and the view can idle.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loads.add(url);
				if (loads.size() < 5)
					app.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
			}
		});
		app.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", SHOP + "jd/");
		idle();
		// One entry means the app loaded its fixed fallback once and did not reload when that page
		// failed too.
		assertEquals(List.of("http://i.meituan.com"), loads);
	}

	@Test
	public void shopInAPartnerStoreAndOrderWhatIsShown() {
		SrowdFundings won = drawn();
		MyAwardActivity page = start(MyAwardActivity.class, award(won));
		page.findViewById(R.id.txt_myAward_shopping).performClick();
		SelectStoreActivity stores = start(SelectStoreActivity.class, next(page, SelectStoreActivity.class));
		GridView grid = (GridView) stores.findViewById(R.id.grdv_selectStroe);
		idleUntil(() -> grid.getAdapter().getCount() > 1, 10000);
		// Index 1 of the store grid is the store under test.
		View jd = grid.getAdapter().getView(1, null, grid);
		assertEquals("京东", text(jd, R.id.txt_select_name));
		stores.findViewById(R.id.layout_selectStore_question).performClick();
		assertTrue(popup().findViewById(R.id.txt_selectStore_close).isShown());
		// Item click opens SelectStoreLinkActivity with the store's root link.
		grid.performItemClick(jd, 1, 1);

		Intent shop = next(stores, SelectStoreLinkActivity.class);
		assertEquals(SHOP + "jd/", shop.getStringExtra("link"));
		SelectStoreLinkActivity link = start(SelectStoreLinkActivity.class, shop);
		assertEquals("京东", text(link, R.id.txt_title));
		WebView web = (WebView) link.findViewById(R.id.webview);
		web.loadUrl(GOOD);
		// The title's right button returns the web view to the store root, not to the previous
		// page.
		link.findViewById(R.id.layout_title_right).performClick();
		assertEquals(SHOP + "jd/", shadowOf(web).getLastLoadedUrl());
		web.loadUrl(GOOD);
		// With islogin false, pay goes to LogInActivity. With it true, pay opens the form with the
		// current page as urlLink.
		prefs().setBoolean("islogin", false);
		link.findViewById(R.id.img_link_pay).performClick();
		next(link, LogInActivity.class);
		prefs().setBoolean("islogin", true);
		link.findViewById(R.id.img_link_pay).performClick();
		assertEquals(GOOD, next(link, ApplyForActivity.class).getStringExtra("urlLink"));
	}
}
