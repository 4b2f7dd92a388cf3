package com.raldetra.shicai.infomanager;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.InComeDetials;
import com.raldetra.shicai.mode.InComeInfoBase;

/** The balance log and withdrawals through the app's InfoManager against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoManagerMoneyTest extends ServerTestBase {

	private List<String> log(String uid, String account) {
		List<String> scores = new ArrayList<>();
		for (InComeDetials d : call(InComeInfoBase.class, h -> manager.inComeInfo(uid, "0", account, h)).getInComeDetial())
			scores.add(d.getScore());
		return scores;
	}

	@Test
	public void everyBalanceChangeWritesARowOfItsAccount() {
		String a = newUser("13800000001"), b = newUser("13800000002");
		server.credit(a, 0, 10);
		call(h -> manager.daySign(a, h));
		call(h -> manager.daySign(a, h));
		server.credit(a, 1, 20);
		call(h -> manager.addMoneyApply(a, "pay@example.com", "5", "secret1", h));
		assertEquals(List.of("-5.00", "+20.00", "+1.00", "+10.00"), log(a, ""));
		assertEquals(List.of("-5.00", "+20.00"), log(a, "1"));
		assertEquals(List.of("+1.00"), log(a, "2"));
		String dId = call(InComeInfoBase.class, h -> manager.inComeInfo(a, "0", "2", h)).getInComeDetial().get(0).getdId();
		assertEquals("0", call(Base.class, h -> manager.delInComeInfo(b, dId, h)).getIsSuccess());
		assertEquals("1", call(Base.class, h -> manager.delInComeInfo(a, dId, h)).getIsSuccess());
		assertEquals(List.of(), log(a, "2"));
	}

	@Test
	public void aWithdrawalNeedsThePasswordAndBonusAndIsRefundedWhenDeletedPending() {
		String a = newUser("13800000001");
		server.credit(a, 1, 30);
		assertEquals("0", call(Base.class, h -> manager.addMoneyApply(a, "pay@example.com", "10", "wrong", h)).getIsSuccess());
		assertEquals("0", call(Base.class, h -> manager.addMoneyApply(a, "pay@example.com", "30.01", "secret1", h)).getIsSuccess());
		assertEquals("20.00", call(Base.class, h -> manager.addMoneyApply(a, "pay@example.com", "10", "secret1", h)).getBonusScore());
		Base list = call(Base.class, h -> manager.moneyApplyList(a, "0", h));
		assertEquals("0", list.getMoneyApplyList().get(0).getState());
		assertEquals("10.00", list.getMoneyApplyList().get(0).getMoney());
		String dataId = list.getMoneyApplyList().get(0).getDataId();
		assertEquals("1", call(Base.class, h -> manager.delMoneyApply(a, dataId, h)).getIsSuccess());
		assertEquals("30.00", call(Base.class, h -> manager.userScore(a, h)).getBonusScore());
		assertEquals("0", call(Base.class, h -> manager.moneyApplyList(a, "0", h)).getHasData());
	}
}
