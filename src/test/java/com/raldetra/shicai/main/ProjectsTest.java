/*
 * Drives the crowdfunding screens under Robolectric against the test server reached through
 * manager and server. Each test seeds users, balances and projects over the API, starts screens
 * with the Intent extras the app itself sends, clicks through them, and then checks both what the
 * screens show and what the server recorded. Helpers turn a project id into the SrowdFundings card
 * the lists send (card, byId), build a details Intent, and fetch the latest popup or an adapter
 * row. Balances are read back from the "blue_score" preference that login seeds, so a test that
 * pays must log in through login(phone, score). Advancing the server clock decides draws and
 * failures.
 */
package com.raldetra.shicai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.mode.AwardInfoBase;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.ChatJoinBase;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.SrowdFundingResaults;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.view.popupwindows.CreateNewWindow;
import com.raldetra.shicai.view.ui.CreateNewFrament;

/** Projects through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest extends ServerTestBase {
	/**
	 * Store links, WebView URLs and the saved "link" preference are all compared against this
	 * base.
	 */
	private static final String SHOP = NetConf.SERVER + "shop/";

	/** A signed-up user with 零钱 credited, logged in with the balances LogInActivity stores. */
	private String login(String phone, double score) {
		// Only a positive score is credited, so login(phone, 0) leaves the server's starting
		// balance, which the Alipay test reads back as 0.00. The stored "blue_score" is the
		// server's answer rather than the score argument, so later balance checks compare two
		// server values.
		String uid = login(phone);
		if (score > 0)
			server.credit(uid, 0, score);
		prefs().setString("blue_score", call(Base.class, h -> manager.userScore(uid, h)).getScore());
		prefs().setString("prizeScore", "0.00");
		prefs().setString("bonusScore", "0.00");
		return uid;
	}

	/** uid's new project (base project) as lists send it to uid. */
	private SrowdFundings card(String uid, String people) {
		// This goes through byId rather than returning project's id directly, so the card carries
		// the fields the server sends to uid, such as state and join number.
		return byId(project(uid, people), uid);
	}

	private SrowdFundings byId(String cId, String uid) {
		return call(ChatJoinBase.class, h -> manager.getSrowdFoundingById(cId, uid, h)).getSrowdFunding();
	}

	private static Intent details(Class<?> type, SrowdFundings p) {
		// "isMy" is true here whichever user the card was fetched for.
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("srowdFundings", p).putExtra("isMy", true);
	}

	private static View popup() {
		// Robolectric keeps the latest popup on the application, so this is the most recent popup
		// of any screen; a caller must click the opener first.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Row i of an adapter list, drawn as the list draws it. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate and bind a fresh row, so the row reflects
		// the adapter's current data even if the ListView has not laid it out.
		return list.getAdapter().getView(i, null, list);
	}

	private static NewActivity fillIn(Intent intent, String people) {
		// Opens the title picker, takes its first title and types the people count; the caller
		// still presses ensure.
		NewActivity n = start(NewActivity.class, intent);
		n.findViewById(R.id.layout_new_title).performClick();
		GridView grid = (GridView) popup().findViewById(R.id.gridview_new);
		// The grid fills asynchronously, so clicking before it has rows would select nothing.
		idleUntil(() -> grid.getAdapter().getCount() > 0, 10000);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		((EditText) n.findViewById(R.id.edt_new_poples)).setText(people);
		return n;
	}

	@Test
	public void createFromAStorePageAndPayFromTheBalance() {
		// Starting from 100.00, paying the 17.60 share leaves 82.40, which is checked below.
		String uid = login("13800000001", 100);
		FragmentActivity host = host(new CreateNewFrament());
		host.findViewById(R.id.layout_crateNew).performClick();
		// The store list arrives from the server before the popup can open.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000);
		assertEquals("京东", text(popup(), R.id.txt_icon_store002));
		popup().findViewById(R.id.txt_icon_store002).performClick();

		Intent store = shadowOf(host).getNextStartedActivity();
		// The chosen store leads to its shop root, and the page loaded next is a product page with
		// a query string that must reach the server intact.
		assertEquals(SHOP + "jd/", store.getStringExtra("link"));
		LinkActivity link = start(LinkActivity.class, store);
		((WebView) link.findViewById(R.id.webview)).loadUrl(SHOP + "jd/2.html?a=1&b=2");
		link.findViewById(R.id.img_link_sponsor).performClick();

		NewActivity n = fillIn(next(link), "5");
		// The product at jd/2.html costs 88 and five people share it: 88 / 5 = 17.60 each, the
		// same value sent to PayActivity as "pId".
		assertEquals("￥17.60", text(n, R.id.txt_new_max_score));
		n.findViewById(R.id.btn_new_ensure).performClick();
		Intent pay = shadowOf(n).getNextStartedActivity();
		assertEquals("17.60", pay.getStringExtra("pId"));

		PayActivity p = start(PayActivity.class, pay);
		p.findViewById(R.id.layout_pay).performClick();
		// confirm runs inside toastAfter so the toast checked is the one raised by the confirmed
		// payment.
		assertEquals("创建成功", toastAfter(ServerTestBase::confirm));
		assertEquals(SucceedActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertTrue(n.isFinishing());
		assertEquals("82.40", prefs().getString("blue_score", ""));
		SrowdFundings made = call(CrowdfundingInfo.class, h -> manager.mySrowdFunding("0", "asc", uid, "0", h)).getSrowdFunding().get(0);
		// The server keeps the full price and the people count, not the per-person share.
		assertEquals("88/5", made.getMaxScore() + "/" + made.getUpperLimit());
		assertEquals(SHOP + "jd/2.html?a=1&b=2", made.getLinkOrId());
		// The link travels URL-encoded and followed by "&", so its own "&" cannot split the
		// parameter.
		assertTrue(server.requests().toString().contains("url=" + URLEncoder.encode(SHOP + "jd/2.html?a=1&b=2") + "&"));
		assertEquals("活动创建成功", text(start(SucceedActivity.class, new Intent()), R.id.txt_succeed_result));
	}

	@Test
	public void leavingBeforeTheStoresArriveOpensNoPopup() {
		login("13800000001", 0);
		// Clearing the platforms forces a fresh load. The activity is then destroyed right after
		// the click, and once the platforms do arrive no popup may open on the dead activity.
		CreateNewWindow.initData(null);
		// A controller is used so the activity can be paused, stopped and destroyed while the load
		// is in flight.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class, new Intent()).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CreateNewFrament()).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.get().findViewById(R.id.layout_crateNew).performClick();
		c.pause().stop().destroy();
		idleUntil(() -> !CreateNewWindow.getPlatforms().isEmpty(), 10000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void shakeForAProductThenCreate() {
		login("13800000001", 0);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registering an accelerometer gives ShakeActivity a sensor to listen on.
		shadowOf(sensors).addSensor(accelerometer);
		FragmentActivity create = host(new CreateNewFrament());
		create.findViewById(R.id.layout_shake).performClick();
		ShakeActivity shake = start(ShakeActivity.class, shadowOf(create).getNextStartedActivity());
		// One event is delivered to every listener ShakeActivity registered, which starts the
		// product fetch.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 19, 3, 9.8f }).build());
		idleUntil(() -> shake.findViewById(R.id.layout_shake_commodity).getVisibility() == View.VISIBLE, 10000);
		// Drops the leading currency sign so the bare price can be compared with the server's.
		String price = text(shake, R.id.txt_shake_price).substring(1);
		shake.findViewById(R.id.btn_shake_ensure).performClick();

		// The shake screen saves the product link in preferences, and NewActivity later reads it
		// from there.
		String link = prefs().getString("link", "");
		assertTrue(link.startsWith(SHOP));
		// The link is encoded the way the app sends it, so the server prices the same product the
		// screen showed.
		Base probe = call(Base.class, h -> manager.getCommodityPrice(URLEncoder.encode(link), "", h));
		assertEquals(probe.getPrice(), price);
		NewActivity n = fillIn(shadowOf(shake).getNextStartedActivity(), "2");
		assertEquals("￥" + price, text(n, R.id.txt_new_store));
		n.findViewById(R.id.btn_new_ensure).performClick();
		assertEquals(PayActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		// Moving on finishes the shake screen.
		assertTrue(shake.isFinishing());
	}

	@Test
	public void projectDetailsParticipantsAndRulesNote() {
		String a = newUser("13800000001");
		// A four-person project costs 88 / 4 = 22.00 each. The creator is only created, not logged
		// in, while b logs in with 50 and joins over the API.
		SrowdFundings p = card(a, "4");
		String b = login("13800000002", 50);
		call(h -> manager.joinSrowdFunding(b, "0", p.getcId(), "0", h));
		// The card is fetched for b so the screen sees b's state as a participant.
		JoinPeoplesActivity details = start(JoinPeoplesActivity.class, details(JoinPeoplesActivity.class, byId(p.getcId(), b)));
		idleUntil(() -> details.findViewById(R.id.layout_joinActivity_two).getVisibility() == View.VISIBLE, 10000);
		// Lucky numbers start at 10000001 for the creator, so b, the second participant, holds
		// 10000002.
		assertEquals("我的幸运数字：10000002", text(details, R.id.txt_joinActivity_luckNumber));
		assertEquals(View.GONE, details.findViewById(R.id.layout_joinActivity).getVisibility());
		ListView list = (ListView) details.findViewById(R.id.xlst_join_peoples);
		// Rows are addressed by position: row 3 holds the 22.00 share and the count of two
		// participants, row 5 a participant's lucky number, and row 2 the rules note that opens a
		// popup.
		assertEquals("￥22.00", text(row(list, 3), R.id.txt_awardTwo_score));
		assertEquals("已有2人参与", text(row(list, 3), R.id.txt_joinTwo_joinNumber));
		assertEquals("幸运数字：10000002", text(row(list, 5), R.id.txt_join_four_cid));
		row(list, 2).findViewById(R.id.layout_join_two_activityNote).performClick();
		assertTrue(popup().findViewById(R.id.txt_activityNote_finish).isShown());
	}

	@Test
	public void participantsPagedThenBackFromTheFirstPage() {
		SrowdFundings p = card(newUser("13800000001"), "20");
		// Each joiner's 10 covers the 88 / 20 = 4.40 share. With the creator that makes 11
		// participants, one more than the first page holds.
		for (int i = 10; i < 20; i++) {
			String u = newUser("139000000" + i);
			server.credit(u, 0, 10);
			call(h -> manager.joinSrowdFunding(u, "0", p.getcId(), "0", h));
		}
		ActivityController<JoinPeoplesActivity> c = Robolectric.buildActivity(JoinPeoplesActivity.class,
				details(JoinPeoplesActivity.class, p)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.xlst_join_peoples);
		// The ListView wraps the adapter for its header and footer, so counts come from the
		// wrapped adapter; 3 of its rows are not participants.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		idleUntil(() -> rows.getCount() == 3 + 10, 10000);
		c.get().onLoadMore();
		idleUntil(() -> rows.getCount() == 3 + 11, 10000);
		c.pause().resume();
		// Waiting for any change before asserting the exact count keeps the check from racing the
		// reload that onResume starts.
		idleUntil(() -> rows.getCount() != 3 + 11, 10000);
		assertEquals(3 + 10, rows.getCount());
	}

	@Test
	public void joinFromTheDetailsPayingFromTheBalance() {
		// A two-person project costs 44.00 each, so b's 50.00 drops to 6.00.
		SrowdFundings p = card(newUser("13800000001"), "2");
		String b = login("13800000002", 50);
		JoinPeoplesActivity details = start(JoinPeoplesActivity.class, details(JoinPeoplesActivity.class, p));
		idleUntil(() -> details.findViewById(R.id.layout_joinActivity).getVisibility() == View.VISIBLE, 10000);
		details.findViewById(R.id.layout_joinActivity).performClick();
		Intent pay = shadowOf(details).getNextStartedActivity();
		assertEquals("44.00", pay.getStringExtra("pId"));

		PayActivity payActivity = start(PayActivity.class, pay);
		assertEquals("您当前可用零钱￥50.00", text(payActivity, R.id.txt_pay_balance));
		payActivity.findViewById(R.id.layout_pay).performClick();
		confirm();
		SucceedActivity done = start(SucceedActivity.class, next(payActivity));
		assertEquals("参与成功", text(done, R.id.txt_succeed_result));
		assertEquals("6.00", prefs().getString("blue_score", ""));
		// After the join the server reports b's state as "1", and the look button opens details
		// whose card counts 2 participants: the creator and b.
		assertEquals("1", byId(p.getcId(), b).getState());
		done.findViewById(R.id.btn_succeed_look).performClick();
		Intent look = next(done);
		assertEquals(JoinPeoplesActivity.class.getName(), look.getComponent().getClassName());
		assertEquals("2", ((SrowdFundings) look.getSerializableExtra("srowdFundings")).getJoinNumber());
	}

	@Test
	public void alipayAnsweringUnpaidJoinsNothing() {
		// With the Alipay option chosen and no payment completed, the result screen reports it
		// unfinished, the join count stays at the creator's 1, and b's balance stays 0.00.
		SrowdFundings p = card(newUser("13800000001"), "2");
		String b = login("13800000002", 0);
		PayActivity pay = start(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
				.putExtra("orderType", "1").putExtra("cId", p.getcId()).putExtra("pId", "44.00").putExtra("sloganName", "吃货梦想"));
		pay.findViewById(R.id.layout_pay_zhifubao).performClick();
		pay.findViewById(R.id.layout_pay).performClick();
		SucceedActivity done = start(SucceedActivity.class, next(pay));
		assertEquals("支付未完成", text(done, R.id.txt_succeed_result));
		assertEquals("1", byId(p.getcId(), b).getJoinNumber());
		assertEquals("0.00", call(Base.class, h -> manager.userScore(b, h)).getScore());
	}

	@Test
	public void drawResultCalculationAndShare() {
		String a = newUser("13800000001");
		SrowdFundings p = card(a, "2");
		String b = login("13800000002", 50);
		call(h -> manager.joinSrowdFunding(b, "0", p.getcId(), "0", h));
		// b's join fills the two places; three minutes on the server clock let the draw happen.
		server.advanceClock(3 * 60_000);
		SrowdFundings drawn = byId(p.getcId(), b);
		SrowdFundingResaults r = call(AwardInfoBase.class, h -> manager.srowdFundingResault(p.getcId(), h)).getSrowdFundingResault();
		AwardInfoActivity award = start(AwardInfoActivity.class, details(AwardInfoActivity.class, drawn));
		ListView list = (ListView) award.findViewById(R.id.xlst_award_info);
		idleUntil(() -> list.getAdapter() != null, 10000);
		View winner = row(list, 1);
		assertEquals("中奖号码：" + r.getPrizeCode(), text(winner, R.id.txt_awardOne_luckNumber));
		// Code 10000001 is the creator's lucky number, anything else here is b's, and the server's
		// winner id must agree.
		String holder = r.getPrizeCode().equals("10000001") ? a : b;
		assertEquals(drawn.getPriceUserId(), holder);
		// The winner's nickname is looked up as b sees it, matching the viewer of the award
		// screen.
		assertEquals(call(Base.class, h -> manager.userScore(holder, b, h)).getNickName(), text(winner, R.id.txt_awardOne_nickName));
		winner.findViewById(R.id.layout_awardOne_calculate).performClick();
		assertTrue(text(popup(), R.id.txt_calculate).contains("中奖号码：" + r.getPrizeCode()));

		award.findViewById(R.id.layout_title_right).performClick();
		// The share popup's WeChat button ends with the cancelled toast.
		assertEquals("分享已取消", toastAfter(() -> popup().findViewById(R.id.txt_share_weixin).performClick()));
	}

	@Test
	public void theProductBehindAProjectLeadsToThePriceCheck() {
		SrowdFundings p = card(newUser("13800000001"), "2");
		login("13800000002", 0);
		JoinPeoplesActivity details = start(JoinPeoplesActivity.class, details(JoinPeoplesActivity.class, p));
		ListView list = (ListView) details.findViewById(R.id.xlst_join_peoples);
		// Row 1 holds the product behind the project, and it opens the product page for the
		// platform the project was created on.
		row(list, 1).findViewById(R.id.layout_joinOne_commodityInfo).performClick();
		Intent product = shadowOf(details).getNextStartedActivity();
		assertEquals("jd", product.getStringExtra("platform"));

		CommodityLinkActivity page = start(CommodityLinkActivity.class, product);
		assertEquals(SHOP + "jd/2.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		page.findViewById(R.id.img_link_sponsor).performClick();
		LinkActivity link = start(LinkActivity.class, shadowOf(page).getNextStartedActivity());
		link.findViewById(R.id.img_link_sponsor).performClick();
		assertEquals(NewActivity.class.getName(), next(link).getComponent().getClassName());
		// Leaving through LinkActivity saves the product's price, 88, for NewActivity.
		assertEquals("88", prefs().getString("price", ""));
	}

	@Test
	public void aUsersProfileWithTheirProjectsPaged() {
		String a = newUser("13800000001");
		// Eleven projects plus the one b joins make 12, more than one page; after load more the
		// list holds those 12 plus 2 further rows.
		for (int i = 0; i < 11; i++)
			project(a, "2");
		String b = login("13800000002", 50);
		call(h -> manager.joinSrowdFunding(b, "0", project(a, "3"), "0", h));
		UserInfoActivity profile = start(UserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("uId", a));
		ListView list = (ListView) profile.findViewById(R.id.xlst_userInfo);
		idleUntil(() -> list.getAdapter().getCount() > 2, 10000);
		assertEquals("1", text(profile, R.id.txt_user_money));
		assertEquals("用户0001", text(profile, R.id.txt_userInfo_name));
		profile.onLoadMore();
		idleUntil(() -> list.getAdapter().getCount() == 12 + 2, 10000);
		// Position 1 is the first project row; clicking it opens that project's details.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(JoinPeoplesActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theScreensRefuseACheapProductPeopleOutOfRangeAndAShortBalance() {
		login("13800000001", 10);
		LinkActivity link = start(LinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class)
				.putExtra("link", SHOP + "taobao/1.html").putExtra("shortName", "taobao"));
		// The flag is set after the screen starts and before the click, so it is read at click
		// time; the 88-priced check elsewhere shows the price floor only refuses this product.
		prefs().setBoolean("isBlueStore", true);
		assertEquals("商品原价不得低于两元，请重新选择！", toastAfter(() -> link.findViewById(R.id.img_link_sponsor).performClick()));
		assertNull(shadowOf(link).getNextStartedActivity());

		// Seeding link and price lets NewActivity start without a store page.
		prefs().setString("link", SHOP + "jd/2.html");
		prefs().setString("price", "88");
		NewActivity n = fillIn(new Intent(), "3");
		((EditText) n.findViewById(R.id.edt_new_poples)).setText("89");
		n.findViewById(R.id.btn_new_ensure).performClick();
		assertEquals("您填写的人数不在范围内", ShadowToast.getTextOfLatestToast());
		((EditText) n.findViewById(R.id.edt_new_poples)).setText("2");
		n.findViewById(R.id.btn_new_ensure).performClick();
		PayActivity pay = start(PayActivity.class, shadowOf(n).getNextStartedActivity());
		pay.findViewById(R.id.layout_pay).performClick();
		// A 10.00 balance cannot cover 44.00, so payment is refused and no result screen starts.
		assertEquals("您的零钱不足请选择其他支付方式", toastAfter(ServerTestBase::confirm));
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void joiningAFullOrFailedProjectIsRefusedAndAFailedOneRefunds() {
		String a = newUser("13800000001");
		// c's join fills the two-person project, so the pay screen built for b afterwards is
		// stale.
		SrowdFundings full = card(a, "2"), open = card(a, "3");
		String b = login("13800000002", 50);
		String c = newUser("13800000003");
		server.credit(c, 0, 50);
		call(h -> manager.joinSrowdFunding(c, "0", full.getcId(), "0", h));
		PayActivity stale = start(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
				.putExtra("orderType", "1").putExtra("cId", full.getcId()).putExtra("pId", "44.00").putExtra("sloganName", "吃货梦想"));
		stale.findViewById(R.id.layout_pay).performClick();
		assertEquals("活动已满员或已结束", toastAfter(ServerTestBase::confirm));
		assertTrue(stale.isFinishing());

		call(h -> manager.joinSrowdFunding(b, "0", open.getcId(), "0", h));
		// Seventy-two hours pass with only two of three places taken, so the project fails:
		// details hide the join button and b's share is refunded to 50.00.
		server.advanceClock(72 * 3600_000L);
		JoinPeoplesActivity failed = start(JoinPeoplesActivity.class, details(JoinPeoplesActivity.class, byId(open.getcId(), b)));
		idleUntil(() -> failed.findViewById(R.id.layout_joinActivity_two).getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.GONE, failed.findViewById(R.id.layout_joinActivity).getVisibility());
		assertEquals("50.00", call(Base.class, h -> manager.userScore(b, h)).getScore());
	}
}
