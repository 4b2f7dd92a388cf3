package com.raldetra.shicai.infomanager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CommentBase;
import com.raldetra.shicai.mode.PlayShowBase;
import com.raldetra.shicai.mode.PlayerShows;
import com.raldetra.shicai.mode.PraiseUsersBase;
import com.raldetra.shicai.util.UploadUtil;

/** Player shows, likes and comments through the app's InfoManager against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoManagerShowTest extends ServerTestBase {

	private String publish(String uid, String text) throws IOException {
		File f = new File(Files.createTempDirectory("show").toFile(), "headimg1_" + uid + "_xqhd_show.png");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(200, UploadUtil.uploadFile(f, NetConf.PLAYERSHOW_REQUESTURL));
		return call(Base.class, h -> manager.submitPlayerShow(uid, "", URLEncoder.encode(text), f.getName(), h)).getIsSuccess();
	}

	private PlayerShows first(String viewer) {
		return call(PlayShowBase.class, h -> manager.playerShow("0", viewer, h)).getPlayerShow().get(0);
	}

	private String react(String uid, String showId, String commentType) {
		return call(Base.class, h -> manager.submitComment(uid, showId, commentType, h)).getIsSuccess();
	}

	@Test
	public void aShowIsLikedOncePerUserAndCommented() throws IOException {
		String a = newUser("13800000001"), b = newUser("13800000002");
		assertEquals("1", publish(a, "今天的 晚餐"));
		PlayerShows show = first(b);
		assertEquals("今天的 晚餐", show.getContent());
		assertEquals(NetConf.SERVER + "playerShow/headimg1_" + a + "_xqhd_show.png", show.getImg());
		String id = show.getShowId();
		assertEquals("1", react(b, id, "1"));
		assertEquals("0", react(b, id, "1"));
		assertEquals("1", call(Base.class, h -> manager.submitComment(a, id, URLEncoder.encode("谢谢"), "2", h)).getIsSuccess());
		assertEquals("1", first(b).getPraiseCount());
		assertEquals("1", first(b).getIsPraised());
		assertEquals("0", first(a).getIsPraised());
		assertEquals("1", first(a).getCommentCount());
		assertEquals(b, call(PraiseUsersBase.class, h -> manager.praiseUser("0", id, h)).getPraiseUsers().get(0).getUserId());
		assertEquals("谢谢", call(CommentBase.class, h -> manager.comment("0", id, h)).getComment().get(0).getContent());
	}

	@Test
	public void onlyTheOwnerDeletesAShowAndMyShowsAreMine() throws IOException {
		String a = newUser("13800000001"), b = newUser("13800000002");
		assertEquals("0", call(Base.class, h -> manager.submitPlayerShow(a, "", "x", "never_uploaded.png", h)).getIsSuccess());
		publish(a, "a");
		publish(b, "b");
		assertEquals(1, call(PlayShowBase.class, h -> manager.myPlayerShow("0", a, h)).getPlayerShow().size());
		String id = call(PlayShowBase.class, h -> manager.myPlayerShow("0", a, h)).getPlayerShow().get(0).getShowId();
		assertEquals("1", call(Base.class, h -> manager.report(b, URLEncoder.encode("广告"), id, h)).getIsSuccess());
		assertEquals("0", call(Base.class, h -> manager.delPlayerShow(id, b, h)).getIsSuccess());
		assertEquals("1", call(Base.class, h -> manager.delPlayerShow(id, a, h)).getIsSuccess());
		assertEquals("0", call(PlayShowBase.class, h -> manager.myPlayerShow("0", a, h)).getHasData());
		assertEquals(1, call(PlayShowBase.class, h -> manager.playerShow("0", a, h)).getPlayerShow().size());
	}
}
