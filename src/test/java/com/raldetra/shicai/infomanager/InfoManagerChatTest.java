package com.raldetra.shicai.infomanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.client.ClientSocket;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.MessageBase;
import com.raldetra.shicai.mode.RedPacketBase;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;

/** The chat room through the app's ClientSocket, and red packets through its InfoManager, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoManagerChatTest extends ServerTestBase {
	private final List<MessageBase> frames = Collections.synchronizedList(new ArrayList<>());

	private MessageBase await(String mtype, String content) {
		MessageBase[] found = new MessageBase[1];
		idleUntil(() -> {
			synchronized (frames) {
				for (MessageBase m : frames)
					if (m.getMtype().equals(mtype) && m.getContent().startsWith(content))
						found[0] = m;
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	private RedPacketBase grab(String id, String uid) {
		return call(RedPacketBase.class, h -> manager.getMoneyPacket(id, uid, h));
	}

	@Test
	public void aUserChatsInTheRoomAndHearsWhoTookTheirRedPacket() {
		String a = newUser("13800000001"), b = newUser("13800000002");
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		util.setString("user_uid", a);
		util.setString("user_nickName", "用户0001");
		ClientSocket.setOnSocketRecieveCallBack(msg -> frames.add(gson.fromJson(msg, MessageBase.class)));
		new ClientSocket(RuntimeEnvironment.getApplication());
		try {
			assertEquals(a, await("login", "success").getUserid());
			ClientSocket.sendMessage("success", a, "用户0001", "", "", DateUtil.getTime());
			ClientSocket.sendMessage("txt", a, "用户0001", "", "你好{}", DateUtil.getTime());
			assertEquals(a, await("txt", "你好{}").getUserid());

			server.credit(a, 0, 10);
			String id = "1234_" + a;
			Base sent = call(Base.class, h -> manager.createMoneyPacket(id, a, "0", "恭喜发财", "10.00", "2", "0", h));
			assertEquals("0.00", sent.getScore());
			ClientSocket.sendMessage("money", a, "用户0001", "", id, "10.00", "2", "恭喜发财", "0", DateUtil.getTime());
			assertEquals(id, await("money", "").getId());
			assertEquals("5.00", grab(id, b).getPrice());
			MessageBase take = await("take", id);
			assertEquals(b, take.getUserid());
			assertEquals(id + "," + a + ",用户0001,0", take.getContent());

			Base history = call(Base.class, h -> manager.offlineMsg("0", h));
			assertEquals("txt", history.getOfflineMsg().get(0).getMtype());
			assertEquals("money", history.getOfflineMsg().get(1).getMtype());
		} finally {
			ClientSocket.stop();
		}
	}

	@Test
	public void aRedPacketIsGrabbedOncePerUserAndItsRestReturnsAtExpiry() {
		String a = newUser("13800000001"), b = newUser("13800000002"), c = newUser("13800000003");
		server.credit(a, 1, 5);
		assertEquals("0", call(Base.class, h -> manager.createMoneyPacket("p1", a, "1", "", "5.01", "3", "1", h)).getIsSuccess());
		assertEquals("1", call(Base.class, h -> manager.createMoneyPacket("p1", a, "1", "", "5.00", "3", "1", h)).getIsSuccess());
		assertEquals("0", call(Base.class, h -> manager.checkMoneyPacket("p1", b, h)).getState());
		String share = grab("p1", b).getPrice();
		assertEquals(share, grab("p1", b).getPrice());
		assertEquals("1", call(Base.class, h -> manager.checkMoneyPacket("p1", b, h)).getState());
		assertEquals(share, call(Base.class, h -> manager.userScore(b, h)).getBonusScore());
		RedPacketBase second = grab("p1", c);
		assertEquals("2", second.getUserCount());

		server.advanceClock(24 * 3600_000L);
		assertEquals("2", call(Base.class, h -> manager.checkMoneyPacket("p1", a, h)).getState());
		double left = 5 - Double.parseDouble(share) - Double.parseDouble(second.getPrice());
		assertEquals(left, Double.parseDouble(call(Base.class, h -> manager.userScore(a, h)).getBonusScore()), 0.001);
		assertTrue(left >= 0.01);
		assertEquals("0", grab("p1", a).getIsSuccess());
	}
}
