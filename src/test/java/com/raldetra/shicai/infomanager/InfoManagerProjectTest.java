package com.raldetra.shicai.infomanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.mode.AwardInfoBase;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.ChatJoinBase;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.JoinPeoples;
import com.raldetra.shicai.mode.SrowdFundingResaults;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.mode.UserInfos;

/** Projects through the app's InfoManager against the server stand-in: create, join, draw, fail, lists. */
@RunWith(RobolectricTestRunner.class)
public class InfoManagerProjectTest extends ServerTestBase {
	private static final String LINK = URLEncoder.encode("http://127.0.0.1:1601/shop/jd/2.html");

	private Base create(String uid, String upperLimit, String maxScore, String friendOnly) {
		return call(Base.class, h -> manager.creatSrowdFunding(uid, "1", "jd", upperLimit, maxScore, "0", LINK, friendOnly, "0", maxScore + ".00", h));
	}

	private Base join(String uid, String cId, String deductible, String scoreType) {
		return call(Base.class, h -> manager.joinSrowdFunding(uid, deductible, cId, scoreType, h));
	}

	private List<SrowdFundings> list(String uid, String orderType, String orderString, String state) {
		return call(CrowdfundingInfo.class, h -> manager.getSrowdFunding(uid, "0", "", orderType, orderString, state, "0", h)).getSrowdFunding();
	}

	private SrowdFundings byId(String uid, String cId) {
		return call(ChatJoinBase.class, h -> manager.getSrowdFoundingById(cId, uid, h)).getSrowdFunding();
	}

	@Test
	public void aFullProjectIsDrawnByTheRuleTheAppShows() {
		String a = newUser("13800000001"), b = newUser("13800000002"), c = newUser("13800000003");
		server.credit(a, 0, 100);
		server.credit(b, 0, 50);
		server.credit(c, 1, 40);
		Base created = create(a, "3", "100", "0");
		assertEquals("1", created.getIsSuccess());
		assertEquals("66.66", created.getScore());
		String cId = list(b, "desc", "datetime", "0").get(0).getcId();
		assertEquals("16.66", join(b, cId, "0", "0").getScore());
		assertEquals("6.66", join(c, cId, "0", "1").getBonusScore());
		assertEquals("1", byId(a, cId).getState());

		server.advanceClock(3 * 60_000);
		SrowdFundings drawn = byId(a, cId);
		assertEquals("2", drawn.getState());
		SrowdFundingResaults r = call(AwardInfoBase.class, h -> manager.srowdFundingResault(cId, h)).getSrowdFundingResault();
		long code = 10000001 + (Long.parseLong(r.getThreeNumber()) + Long.parseLong(r.getFiveNumber())) % 3;
		assertEquals(String.valueOf(code), r.getPrizeCode());
		JoinPeoples people = call(JoinPeoples.class, h -> manager.getJoinPeoples("0", cId, b, h));
		assertEquals("10000002", people.getMyCode());
		for (UserInfos u : people.getUserInfo())
			if (u.getJoinCode().equals(r.getPrizeCode()))
				assertEquals(u.getUserId(), drawn.getPriceUserId());
		assertEquals(drawn.getPriceUserId(), r.getUserId());
	}

	@Test
	public void joiningIsRefusedWhenShortTwiceOrFullAndTakesTrialMoneyFirst() {
		String a = newUser("13800000001"), b = newUser("13800000002"), d = newUser("13800000004");
		server.credit(a, 0, 20);
		server.credit(b, 0, 20);
		server.credit(d, 0, 9);
		server.credit(d, 2, 1);
		assertEquals("1", create(a, "2", "20", "0").getIsSuccess());
		String cId = list(b, "desc", "datetime", "0").get(0).getcId();
		Base shortOfMoney = join(d, cId, "0", "0");
		assertEquals("0", shortOfMoney.getIsSuccess());
		assertEquals("1", shortOfMoney.getErrType());
		assertEquals("1", join(b, cId, "0", "0").getIsSuccess());
		Base twice = join(b, cId, "0", "0");
		assertEquals("0", twice.getIsSuccess());
		assertEquals("2", twice.getErrType());
		assertEquals("10.00", twice.getScore());

		assertEquals("1", create(a, "2", "20", "0").getIsSuccess());
		String next = list(d, "desc", "datetime", "0").get(0).getcId();
		Base withTrial = join(d, next, "1", "0");
		assertEquals("1", withTrial.getIsSuccess());
		assertEquals("0.00", withTrial.getScore());
		assertEquals("0.00", withTrial.getPrizeScore());
	}

	@Test
	public void anExpiredProjectFailsAndRefundsEveryShare() {
		String a = newUser("13800000001"), b = newUser("13800000002");
		server.credit(a, 0, 50);
		server.credit(b, 1, 50);
		create(a, "5", "100", "0");
		String cId = list(b, "desc", "datetime", "0").get(0).getcId();
		assertEquals("30.00", join(b, cId, "0", "1").getBonusScore());

		server.advanceClock(72 * 3600_000L);
		List<SrowdFundings> failed = call(CrowdfundingInfo.class, h -> manager.mySrowdFunding("0", "asc", b, "3", h)).getSrowdFunding();
		assertEquals(cId, failed.get(0).getcId());
		assertEquals("50.00", call(Base.class, h -> manager.userScore(b, h)).getBonusScore());
		assertEquals("50.00", call(Base.class, h -> manager.userScore(a, h)).getScore());
	}

	@Test
	public void listsFilterByStateSortByShareAndHideFriendOnlyProjects() {
		String a = newUser("13800000001"), b = newUser("13800000002"), c = newUser("13800000003");
		server.credit(a, 0, 100);
		server.credit(b, 0, 100);
		create(a, "2", "100", "0");
		create(a, "10", "90", "1");
		create(b, "3", "60", "0");
		List<String> prices = new ArrayList<>();
		for (SrowdFundings p : list(c, "asc", "maxScore/upperLimit", "0"))
			prices.add(p.getMaxScore() + "/" + p.getUpperLimit());
		assertEquals(List.of("60/3", "100/2"), prices);
		assertEquals(3, list(a, "desc", "datetime", "0").size());
		assertTrue(list(c, "desc", "datetime", "1,2").isEmpty());
	}

	@Test
	public void thePriceProbeKnowsTheShopsGoodsOnly() {
		Base price = call(Base.class, h -> manager.getCommodityPrice(LINK, "jd", h));
		assertEquals("88", price.getPrice());
		assertEquals("88.00", price.getOldPrice());
		String cheap = URLEncoder.encode("http://127.0.0.1:1601/shop/taobao/1.html");
		assertEquals("2", call(Base.class, h -> manager.getCommodityPrice(cheap, "taobao", h)).getPrice());
		String elsewhere = URLEncoder.encode("http://shop.example/item?id=2&x=1");
		assertEquals("0", call(Base.class, h -> manager.getCommodityPrice(elsewhere, "jd", h)).getIsSuccess());
	}

	@Test
	public void aGatewayPaymentStaysPendingUntilTheNotify() {
		String a = newUser("13800000001");
		String order = call(h -> manager.getSign("50.00", a, "jd", "0", "1", "2", "100", "0", LINK, "0", "100.00", h));
		assertTrue(order.contains("total_fee=\"50.00\""));
		assertTrue(list(a, "desc", "datetime", "0").isEmpty());
		assertTrue(server.markPaid(a));
		assertEquals(1, list(a, "desc", "datetime", "0").size());
		assertEquals("0.00", call(Base.class, h -> manager.userScore(a, h)).getScore());
	}
}
