/*
 * Robolectric tests for the order and money screens, all run for one user logged in by the @Before
 * method. The server state comes from two sources: submit() uploads a screenshot and posts an
 * order as the claim form does, and server.priceOrder, shipOrder, credit and markPaid change that
 * state. The screens then load it over the network. next() checks the launched activity and also
 * builds it through a controller, so each hop is a live screen. idleUntil polls until async
 * replies land. List helpers count only data rows, skipping the header and footer views the lists
 * add.
 */
package com.raldetra.shicai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CommodityOrdersBase;
import com.raldetra.shicai.mode.CommodityOrdersInfo;
import com.raldetra.shicai.mode.InComeInfoBase;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.UploadUtil;
import com.raldetra.shicai.view.ui.UserHomeFrament;

/** Orders (list, pay, cancel, progress, logistics, product page, screenshot) and money (balance, withdrawals, earnings, recharge) screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndMoneyTest extends ServerTestBase {
	/**
	 * The query holds '&', so submit URL-encodes it and the product page must load it back
	 * unchanged.
	 */
	private static final String LINK = NetConf.SERVER + "shop/jd/2.html?a=1&b=2";
	private String uid;

	@Before
	public void logIn() {
		uid = login("13800000001");
	}

	/** Uploads a screenshot and submits an order as ApplyForActivity does; returns its id. */
	private String submit() throws IOException {
		// The upload must succeed with HTTP 200 before the order names the file "shot.png".
		File f = new File(Files.createTempDirectory("order").toFile(), "shot.png");
		Files.write(f.toPath(), new byte[] { 1 });
		assertEquals(200, UploadUtil.uploadFile(f, NetConf.ORDER_REQUESTURL));
		// Text fields are URL-encoded as the form sends them; isSuccess "1" marks acceptance.
		assertEquals("1", call(Base.class, h -> manager.submitCommodityOrder(uid, URLEncoder.encode(LINK), "", "",
				URLEncoder.encode("张三"), URLEncoder.encode("广东*深圳*南山*科技园1号"), "13800000001", "shot.png", "", h)).getIsSuccess());
		// The server lists newest first, so index 0 is the order just submitted; the delete test
		// relies on this, since the first order submitted sits at row 3.
		return orders("").get(0).getoId();
	}

	private List<CommodityOrdersInfo> orders(String state) {
		// Only page "0" is read, which holds at most ten entries, as the paging test shows.
		return call(CommodityOrdersBase.class, h -> manager.getCommodityOrders(uid, state, "0", h)).getCommodityOrders();
	}

	private CommodityOrdersInfo order(String oId) {
		for (CommodityOrdersInfo o : orders(""))
			if (o.getoId().equals(oId))
				return o;
		// Null marks an order that no longer exists on the server.
		return null;
	}

	private Base score() {
		return call(Base.class, h -> manager.userScore(uid, h));
	}

	private static int rows(ListView list) {
		// Counts the wrapped adapter, so the header and footer are excluded.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the delete of every row before any reply comes back; the list then empties. */
	private static void deleteAllAtOnce(ListView list, int deleteId) {
		// n is fixed before the loop, and every delete is tapped before idling, so replies
		// overlap. Rows run from 1 because position 0 is the header.
		for (int i = 1, n = rows(list); i <= n; i++)
			list.getAdapter().getView(i, null, list).findViewById(deleteId).performClick();
		idleUntil(() -> rows(list) == 0, 10000);
	}

	private static OrderInfoActivity orderInfo(CommodityOrdersInfo o) {
		return Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("commodityOrdersInfos", o)).setup().get();
	}

	/** Clicks view, confirms the dialog it opens (title checked) and waits for the request to end. */
	private static void confirm(View view, String title) {
		view.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the latest dialog stops showing before reading results.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// Unlike a plain intent check, this also builds and sets up the target, so the returned
		// screen is live.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	@Test
	public void myOrdersFilterByStateWithCountsOpenAndSwipeDelete() throws IOException {
		String first = submit(), priced = submit(), cancelled = submit();
		// priced becomes awaiting confirmation at 10 plus 5. cancelled is priced and then
		// cancelled by paying with "1", leaving one order in each of three tabs.
		assertTrue(server.priceOrder(priced, 10, 5) && server.priceOrder(cancelled, 3, 0));
		call(h -> manager.payCommodityOrders(cancelled, uid, "1", h));
		MyExchangeActivity a = Robolectric.buildActivity(MyExchangeActivity.class).setup().get();
		ListView list = a.findViewById(R.id.xlst_myExchange);
		idleUntil(() -> rows(list) == 3, 10000);
		assertEquals("已提交1", text(a, R.id.txt_exchangeTextbtn2));
		assertEquals("待确认1", text(a, R.id.txt_exchangeTextbtn3));
		assertEquals("已取消1", text(a, R.id.txt_exchangeTextbtn4));
		assertEquals(View.GONE, a.findViewById(R.id.img_exchange_5).getVisibility());

		a.findViewById(R.id.layout_exchange_textbtn3).performClick();
		idleUntil(() -> rows(list) == 1, 10000);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("订单编号：" + priced, text(row, R.id.txt_order_number));
		assertEquals("待确认", text(row, R.id.txt_order_state));
		list.performItemClick(row, 1, 1);
		OrderInfoActivity info = next(a, OrderInfoActivity.class);
		// The total is price plus postage: 10 + 5 shows as 15.0.
		assertEquals("单价：￥10.0", text(info, R.id.txt_orderInfo_price));
		assertEquals("￥15.0", text(info, R.id.txt_orderInfo_aggregate));

		a.findViewById(R.id.layout_exchange_textbtn1).performClick();
		idleUntil(() -> rows(list) == 3, 10000);
		// Row 3 is the oldest order, first, which the server then no longer returns.
		list.getAdapter().getView(3, null, list).findViewById(R.id.layout_myExchange_delete).performClick();
		waitToast("删除成功");
		assertEquals(2, rows(list));
		assertEquals(null, order(first));
		deleteAllAtOnce(list, R.id.layout_myExchange_delete);
		assertEquals(0, orders("").size());
	}

	@Test
	public void payingNeedsTheBalanceToCoverPriceAndPostageAndCancelCancels() throws IOException {
		String oId = submit(), other = submit();
		// The order costs 10 + 5 = 15, while the balance is 8 on account 0 plus 5 on account 1,
		// which is 13.
		server.priceOrder(oId, 10, 5);
		server.priceOrder(other, 1, 1);
		server.credit(uid, 0, 8);
		server.credit(uid, 1, 5);
		OrderInfoActivity a = orderInfo(order(oId));
		assertEquals("取消订单", text(a, R.id.txt_title_right));
		// Paying with 13 against 15 fails. The screen stays open, the state stays "1" and account
		// 0 keeps 8.00.
		confirm(a.findViewById(R.id.btn_order_ensure), "您确认支付订单吗？");
		assertFalse(a.isFinishing());
		assertEquals("1", order(oId).getOrderState());
		assertEquals("8.00", score().getScore());

		// Adding 2 makes 15, exactly the cost, so the second payment empties both accounts and
		// closes the screen.
		server.credit(uid, 1, 2);
		confirm(a.findViewById(R.id.btn_order_ensure), "您确认支付订单吗？");
		assertTrue(a.isFinishing());
		assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", order(oId).getOrderState());
		assertEquals("0.00", score().getScore());
		assertEquals("0.00", score().getBonusScore());

		OrderInfoActivity b = orderInfo(order(other));
		// On an unpaid order the title's right button cancels it, giving state "3".
		confirm(b.findViewById(R.id.layout_title_right), "您确认取消订单吗？");
		assertTrue(b.isFinishing());
		assertEquals("3", order(other).getOrderState());
	}

	@Test
	public void shippedOrderShowsProgressLogisticsProductPageAndScreenshot() throws IOException {
		String oId = submit();
		// Priced at zero and paid, so shipOrder can attach the courier code, waybill number and
		// three tracking events.
		server.priceOrder(oId, 0, 0);
		call(h -> manager.payCommodityOrders(oId, uid, "0", h));
		assertTrue(server.shipOrder(oId, "shunfeng", "SF1001", "已揽件", "运输中", "已签收"));
		OrderInfoActivity a = orderInfo(order(oId));
		assertEquals("物流信息", text(a, R.id.txt_title_right));

		a.findViewById(R.id.layout_title_right).performClick();
		LogisticsInfoActivity l = next(a, LogisticsInfoActivity.class);
		TextView name = l.findViewById(R.id.txt_logisticsName);
		// The screen shows a display name for the courier code once the query returns.
		idleUntil(() -> name.getText().toString().equals("顺丰速运"), 10000);
		assertEquals("运单编号SF1001", text(l, R.id.txt_logisticsNnm));
		ListView track = l.findViewById(R.id.lst_logisticsInfo);
		assertEquals(3, track.getAdapter().getCount());
		// Tracking is newest first, so the last event given is row 0.
		assertEquals("已签收", text(track.getAdapter().getView(0, null, track), R.id.txt_orderStateInfos_state));

		a.findViewById(R.id.layout_orderInfo_progress).performClick();
		ListView states = next(a, OrderProgressActivity.class).findViewById(R.id.lst_orderStateInfos);
		// Four progress states, the shipping step first.
		idleUntil(() -> states.getAdapter().getCount() == 4, 10000);
		assertTrue(text(states.getAdapter().getView(0, null, states), R.id.txt_orderStateInfos_state).startsWith("已寄出"));

		a.findViewById(R.id.layout_orderInfo_commodityInfo).performClick();
		WebView web = next(a, ApplyForLinkActivity.class).findViewById(R.id.webview);
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());

		// The screenshot row toggles its popup: the first tap shows it, the second hides it.
		a.findViewById(R.id.layout_orderInfo_screenshot).performClick();
		PopupWindow shot = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(shot.isShowing());
		a.findViewById(R.id.layout_orderInfo_screenshot).performClick();
		assertFalse(shot.isShowing());

		// With empty courier id and number, no query is made: the placeholder shows and the number
		// is hidden.
		LogisticsInfoActivity none = Robolectric.buildActivity(LogisticsInfoActivity.class,
				new Intent().putExtra("ID", "").putExtra("NUM", "")).setup().get();
		assertEquals("暂无物流信息", text(none, R.id.txt_logisticsName));
		assertEquals(View.GONE, none.findViewById(R.id.txt_logisticsNnm).getVisibility());

		// the courier service fails: its answer, with no data list, shows no tracking
		server.failLogistics("查询失败");
		a.findViewById(R.id.layout_title_right).performClick();
		LogisticsInfoActivity failed = next(a, LogisticsInfoActivity.class);
		// On failure the visible text matches the starting placeholder, so there is nothing to
		// wait for; a fixed delay lets the reply land first.
		long answered = System.currentTimeMillis() + 2000; // the stand-in answers well within this
		idleUntil(() -> System.currentTimeMillis() > answered, 10000);
		assertEquals("暂无物流信息", text(failed, R.id.txt_logisticsName));
		assertEquals(0, failed.<ListView>findViewById(R.id.lst_logisticsInfo).getAdapter().getCount());
	}

	@Test
	public void balanceBreakdownThenWithdrawalRefusedOverTheBonusOrWrongPasswordAndDeletedWithRefund() {
		// Accounts 0, 1 and 2 hold 10, 12.7 and 1; the total is 23.70, with 1 and 2 shown
		// separately.
		server.credit(uid, 0, 10);
		server.credit(uid, 1, 12.7);
		server.credit(uid, 2, 1);
		MoneyInfoActivity m = Robolectric.buildActivity(MoneyInfoActivity.class).setup().get();
		idleUntil(() -> text(m, R.id.txt_moneyInfo).equals("23.70"), 10000);
		assertEquals("12.70", text(m, R.id.txt_moneyInfo_HL));
		assertEquals("1.00", text(m, R.id.txt_moneyInfo_TYJ));
		m.findViewById(R.id.layout_moneyInfo_question).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		m.findViewById(R.id.layout_title_right).performClick();
		TakeMoneyActivity t = next(m, TakeMoneyActivity.class);
		assertEquals("可提现红利￥12.70", text(t, R.id.txt_takeMoney_max));
		((TextView) t.findViewById(R.id.edt_takeMoney_zhifubao)).setText("pay@example.com");
		((TextView) t.findViewById(R.id.edt_takeMoney_price)).setText("25");
		((TextView) t.findViewById(R.id.edt_takeMoney_pwd)).setText("secret1");
		// 25 exceeds the 12.70 bonus, so the check fails locally and the toast is immediate.
		t.findViewById(R.id.btn_takeMoney).performClick();
		assertEquals("提现金额不能大于可提现红利", ShadowToast.getTextOfLatestToast());
		((TextView) t.findViewById(R.id.edt_takeMoney_price)).setText("12.70");
		((TextView) t.findViewById(R.id.edt_takeMoney_pwd)).setText("wrong1");
		// The wrong password is refused by the server, so the bonus is still 12.70.
		t.findViewById(R.id.btn_takeMoney).performClick();
		waitToast("密码错误");
		assertEquals("12.70", score().getBonusScore());
		((TextView) t.findViewById(R.id.edt_takeMoney_pwd)).setText("secret1");
		t.findViewById(R.id.btn_takeMoney).performClick();
		waitToast("提现申请已提交");
		assertTrue(t.isFinishing());
		assertEquals("0.00", score().getBonusScore());
		// The recorded requests must hold neither the password nor the payout account in plain
		// text.
		assertFalse(server.requests().toString().contains("secret1"));
		assertFalse(server.requests().toString().contains("pay@example.com"));

		// The records screen is reached from the user home fragment, hosted in its own activity.
		FragmentActivity me = host(new UserHomeFrament());
		me.findViewById(R.id.layout_my_takeMoney).performClick();
		TakeMoneyInfoActivity records = next(me, TakeMoneyInfoActivity.class);
		ListView list = records.findViewById(R.id.xlst_takeMoneyInfo);
		idleUntil(() -> rows(list) == 1, 10000);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("审核中", text(row, R.id.btn_takeMoneyInfo_state));
		assertEquals("申请提现金额12.70元到pay@example.com支付宝账号", text(row, R.id.txt_takeMoneyInfo_state));
		// Deleting a pending withdrawal refunds it, bringing the bonus back to 12.70.
		row.findViewById(R.id.layout_takeMoneyInfo_delete).performClick();
		waitToast("删除成功");
		assertEquals(0, rows(list));
		assertEquals("12.70", score().getBonusScore());

		// These two withdrawals take 5 + 6 = 11 from the bonus. Deleting both at once must refund
		// each exactly once, restoring 12.70.
		call(h -> manager.addMoneyApply(uid, "pay@example.com", "5.00", "secret1", h));
		call(h -> manager.addMoneyApply(uid, "pay@example.com", "6.00", "secret1", h));
		records.onRefresh();
		idleUntil(() -> rows(list) == 2, 10000);
		deleteAllAtOnce(list, R.id.layout_takeMoneyInfo_delete);
		assertEquals("12.70", score().getBonusScore());
	}

	@Test
	public void earningsFilterByAccountAndSwipeDelete() {
		server.credit(uid, 0, 10);
		server.credit(uid, 1, 5);
		MyEarningsActivity a = Robolectric.buildActivity(MyEarningsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lst_myEarnings);
		idleUntil(() -> rows(list) == 2, 10000);
		// The order4 tab keeps only the account-1 entry of 5.
		a.findViewById(R.id.layout_earningsOrder4).performClick();
		idleUntil(() -> rows(list) == 1, 10000);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("+5.00元", text(row, R.id.txt_DreamPrice));
		row.findViewById(R.id.layout_myErning_delete).performClick();
		waitToast("删除成功");
		assertEquals(0, rows(list));
		// The account-0 entry is untouched by the filtered delete.
		assertEquals(1, call(InComeInfoBase.class, h -> manager.inComeInfo(uid, "0", "", h)).getInComeDetial().size());

		// With 3 more on account 0, the all tab shows two entries, 10 and 3, which are then all
		// deleted.
		server.credit(uid, 0, 3);
		a.findViewById(R.id.layout_earningsOrder1).performClick();
		idleUntil(() -> rows(list) == 2, 10000);
		deleteAllAtOnce(list, R.id.layout_myErning_delete);
		assertEquals(0, call(InComeInfoBase.class, h -> manager.inComeInfo(uid, "0", "", h)).getInComeDetial().size());
	}

	@Test
	public void earningsAndOrdersPagedThenBackFromTheFirstPage() throws IOException {
		// Eleven entries and eleven orders, one more than a page of ten.
		for (int i = 0; i < 11; i++) {
			server.credit(uid, 0, 1);
			submit();
		}
		ActivityController<MyEarningsActivity> e = Robolectric.buildActivity(MyEarningsActivity.class).setup();
		ListView earnings = e.get().findViewById(R.id.lst_myEarnings);
		idleUntil(() -> rows(earnings) == 10, 10000);
		// onCreate and onResume each load the first page; loading more before both land would be
		// overwritten.
		long landed = System.currentTimeMillis() + 300; // onCreate and onResume both load the first page
		idleUntil(() -> System.currentTimeMillis() > landed, 10000);
		e.get().onLoadMore();
		idleUntil(() -> rows(earnings) == 11, 10000);
		// Resuming reloads page one, dropping the eleventh row.
		e.pause().resume();
		idleUntil(() -> rows(earnings) != 11, 10000);
		assertEquals(10, rows(earnings));

		ActivityController<MyExchangeActivity> o = Robolectric.buildActivity(MyExchangeActivity.class).setup();
		ListView orders = o.get().findViewById(R.id.xlst_myExchange);
		idleUntil(() -> rows(orders) == 10, 10000);
		o.get().onLoadMore();
		idleUntil(() -> rows(orders) == 11, 10000);
		o.pause().resume();
		idleUntil(() -> rows(orders) != 11, 10000);
		assertEquals(10, rows(orders));
	}

	@Test
	public void rechargeFromOneYuanThroughAlipayOrWeChat() {
		RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		((TextView) r.findViewById(R.id.edt_recharge)).setText("0.5");
		// Below 1 the amount is refused and nothing is launched.
		r.findViewById(R.id.btn_recharge).performClick();
		assertEquals("充值金额不能小于1元", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(r).getNextStartedActivity());
		// btn_recharge2 picks a preset amount, shown on the pay screen as 30.0.
		r.findViewById(R.id.btn_recharge2).performClick();
		r.findViewById(R.id.btn_recharge).performClick();
		RechargePayActivity p = next(r, RechargePayActivity.class);
		assertEquals("￥30.0", text(p, R.id.txt_pay));
		// The pay-by-balance option is hidden when recharging.
		assertEquals(View.GONE, p.findViewById(R.id.layout_pay_balance).getVisibility());
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(p);
		assertFalse(util.getBoolean("isRecherge", false));

		p.findViewById(R.id.layout_pay).performClick();
		// Left unset, the pay SDK's PayTask reports failure, so the screen stays open. Status
		// "9000" makes the next payment succeed.
		waitToast("支付失败");
		assertFalse(p.isFinishing());
		PayTask.setNextResultStatus("9000");
		p.findViewById(R.id.layout_pay).performClick();
		waitToast("支付成功");
		// Success closes both the pay screen and the recharge screen, and leaves isRecherge false.
		assertTrue(p.isFinishing() && r.isFinishing());
		assertFalse(util.getBoolean("isRecherge", false));
		// The balance rises only after the server marks the payment paid.
		server.markPaid(uid);
		assertEquals("30.00", score().getScore());

		p.findViewById(R.id.layout_pay_weixin).performClick();
		p.findViewById(R.id.layout_pay).performClick();
		// The weixin option sets isRecherge before starting WXPayEntryActivity.
		idleUntil(() -> util.getBoolean("isRecherge", false), 10000);
		assertEquals("com.raldetra.shicai.wxapi.WXPayEntryActivity", shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}
}
