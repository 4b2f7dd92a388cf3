package com.raldetra.shicai.infomanager;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.FansBase;
import com.raldetra.shicai.mode.RankInfo;
import com.raldetra.shicai.mode.RankingBase;
import com.raldetra.shicai.mode.SearchBase;

/** Follows, rankings and search through the app's InfoManager against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoManagerSocialTest extends ServerTestBase {
	private static final String LINK = URLEncoder.encode("http://127.0.0.1:1601/shop/jd/2.html");

	private String follow(String from, String to) {
		return call(Base.class, h -> manager.payattention(from, to, h)).getIsSuccess();
	}

	private String state(String viewer, String of) {
		return call(Base.class, h -> manager.userScore(of, viewer, h)).getAttentionState();
	}

	private String project(String uid, String upperLimit) {
		server.credit(uid, 0, 100);
		call(h -> manager.creatSrowdFunding(uid, "1", "jd", upperLimit, "100", "0", LINK, "0", "0", "100.00", h));
		return call(CrowdfundingInfo.class, h -> manager.mySrowdFunding("0", "desc", uid, "", h)).getSrowdFunding().get(0).getcId();
	}

	private void join(String uid, String cId) {
		server.credit(uid, 0, 100);
		assertEquals("1", call(Base.class, h -> manager.joinSrowdFunding(uid, "0", cId, "0", h)).getIsSuccess());
	}

	@Test
	public void followsMakeTheAttentionStatesSeenFromEachSide() {
		String a = newUser("13800000001"), b = newUser("13800000002");
		assertEquals("1", follow(a, b));
		assertEquals("0", follow(a, b));
		assertEquals("0", follow(a, a));
		assertEquals("1", state(a, b));
		assertEquals("2", state(b, a));
		follow(b, a);
		assertEquals("3", state(a, b));
		FansBase fans = call(FansBase.class, h -> manager.fansUsers(a, "0", h));
		assertEquals(b, fans.getUsers().get(0).getUserId());
		assertEquals("3", fans.getUsers().get(0).getAttentionState());
		assertEquals("1", call(Base.class, h -> manager.cancelAttention(a, b, h)).getIsSuccess());
		assertEquals("0", call(Base.class, h -> manager.cancelAttention(a, b, h)).getIsSuccess());
		assertEquals("2", state(a, b));
		assertEquals("0", call(FansBase.class, h -> manager.attentionUsers(a, "0", h)).getHasData());
	}

	@Test
	public void rankingsAndTheFriendCircleFollowWhoFollowsWhom() {
		String a = newUser("13800000001"), b = newUser("13800000002"), c = newUser("13800000003");
		String pa = project(a, "3");
		join(b, pa);
		join(c, pa);
		join(c, project(b, "2"));
		List<String> world = new ArrayList<>();
		for (RankInfo r : call(RankingBase.class, h -> manager.rankInfo(c, "", "0", h)).getRanking())
			world.add(r.getUserId() + ":" + r.getWScore());
		assertEquals(List.of(a + ":2", b + ":1", c + ":0"), world);

		follow(c, b);
		RankingBase friends = call(RankingBase.class, h -> manager.rankInfo(c, "1", "0", h));
		assertEquals(2, friends.getRanking().size());
		assertEquals("2", friends.getMyRanking());
		assertEquals("1", friends.getFriendsCount());
		CrowdfundingInfo circle = call(CrowdfundingInfo.class, h -> manager.getSrowdFunding(c, "0", "", "desc", "datetime", "1,2", "1", h));
		assertEquals(1, circle.getSrowdFunding().size());
		assertEquals(b, circle.getSrowdFunding().get(0).getUserId());
	}

	@Test
	public void searchFindsUsersAndProjectsOpenOnesFirst() {
		String a = newUser("13800000001"), b = newUser("13800000002");
		String full = project(a, "2");
		join(b, full);
		String open = project(a, "5");
		SearchBase found = call(SearchBase.class, h -> manager.search(b, "0", URLEncoder.encode("吃货"), h));
		assertEquals(open, found.getSrowdFunding().get(0).getcId());
		assertEquals(full, found.getSrowdFunding().get(1).getcId());
		SearchBase user = call(SearchBase.class, h -> manager.search(b, "0", "0001", h));
		assertEquals(a, user.getUserInfos().get(0).getUserId());
		assertEquals(1, user.getUserInfos().size());
		assertEquals("0", call(SearchBase.class, h -> manager.search(b, "0", "nobody", h)).getHasData());
	}
}
