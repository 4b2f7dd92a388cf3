/*
 * Drives the chat room end to end. The app's own ClientSocket and activities run on one side, and
 * scripted peers on raw sockets run on the other, both against the test server. Each test logs a
 * user in with chatter, opens the room with enter, and lets a Peer send frames that the room must
 * show. It also checks what the server and the peers received back. Waiting always goes through
 * idleUntil polling, because socket replies arrive on other threads. Every socket opened here is
 * closed in leave after each test.
 */
package com.raldetra.shicai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.client.ClientSocket;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.MessageBase;
import com.raldetra.shicai.util.UploadUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raldetra.shicai.wxapi.WXPayEntryActivity;

/** The chat room through the app's screens and socket against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest extends ServerTestBase {
	/**
	 * Every Peer adds itself here when it is built, so leave can close its socket even if a test
	 * fails midway.
	 */
	private final List<Peer> peers = new ArrayList<>();

	/** A second chat client on a plain socket, speaking the frame protocol, in the room. */
	private class Peer {
		/**
		 * Id returned by newUser for the peer's phone, sent as userid in every frame.
		 */
		final String uid;
		final Socket socket;
		/**
		 * Written by the reader thread and read by the test thread, so the list is synchronized,
		 * and iteration elsewhere locks it explicitly.
		 */
		final List<MessageBase> frames = Collections.synchronizedList(new ArrayList<>());

		Peer(String phone) throws Exception {
			uid = newUser(phone);
			// Connects straight to port 8885 on NetConf.HOST, bypassing ClientSocket.
			socket = new Socket(NetConf.HOST, 8885);
			// Registered before anything that can throw, so leave closes this socket even when the
			// login wait below fails.
			peers.add(this);
			// Splits the byte stream into frames at each '}' character, so a frame ends at its
			// first closing brace and frames are taken to be flat JSON objects. Bytes are cast one
			// by one to char, so only single-byte text survives intact here; matching in the tests
			// goes by mtype and ASCII prefixes or ids.
			Thread reader = new Thread(() -> {
				try (InputStream in = socket.getInputStream()) {
					StringBuilder b = new StringBuilder();
					for (int c; (c = in.read()) >= 0;)
						if (b.append((char) c).charAt(b.length() - 1) == '}') {
							frames.add(gson.fromJson(b.toString(), MessageBase.class));
							b.setLength(0);
						}
				} catch (Exception e) {
					// closed
				}
			});
			// A daemon thread cannot keep the JVM alive. The loop ends once the socket is closed,
			// either through read returning -1 or through the exception that is swallowed.
			reader.setDaemon(true);
			reader.start();
			// Handshake order: send login, wait until the server answers with a login frame, then
			// acknowledge with success. Frames sent before this would come from a peer the room
			// does not know yet.
			send("login", "");
			ChatRoomTest.await(frames, m -> m.getMtype().equals("login"));
			send("success", "");
		}

		/**
		 * Builds one flat JSON frame. The optional more array holds key/value pairs, so
		 * send("money", "", "id", "p1") adds "id":"p1" next to mtype, userid and content. An
		 * odd-length more array throws ArrayIndexOutOfBoundsException.
		 */
		void send(String mtype, String content, String... more) throws Exception {
			JSONObject f = new JSONObject().put("mtype", mtype).put("userid", uid).put("content", content);
			for (int i = 0; i < more.length; i += 2)
				f.put(more[i], more[i + 1]);
			OutputStream out = socket.getOutputStream();
			// No delimiter is written; the receiver has to split frames by their braces, just as
			// the reader above does.
			out.write(f.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/**
		 * Matches mtype exactly and content by prefix, so an empty content matches any frame of
		 * that type.
		 */
		MessageBase await(String mtype, String content) {
			return ChatRoomTest.await(frames, m -> m.getMtype().equals(mtype) && m.getContent().startsWith(content));
		}
	}

	/**
	 * Polls the frame list for up to 10000 through idleUntil, which also runs the main looper
	 * between checks. The loop does not stop at the first hit, so found ends up holding the latest
	 * matching frame. The array exists only so the lambda can write its result.
	 */
	private static MessageBase await(List<MessageBase> frames, Predicate<MessageBase> p) {
		MessageBase[] found = new MessageBase[1];
		idleUntil(() -> {
			// Iterating a synchronizedList needs its lock held, otherwise the reader thread's add
			// can throw ConcurrentModificationException mid-scan.
			synchronized (frames) {
				for (MessageBase m : frames)
					if (p.test(m))
						found[0] = m;
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	@After
	public void leave() throws Exception {
		// ClientSocket keeps its socket in a static field, so it has to be stopped here or the
		// next test would inherit the connection.
		if (ClientSocket.getmSocket() != null)
			ClientSocket.stop();
		for (Peer p : peers)
			p.socket.close();
	}

	/** A signed-up user logged in, with the nickname and avatar LogInActivity stores. */
	private String chatter(String phone) {
		String uid = login(phone);
		// substring(7) keeps the last four digits of an eleven-digit phone, so "13800000002"
		// becomes "用户0002", the name the room and popups are asserted to show.
		prefs().setString("user_nickName", "用户" + phone.substring(7));
		prefs().setString("user_headImg", "");
		return uid;
	}

	/** Opens the room as MainActivity does: a ClientSocket, then the room once the login reply names me. */
	private ActivityController<ChatRoomActivity> enter() {
		List<MessageBase> frames = Collections.synchronizedList(new ArrayList<>());
		// The callback is installed before the ClientSocket is created, so the server's login
		// reply cannot arrive before anyone is listening.
		ClientSocket.setOnSocketRecieveCallBack(m -> frames.add(gson.fromJson(m, MessageBase.class)));
		new ClientSocket(RuntimeEnvironment.getApplication());
		// The room is only opened once a frame carrying the logged-in user's uid has arrived,
		// which shows the socket login finished.
		await(frames, m -> m.getUserid().equals(prefs().getString("user_uid", "-1")));
		// setup runs create, start and resume, so the activity is already listening when this
		// returns.
		return Robolectric.buildActivity(ChatRoomActivity.class, new Intent()).setup();
	}

	/** The messages the room's list shows. */
	private static List<MessageBase> messages(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lst_chatRoom);
		List<MessageBase> shown = new ArrayList<>();
		// Header views (such as a pull-to-refresh header) are counted by the adapter, so they are
		// skipped and index 0 is the first real message.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			shown.add((MessageBase) list.getAdapter().getItem(i));
		return shown;
	}

	/** Waits for the room to show a message of mtype from uid; returns its row index. */
	private static int shown(Activity a, String mtype, String uid) {
		// Waits until at least one matching message exists, which is why the unbounded loop below
		// always finds one.
		idleUntil(() -> messages(a).stream().anyMatch(m -> m.getMtype().equals(mtype) && m.getUserid().equals(uid)), 10000);
		List<MessageBase> all = messages(a);
		// Scans from the end so the newest matching row is returned when the same sender has sent
		// several of that type.
		for (int i = all.size() - 1;; i--)
			if (all.get(i).getMtype().equals(mtype) && all.get(i).getUserid().equals(uid))
				return i;
	}

	/** Row i of the room's list, drawn as the list draws it. */
	private static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.lst_chatRoom);
		// Adds the header count back, because indices from messages and shown leave headers out. A
		// null convertView makes the adapter inflate a fresh row reflecting the current data.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Opens the activity a starts next, once started (server replies start many). */
	private static <T extends Activity> T next(Activity a, Class<T> type) {
		// Peeking does not consume the intent, so the get below still returns the same intent once
		// the wait succeeds.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Fails the test if a different activity was started first, for example an error screen.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static View popup() {
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String toast() {
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void say(Activity a, String text) {
		((EditText) a.findViewById(R.id.edt_message)).setText(text);
		click(a, R.id.btn_send);
	}

	/** A file in the chat's upload dir, uploaded as the app uploads; returns its name. */
	private static File file(String name) throws Exception {
		// Returns the File itself, created under the application's cache dir by png.
		return png(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
	}

	@Test
	public void entersWithHistoryLoadsOlderLeavesAndReentersWithHeartbeats() throws Exception {
		Peer other = new Peer("13800000002");
		// Eleven messages are sent, so the room's first page, which holds the newest ten, starts
		// at the second one.
		for (int i = 1; i <= 11; i++)
			other.send("txt", "第" + i + "条");
		other.await("txt", "第11条");
		String me = chatter("13800000001");
		ActivityController<ChatRoomActivity> c = enter();
		ChatRoomActivity a = c.get();
		idleUntil(() -> messages(a).size() == 10, 10000);
		// Row 0 is "第2条", since "第1条" fell outside the first page of ten.
		assertEquals("第2条", text(row(a, 0), R.id.left_txtMsg));
		assertEquals("用户0002", text(row(a, 0), R.id.left_name));
		// Pulling to refresh loads the one older message and puts it in front, taking the count
		// from 10 to 11.
		a.onRefresh();
		idleUntil(() -> messages(a).size() == 11, 10000);
		assertEquals("第1条", messages(a).get(0).getContent());

		// With the more panel open, the first back key only hides the panel and does not finish
		// the activity.
		click(a, R.id.btn_more);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, a.findViewById(R.id.layout_more).getVisibility());
		assertFalse(a.isFinishing());
		// Leaving by the title's back button both finishes the room and closes ClientSocket's
		// socket.
		click(a, R.id.layout_title_back);
		assertTrue(a.isFinishing());
		assertTrue(ClientSocket.getmSocket().isClosed());
		c.destroy();

		// The heartbeat count is read before re-entering, so only heartbeats from the new
		// connection make it grow.
		int before = server.heartbeats(me);
		enter();
		idleUntil(() -> server.heartbeats(me) > before, 10000);
		// After the server drops the chat side, the client has to notice and close its socket on
		// its own. The 15000 wait is longer than the usual 10000 to allow for that detection.
		server.dropChat();
		idleUntil(() -> ClientSocket.getmSocket().isClosed(), 15000);
	}

	@Test
	public void stoppingBeforeAnyConnectionIsMadeDoesNothing() throws Exception {
		// mSocket is static, so the reflective set takes null as the receiver, leaving no
		// connection at all. stop must then return without throwing.
		Field socket = ClientSocket.class.getDeclaredField("mSocket");
		socket.setAccessible(true);
		socket.set(null, null);
		ClientSocket.stop();
	}

	@Test
	public void mentionsSomeoneThenCopiesReportsAndDeletesMessages() throws Exception {
		String me = chatter("13800000001");
		ChatRoomActivity a = enter().get();
		Peer other = new Peer("13800000002");
		other.send("txt", "有人吗");
		shown(a, "txt", other.uid);
		// A long click on the sender's avatar puts the mention text into the input, and say
		// appends to whatever is already there.
		row(a, 0).findViewById(R.id.left_headImg).performLongClick();
		say(a, ((EditText) a.findViewById(R.id.edt_message)).getText() + "在");
		// The peer must get the mention text exactly and attributed to me, which shows the server
		// relayed it.
		assertEquals(me, other.await("txt", "@用户0002 在").getUserid());
		assertEquals("@用户0002 在", text(row(a, shown(a, "txt", me)), R.id.right_txtMsg));

		// Row 1 is my mention, and row 0 is still the peer's message.
		row(a, 1).findViewById(R.id.layout_right_txtMsg).performLongClick();
		// Dialog item 2 copies the text to the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("已复制", toast());
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("@用户0002 在", cm.getPrimaryClip().getItemAt(0).getText().toString());

		row(a, 0).findViewById(R.id.layout_left_txtMsg).performLongClick();
		// Item 1 opens a report screen carrying the sender's id as showId.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(other.uid, shadowOf(a).getNextStartedActivity().getStringExtra("showId"));

		row(a, 0).findViewById(R.id.layout_left_txtMsg).performLongClick();
		// Item 0 deletes the row only in this room: the list drops to 1 while the server's history
		// still returns both messages.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, messages(a).size());
		assertEquals(2, call(Base.class, h -> manager.offlineMsg("0", h)).getOfflineMsg().size());
	}

	/** Sets ImageLoader up again, counting the pictures it fetches over the network on the main thread. */
	private static int[] countFetches() {
		// A one-element array lets the anonymous downloader increment a counter the test can read
		// afterwards.
		int[] fetched = new int[1];
		// The singleton has to be destroyed before init can take a new configuration.
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
				.imageDownloader(new BaseImageDownloader(RuntimeEnvironment.getApplication()) {
					@Override
					protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
						// Only fetches made on the main looper are counted. The photo test expects
						// zero, which shows all fetching happens on background threads.
						if (Looper.myLooper() == Looper.getMainLooper())
							fetched[0]++;
						return super.getStreamFromNetwork(uri, extra);
					}
				}).build());
		return fetched;
	}

	/** Whether the image id in row shows a picture rather than the loading one. */
	private static boolean picture(View row, int id) {
		// A row still showing the chat_loading resource has not received its picture yet.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() != R.drawable.chat_loading;
	}

	@Test
	public void sendsAPhotoFromTheGalleryAndOpensOnesPhoto() throws Exception {
		int[] fetched = countFetches();
		String me = chatter("13800000001");
		ActivityController<ChatRoomActivity> c = enter();
		ChatRoomActivity a = c.get();
		Peer other = new Peer("13800000002");
		click(a, R.id.btn_more);
		click(a, R.id.img_chatPicture);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://gallery/images/7");
		String path = file("picked.png").getPath();
		// gallery is given the picked content URI and the real file path.
		gallery(a, picked, path);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// Until the upload completes, my photo row shows its progress text.
		assertEquals("发送中···", text(row(a, 0), R.id.txt_imgMsg_Progress));
		// The local message content is the file path. The peer instead gets the server URL built
		// from the same file name under chatImg/.
		String name = new File(messages(a).get(0).getContent()).getName();
		assertEquals(NetConf.SERVER + "chatImg/" + name, other.await("img", "").getContent());
		// Once the peer has received the image, both the progress overlay and the failed mark must
		// be hidden.
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.layout_imgMsg_Progress).getVisibility());
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.img_right_failed).getVisibility());

		// The peer's picture is uploaded first, so the address it sends can actually be fetched.
		assertEquals(200, UploadUtil.uploadFile(file("theirs.png"), NetConf.CHAT_REQUESTURL));
		other.send("img", "theirs.png", "aspect", "0.50");
		row(a, shown(a, "img", other.uid)).findViewById(R.id.left_imgMsg).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NetConf.SERVER + "chatImg/theirs.png", open.getStringExtra("photo"));
		// Opening someone else's photo passes only its URL; no tag extra is set.
		assertNull(open.getStringExtra("tag"));
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
		// Tapping the full-screen photo closes it.
		click(photo, R.id.img_photo);
		assertTrue(photo.isFinishing());

		// back in the room my photo comes from the history as an address too: both are fetched off the main thread, then shown
		click(a, R.id.layout_title_back);
		c.destroy();
		ChatRoomActivity again = enter().get();
		// Both rows are looked up again on every poll, because history loading can move them.
		idleUntil(() -> picture(row(again, shown(again, "img", me)), R.id.right_imgMsg)
				&& picture(row(again, shown(again, "img", other.uid)), R.id.left_imgMsg), 10000);
		assertEquals(0, fetched[0]);
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void sendsAVoiceMessageAndPlaysIt() throws Exception {
		String me = chatter("13800000001");
		ChatRoomActivity a = enter().get();
		Peer other = new Peer("13800000002");
		// Switching input mode shows the record button in place of the text box.
		click(a, R.id.btn_change);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnRecord).getVisibility());
		// The camera path needs mounted external storage and a MediaStore provider, here taken
		// from MyAwardAndStoresTest.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MyAwardAndStoresTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		click(a, R.id.btn_more);
		click(a, R.id.img_chatCamera);
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The picture has to exist at the scanned path before the camera result is delivered,
		// because the room reads it from there.
		png(new File(MyAwardAndStoresTest.MediaStoreProvider.scanned));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		String photo = new File(messages(a).get(0).getContent()).getName();
		// the clip is sent while the photo is still uploading
		a.UploadAdio(2.4f, file("voice1.amr").getPath());
		String url = NetConf.SERVER + "chatImg/voice1.amr";
		// Each await matches its own frame type, so the two deliveries can arrive in either order.
		assertEquals(url, other.await("sound", url).getContent());
		assertEquals(NetConf.SERVER + "chatImg/" + photo, other.await("img", "").getContent());
		View bubble = row(a, shown(a, "sound", me));
		assertEquals("2\"", text(bubble, R.id.txt_rightSoundLength));

		// Registers a 2400 ms clip with no preparation delay for the URL, otherwise the shadow
		// player would fail to prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2400, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// Captures whichever MediaPlayer the bubble creates, so its data source and playback state
		// can be checked.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		bubble.findViewById(R.id.right_SoundMsg).performClick();
		assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
		idleUntil(player[0]::isPlaying, 10000);
	}

	@Test
	public void sharesMyProjectAndOpensItsCard() throws Exception {
		String me = chatter("13800000001");
		// Gives the user a project, so the picker list below has an entry to send.
		project(me, "4");
		ChatRoomActivity a = enter().get();
		Peer other = new Peer("13800000002");
		click(a, R.id.btn_more);
		click(a, R.id.img_chatActivity);
		ChatRoomSrowdfundingActivity mine = next(a, ChatRoomSrowdfundingActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.xlst_chat_srowdfunding);
		// More than two items means the list shows at least one project beyond its extra rows, and
		// position 1 is clicked.
		idleUntil(() -> list.getAdapter().getCount() > 2, 10000);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("确定发送该活动吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		idleUntil(mine::isFinishing, 10000);
		// The peer gets the project's price field, not only a content string.
		assertEquals("22.00", other.await("srowdfunding", "").getPrice());
		View card = row(a, shown(a, "srowdfunding", me));
		assertEquals("￥88", text(card, R.id.right_chatCard_maxscore));
		assertEquals("25.0%", text(card, R.id.right_chatCard_probability));
		card.findViewById(R.id.layout_right_srowdfundingMsg).performClick();
		JoinPeoplesActivity join = next(a, JoinPeoplesActivity.class);
		// Opening my own card passes isMy as true to the participants screen.
		assertTrue(join.getIntent().getBooleanExtra("isMy", false));
	}

	@Test
	public void sendsRedPacketsFromTheBalanceAndByWeChat() throws Exception {
		String me = chatter("13800000001");
		// The server balance and the locally stored blue_score are both set to 20.00, so the two
		// stay consistent.
		server.credit(me, 0, 20);
		prefs().setString("blue_score", "20.00");
		ChatRoomActivity a = enter().get();
		click(a, R.id.btn_more);
		click(a, R.id.img_chatRedpacket);
		RedPacketActivity packet = next(a, RedPacketActivity.class);
		((EditText) packet.findViewById(R.id.edt_redPacket_count)).setText("2");
		((EditText) packet.findViewById(R.id.edt_redPacket_money)).setText("10");
		click(packet, R.id.btn_redPacket_ensure);
		RedPacketPayActivity pay = next(packet, RedPacketPayActivity.class);
		assertEquals("￥10.00", text(pay, R.id.txt_pay));
		click(pay, R.id.layout_pay);
		assertEquals("确定将￥10.00塞进红包吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		idleUntil(pay::isFinishing, 10000);
		// A successful payment finishes both the pay screen and the packet form behind it.
		assertTrue(packet.isFinishing());
		assertEquals("恭喜发财，大吉大利！", text(row(a, shown(a, "money", me)), R.id.txt_right_redPacketMsg));
		assertEquals("10.00", prefs().getString("blue_score", ""));
		assertEquals("10.00", call(Base.class, h -> manager.userScore(me, h)).getScore());

		packet = Robolectric.buildActivity(RedPacketActivity.class, new Intent()).setup().get();
		// The note toggles the packet mode; here three packets of 1 each are paid by WeChat.
		click(packet, R.id.txt_redPacket_note1);
		((EditText) packet.findViewById(R.id.edt_redPacket_count)).setText("3");
		((EditText) packet.findViewById(R.id.edt_redPacket_money)).setText("1");
		((EditText) packet.findViewById(R.id.edt_redPacket_msg)).setText("请喝茶");
		click(packet, R.id.btn_redPacket_ensure);
		RedPacketPayActivity wx = next(packet, RedPacketPayActivity.class);
		click(wx, R.id.layout_pay_weixin);
		// The payment result is queued before the click that starts the payment.
		WXAPIFactory.setNextPayResult(0);
		click(wx, R.id.layout_pay);
		idleUntil(() -> shadowOf(wx).peekNextStartedActivity() != null, 10000);
		// The order is marked paid on the server before the WeChat result screen opens, and that
		// screen then reports success.
		assertTrue(server.markPaid(me));
		next(wx, WXPayEntryActivity.class);
		assertEquals("支付成功", toast());
		assertTrue(wx.isFinishing());
		// The packet's custom message appears in the room once the server confirms the payment.
		idleUntil(() -> messages(a).stream().anyMatch(m -> "请喝茶".equals(m.getMsg())), 10000);
	}

	@Test
	public void grabsARedPacketOnceAndSeesAFinishedOne() throws Exception {
		String me = chatter("13800000001");
		ChatRoomActivity a = enter().get();
		Peer other = new Peer("13800000002");
		// The sender is credited 11 and then creates p1, a packet of 10.00 split into 2.
		server.credit(other.uid, 0, 11);
		call(h -> manager.createMoneyPacket("p1", other.uid, "0", "红包来了", "10.00", "2", "0", h));
		other.send("money", "", "id", "p1");
		View bubble = row(a, shown(a, "money", other.uid));
		assertEquals("红包来了", text(bubble, R.id.txt_left_redPacketMsg));
		bubble.findViewById(R.id.layout_left_redPacketMsg).performClick();
		// Tapping the packet shows the opening popup with the sender's name.
		assertEquals("用户0002的红包", text(popup(), R.id.txt_openRedPacket_name));
		popup().findViewById(R.id.btn_openRedPacket_open).performClick();
		RedPacketInfoActivity info = next(a, RedPacketInfoActivity.class);
		ListView list = (ListView) info.findViewById(R.id.lst_redPacket_info);
		View head = list.getAdapter().getView(0, null, list);
		// Grabbing one of the two gives 5.00, which goes into bonusScore and yields one "take" row
		// for me. The take frame carries the packet id as content and reaches the peer.
		assertEquals("5.00", text(head, R.id.txt_redPacketInfo_money));
		assertEquals("已领取1/2个，共5.00/10.00元", text(head, R.id.txt_redPacketInfo_content));
		assertEquals("5.00", prefs().getString("bonusScore", ""));
		assertEquals("你领取了用户0002的红包", text(row(a, shown(a, "take", me)), R.id.txt_takeMsg));
		assertEquals(me, other.await("take", "p1").getUserid());

		// A second tap on a packet already grabbed opens the info screen directly. The bonus stays
		// 5.00 on the server, so nothing was grabbed twice.
		bubble.findViewById(R.id.layout_left_redPacketMsg).performClick();
		info = next(a, RedPacketInfoActivity.class);
		list = (ListView) info.findViewById(R.id.lst_redPacket_info);
		assertEquals("5.00", text(list.getAdapter().getView(0, null, list), R.id.txt_redPacketInfo_money));
		assertEquals("5.00", call(Base.class, h -> manager.userScore(me, h)).getBonusScore());

		server.credit(other.uid, 0, 1);
		// p2 holds a single 1.00 packet, and the sender grabs it first, so it is already empty
		// when the room shows it.
		call(h -> manager.createMoneyPacket("p2", other.uid, "0", "", "1.00", "1", "0", h));
		call(h -> manager.getMoneyPacket("p2", other.uid, h));
		other.send("money", "", "id", "p2");
		// Matching by id, since p2 is the newest row and is clicked by its last index.
		idleUntil(() -> messages(a).stream().anyMatch(m -> "p2".equals(m.getId())), 10000);
		row(a, messages(a).size() - 1).findViewById(R.id.layout_left_redPacketMsg).performClick();
		// For an empty packet the popup shows the finished message, and its luck link still opens
		// the info screen.
		idleUntil(() -> "手慢了，红包派完了".equals(text(popup(), R.id.txt_openRedPacket_msg)), 10000);
		popup().findViewById(R.id.txt_openRedPacket_luck).performClick();
		info = next(a, RedPacketInfoActivity.class);
		list = (ListView) info.findViewById(R.id.lst_redPacket_info);
		assertEquals("1个红包共1.00元，已抢光", text(list.getAdapter().getView(0, null, list), R.id.txt_redPacketInfo_content));
	}

	@Test
	public void readsNoticesAndBanRulesAndIsKicked() throws Exception {
		chatter("13800000001");
		// One text notice and one image notice with a link, so the notice pager starts with two
		// pages.
		server.sysTxt("欢迎来到聊天室");
		server.sysImg(NetConf.SERVER + "art/notice.png", NetConf.SERVER + "shop/jd/");
		ChatRoomActivity a = enter().get();
		ViewPager pages = (ViewPager) a.findViewById(R.id.view_chatRoom_notice);
		idleUntil(() -> pages.getAdapter().getCount() == 2, 10000);
		// While pager notices exist, the separate text notice view stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.txt_chatRoom_notice).getVisibility());
		click(a, R.id.layout_title_right1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_chatRoom_notice).getVisibility());
		// A system packet adds a third page.
		server.sysMoney(3, 3, "系统红包");
		idleUntil(() -> pages.getAdapter().getCount() == 3, 10000);
		// Only the visible image notice is clicked; it opens the link screen, which loads the
		// notice's link URL.
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i).findViewById(R.id.layout_chatSys_imgMsg).getVisibility() == View.VISIBLE)
				pages.getChildAt(i).findViewById(R.id.layout_chatSys_imgMsg).performClick();
		SysChatMSGLinkActivity link = next(a, SysChatMSGLinkActivity.class);
		assertEquals(NetConf.SERVER + "shop/jd/", shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());

		click(a, R.id.layout_title_right);
		idle();
		// The ban rules entry is found by its text in the menu opened from the title's right
		// button.
		assertTrue(clickText(a.getWindow().getDecorView(), "封号规则"));
		assertTrue(popup().findViewById(R.id.btn_conversation_close).performClick());

		// Kicking shows the removal message and closes the client socket.
		server.kick(prefs().getString("user_uid", ""));
		idleUntil(() -> a.findViewById(R.id.layout_sysLoginout_msg).getVisibility() == View.VISIBLE, 10000);
		assertEquals("您已被移出聊天室", text(a, R.id.txt_sysLoginout_msg));
		assertTrue(ClientSocket.getmSocket().isClosed());
	}

	@Test
	public void refusesBlankMessagesGaggedSendersBadRedPacketsAndUnpaidAlipay() throws Exception {
		String me = chatter("13800000001");
		ChatRoomActivity a = enter().get();
		Peer other = new Peer("13800000002");
		// Blank text is not sent: the server's history later holds one message only.
		say(a, "   ");
		server.gag(me, true);
		// The gag notice appears in the same banner used for the kick, and is hidden again on
		// ungag.
		idleUntil(() -> a.findViewById(R.id.layout_sysLoginout_msg).getVisibility() == View.VISIBLE, 10000);
		assertEquals("您已被禁言", text(a, R.id.txt_sysLoginout_msg));
		// Sent while gagged, this never reaches the history, which still counts just "解禁了".
		say(a, "禁言中");
		server.gag(me, false);
		idleUntil(() -> a.findViewById(R.id.layout_sysLoginout_msg).getVisibility() == View.GONE, 10000);
		say(a, "解禁了");
		assertEquals(me, other.await("txt", "解禁了").getUserid());
		assertEquals(1, call(Base.class, h -> manager.offlineMsg("0", h)).getOfflineMsg().size());

		RedPacketActivity packet = Robolectric.buildActivity(RedPacketActivity.class, new Intent()).setup().get();
		EditText count = (EditText) packet.findViewById(R.id.edt_redPacket_count);
		EditText amount = (EditText) packet.findViewById(R.id.edt_redPacket_money);
		amount.setText("10");
		// Each row is count, amount, then the expected error. The over-limit total case (2 and
		// 5001) shows its error in the second error view, and no case starts the pay screen.
		String[][] cases = { { "0", "10", "至少需要设置一个红包" }, { "101", "10", "一次最多可发100个红包" },
				{ "2", "5001", "单次支付总额不可超过5000元" } };
		for (String[] c : cases) {
			count.setText(c[0]);
			amount.setText(c[1]);
			View error = packet.findViewById(c[0].equals("2") ? R.id.txt_redPacket_error1 : R.id.txt_redPacket_error);
			assertEquals(c[2], ((TextView) error).getText().toString());
			click(packet, R.id.btn_redPacket_ensure);
			assertNull(shadowOf(packet).getNextStartedActivity());
		}
		// 0.05 over 10 packets is 0.005 each, below the 0.01 minimum.
		amount.setText("0.05");
		count.setText("10");
		assertEquals("单个红包金额不可低于0.01元", text(packet, R.id.txt_redPacket_error1));
		click(packet, R.id.btn_redPacket_ensure);
		assertNull(shadowOf(packet).getNextStartedActivity());
		count.setText("0");
		amount.setText("10");
		click(packet, R.id.txt_redPacket_note1); // fixed mode with no count keeps the total per packet
		assertEquals("10.00", amount.getText().toString());
		// In fixed mode the amount is per packet, so 100 × 100 = 10000, over the 5000 total.
		count.setText("100");
		amount.setText("100");
		assertEquals("单次支付总额不可超过5000元", text(packet, R.id.txt_redPacket_error1));
		click(packet, R.id.btn_redPacket_ensure);
		assertNull(shadowOf(packet).getNextStartedActivity());
		// Switches back to the split mode before the valid two-packet order.
		click(packet, R.id.txt_redPacket_note1);

		count.setText("2");
		amount.setText("2");
		click(packet, R.id.btn_redPacket_ensure);
		RedPacketPayActivity pay = next(packet, RedPacketPayActivity.class);
		click(pay, R.id.layout_pay_zhifubao);
		// Clears older toasts so the wait below sees only the toast from this payment.
		ShadowToast.reset();
		click(pay, R.id.layout_pay);
		assertEquals("支付失败", toast());
		// A failed Alipay payment sends nothing: the history still holds one message.
		assertEquals(1, call(Base.class, h -> manager.offlineMsg("0", h)).getOfflineMsg().size());

		// The gateway refuses an order of 0.00, so no WeChat payment starts.
		RedPacketPayActivity refused = Robolectric.buildActivity(RedPacketPayActivity.class, new Intent().putExtra("perPrice", "0.00")
				.putExtra("type", "1").putExtra("count", "1").putExtra("msg", "恭喜发财，大吉大利！")).setup().get();
		click(refused, R.id.layout_pay_weixin);
		ShadowToast.reset();
		click(refused, R.id.layout_pay);
		assertEquals("支付失败", toast());
		assertNull(shadowOf(refused).getNextStartedActivity());
	}
}
