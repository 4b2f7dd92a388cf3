package com.raldetra.shicai.infomanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CommodityOrdersBase;
import com.raldetra.shicai.mode.CommodityOrdersInfo;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.LogisticsBase;
import com.raldetra.shicai.util.UploadUtil;

/** Shop orders through the app's InfoManager and UploadUtil against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoManagerOrderTest extends ServerTestBase {
	private static final String LINK = "http://127.0.0.1:1601/shop/jd/2.html";

	private String submit(String uid, String photo) {
		return call(Base.class, h -> manager.submitCommodityOrder(uid, URLEncoder.encode(LINK), "", "",
				URLEncoder.encode("张三"), URLEncoder.encode("广东省*广州市*天河区*体育西路1号"), "13800000001", photo, "", h)).getIsSuccess();
	}

	private String upload(String name) throws IOException {
		File f = new File(Files.createTempDirectory("order").toFile(), name);
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(200, UploadUtil.uploadFile(f, NetConf.ORDER_REQUESTURL));
		return name;
	}

	private CommodityOrdersBase orders(String uid, String state) {
		return call(CommodityOrdersBase.class, h -> manager.getCommodityOrders(uid, state, "0", h));
	}

	private String pay(String oId, String uid, String operation) {
		return call(Base.class, h -> manager.payCommodityOrders(oId, uid, operation, h)).getIsSuccess();
	}

	@Test
	public void anOrderIsPricedPaidShippedAndTracked() throws IOException {
		String a = newUser("13800000001");
		assertEquals("1", submit(a, upload("orderimg1_" + a + "_xqhd_.png")));
		CommodityOrdersBase submitted = orders(a, "");
		assertEquals("1", submitted.getOrderCount0());
		String oId = submitted.getCommodityOrders().get(0).getoId();
		assertTrue(server.priceOrder(oId, 88, 12));
		assertEquals("88.00", orders(a, "1").getCommodityOrders().get(0).getCommodityPrize());
		server.credit(a, 0, 10);
		server.credit(a, 1, 100);
		assertEquals("1", pay(oId, a, "0"));
		Base after = call(Base.class, h -> manager.userScore(a, h));
		assertEquals("0.00", after.getScore());
		assertEquals("10.00", after.getBonusScore());

		assertTrue(server.shipOrder(oId, "shunfeng", "SF1001", "已揽收", "运输中"));
		CommodityOrdersInfo shipped = orders(a, "4").getCommodityOrders().get(0);
		assertEquals("SF1001", shipped.getLogisticsCompanyNumber());
		assertEquals(LINK, URLDecoder.decode(shipped.getCommodityUrl()));
		Base progress = call(Base.class, h -> manager.getOrderStateInfos(a, oId, h));
		assertEquals(4, progress.getOrderStateInfo().size());
		assertTrue(progress.getOrderStateInfo().get(0).getStateDes().contains("SF1001"));
		LogisticsBase track = call(LogisticsBase.class, h -> manager.getLogisticsInfo("SF1001", "shunfeng", "desc", h));
		assertEquals("顺丰速运", track.getName());
		assertEquals("运输中", track.getData().get(0).getContent());
		assertEquals(2, track.getData().size());
	}

	@Test
	public void refusesAnOrderWithoutItsPhotoAPaymentWhenShortAndOthersOrders() throws IOException {
		String a = newUser("13800000001"), b = newUser("13800000002");
		assertEquals("0", submit(a, "never_uploaded.png"));
		submit(a, upload("orderimg2_" + a + "_xqhd_.png"));
		String oId = orders(a, "").getCommodityOrders().get(0).getoId();
		assertEquals("0", pay(oId, a, "0"));
		server.priceOrder(oId, 88, 12);
		server.credit(a, 0, 99.99);
		assertEquals("0", pay(oId, a, "0"));
		assertEquals("0", pay(oId, b, "1"));
		assertEquals("1", pay(oId, a, "1"));
		assertEquals("1", orders(a, "").getOrderCount3());
		assertFalse(server.shipOrder(oId, "shunfeng", "SF1002"));
		assertEquals("0", call(Base.class, h -> manager.delCommodityOrder(oId, b, h)).getIsSuccess());
		assertEquals("1", call(Base.class, h -> manager.delCommodityOrder(oId, a, h)).getIsSuccess());
		assertEquals("0", orders(a, "").getHasData());
	}

	@Test
	public void theWinnersOrderForTheirPrizeCostsOnlyPostage() throws IOException {
		String a = newUser("13800000001"), b = newUser("13800000002");
		server.credit(a, 0, 50);
		server.credit(b, 0, 50);
		call(h -> manager.creatSrowdFunding(a, "1", "jd", "2", "88", "0", URLEncoder.encode(LINK), "0", "0", "88.00", h));
		String cId = call(CrowdfundingInfo.class, h -> manager.mySrowdFunding("0", "asc", a, "", h)).getSrowdFunding().get(0).getcId();
		call(h -> manager.joinSrowdFunding(b, "0", cId, "0", h));
		server.advanceClock(3 * 60_000);
		String winner = call(CrowdfundingInfo.class, h -> manager.mySrowdFunding("0", "asc", a, "2", h)).getSrowdFunding().get(0).getPriceUserId();
		String loser = winner.equals(a) ? b : a;
		submit(winner, upload("orderimg3_" + winner + "_xqhd_.png"));
		submit(loser, upload("orderimg4_" + loser + "_xqhd_.png"));
		server.priceOrder(orders(winner, "").getCommodityOrders().get(0).getoId(), 88, 10);
		server.priceOrder(orders(loser, "").getCommodityOrders().get(0).getoId(), 88, 10);
		assertEquals("0.00", orders(winner, "1").getCommodityOrders().get(0).getCommodityPrize());
		assertEquals("88.00", orders(loser, "1").getCommodityOrders().get(0).getCommodityPrize());
	}
}
