/*
 * Drives the social screens (search, a user's related list, rankings, a profile, fans and
 * following) under Robolectric against the test server that ServerTestBase provides. Each screen
 * is checked both by what it draws and by what the server reports afterwards. Each test seeds
 * users, follows and projects directly through manager calls, opens an activity, waits in
 * idleUntil for its asynchronous list to fill, then taps rows or buttons and reads the result back
 * through state. Rows are read from the adapter wrapped inside the list's header and footer
 * adapter, and button states are told apart by the drawable resource each background was created
 * from.
 */
package com.raldetra.shicai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.FansBase;

/** Search, follows, fans, following and rankings through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends ServerTestBase {

	private void follow(String from, String to) {
		// Asserting isSuccess "1" makes a seeding step that the server refused fail the test here,
		// rather than later at an assertion about the screen.
		assertEquals("1", call(Base.class, h -> manager.payattention(from, to, h)).getIsSuccess());
	}

	/** The attention state the server holds, seen from viewer. */
	private String state(String viewer, String of) {
		// userScore takes (of, viewer), the reverse of this helper's order. In these tests it
		// gives "0" when viewer does not follow, "1" when viewer follows of, "2" when only of
		// follows viewer, and "3" when both follow each other.
		return call(Base.class, h -> manager.userScore(of, viewer, h)).getAttentionState();
	}

	private static <T extends Activity> T start(Class<T> type) {
		// A plain explicit intent with no extras, for screens that need nothing passed in.
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The list's rows without XListView's header and footer. */
	private static ListAdapter rows(ListView list) {
		// The cast holds only for lists given header or footer views, as XListView is, because
		// ListView wraps its adapter in HeaderViewListAdapter only then. Unwrapping makes index 0
		// the first data row.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row on every call, so two calls
		// give two separate View objects. Tests that need a recycled row pass the old view
		// instead.
		return rows(list).getView(i, null, list);
	}

	private static int image(View v) {
		// Only meaningful for backgrounds set from a resource id; this is how the follow button's
		// states are compared.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static PopupWindow popup() {
		// The latest popup the app created, whether or not it is still showing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void searchListsUsersAndProjectsAndTheRelatedUsersFollow() {
		String me = login("13800000001");
		String b = newUser("13800000002");
		project(b, "2");
		// Built through a controller rather than start so that the same activity can later be
		// paused and resumed, which must reload the first page.
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup();
		SearchActivity search = c.get();
		((EditText) search.findViewById(R.id.edt_search)).setText("用户000");
		search.findViewById(R.id.layout_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.xlst_search_info);
		// Both users match the keyword. The list holds the user row at 0 and b's project card at
		// 1, and with only two users the img_moreResult_imgC slot stays invisible.
		idleUntil(() -> rows(list).getCount() == 2, 10000);
		View two = row(list, 0);
		assertEquals(View.INVISIBLE, two.findViewById(R.id.img_moreResult_imgC).getVisibility());
		// a third user found again: the list reuses the two users' row
		newUser("13800000003");
		search.findViewById(R.id.layout_search).performClick();
		// Each poll rebinds row 0 into the old view, so the condition becomes true only once the
		// new result has arrived and the recycled view shows the third user.
		idleUntil(() -> text(rows(list).getView(0, two, list), R.id.txt_moreResult_nameC).equals("用户0003"), 10000);
		View users = rows(list).getView(0, two, list);
		assertEquals(View.GONE, users.findViewById(R.id.layout_oneResult).getVisibility());
		assertEquals("用户0003", text(users, R.id.txt_moreResult_nameC));
		assertEquals(View.VISIBLE, users.findViewById(R.id.img_moreResult_imgC).getVisibility());
		assertEquals("用户0002", text(row(list, 1), R.id.txt_user_name));

		users.findViewById(R.id.layout_moreResult).performClick();
		// Clicking the more-results layout starts AboutUserInfoActivity, so its intent is taken
		// from the activities that search started.
		AboutUserInfoActivity related = start(AboutUserInfoActivity.class, shadowOf(search).getNextStartedActivity());
		ListView people = (ListView) related.findViewById(R.id.xlst_fans);
		idleUntil(() -> rows(people).getCount() == 3, 10000);
		assertEquals(View.GONE, row(people, 0).findViewById(R.id.btn_fansState).getVisibility());
		View state = row(people, 1).findViewById(R.id.btn_fansState);
		assertEquals("关注成功", toastAfter(state::performClick));
		assertEquals(R.drawable.btn_okfirend_01_selected, image(state));
		assertEquals("1", state(me, b));

		// projects and no user: the cards show under an empty user row; coming back reloads the first page
		for (int i = 0; i < 11; i++)
			project(b, "2");
		((EditText) search.findViewById(R.id.edt_search)).setText("吃货");
		search.findViewById(R.id.layout_search).performClick();
		// Twelve projects now match, but the first page stops at ten cards. The 1 is the user row
		// above them, which stays empty for this keyword.
		idleUntil(() -> rows(list).getCount() == 1 + 10, 10000);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_oneResult).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_moreResult).getVisibility());
		// The second page brings the remaining two cards: 1 + 12.
		search.onLoadMore();
		idleUntil(() -> rows(list).getCount() == 1 + 12, 10000);
		c.pause().resume();
		// Waiting for any count other than 13, rather than for 11, makes a wrong reload fail at
		// the assertion below with its count instead of timing out.
		idleUntil(() -> rows(list).getCount() != 1 + 12, 10000);
		assertEquals(1 + 10, rows(list).getCount());

		// a new keyword after a load-more, by the button and by the keyboard, lists its own first page
		search.onLoadMore();
		idleUntil(() -> rows(list).getCount() == 1 + 12, 10000);
		((EditText) search.findViewById(R.id.edt_search)).setText("用户0002");
		search.findViewById(R.id.layout_search).performClick();
		idleUntil(() -> rows(list).getCount() != 1 + 12, 10000);
		assertEquals(1 + 10, rows(list).getCount());
		// The exact name yields a single user in the one-result layout plus ten cards. Ten rather
		// than two shows the page counter was reset for the new keyword instead of continuing at
		// page two.
		assertEquals("用户0002", text(row(list, 0), R.id.txt_oneResult_Name));
		search.onLoadMore();
		idleUntil(() -> rows(list).getCount() == 1 + 12, 10000);
		((EditText) search.findViewById(R.id.edt_search)).setText("吃货");
		// The keyboard's search action with null view and event; the result must match the
		// button's.
		search.onEditorAction(null, EditorInfo.IME_ACTION_SEARCH, null);
		idleUntil(() -> rows(list).getCount() != 1 + 12, 10000);
		assertEquals(1 + 10, rows(list).getCount());
	}

	@Test
	public void rankingsWorldAndFriendsByInfluenceAndBonusWithHelpAndShare() {
		String a = newUser("13800000001"), b = newUser("13800000002");
		String me = login("13800000003");
		// b needs credit before joining; after b joins a's project, a tops the world ranking with
		// influence 1.
		server.credit(b, 0, 100);
		call(h -> manager.joinSrowdFunding(b, "0", project(a, "2"), "0", h));
		RankingActivity rank = start(RankingActivity.class);
		ListView list = (ListView) rank.findViewById(R.id.xlst_myRanking);
		idleUntil(() -> list.getAdapter().getCount() == 3, 10000);
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("用户0001", text(top, R.id.txt_rankItem_name));
		assertEquals("1", text(top, R.id.txt_rankItem_influence));
		// The viewer's own rank sits outside the list, so it is looked up in the whole window.
		View mine = rank.getWindow().getDecorView();
		assertEquals("NO.3", text(mine, R.id.txt_myRanking_number));
		assertEquals("分区：CN", text(mine, R.id.txt_myRanking_number2));

		follow(me, b);
		rank.findViewById(R.id.layout_title_right).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 2, 10000);
		assertEquals("NO.2", text(mine, R.id.txt_myRanking_number));
		assertEquals("1名好友", text(mine, R.id.txt_myRanking_number2));
		// The reward button switches the measure to bonus, which is still 0.00 because nobody here
		// has any.
		rank.findViewById(R.id.btn_rankingReward).performClick();
		idleUntil(() -> text(mine, R.id.txt_myRanking_note).equals("红利"), 10000);
		assertEquals("0.00", text(mine, R.id.txt_myRanking_influence));

		// The help popup must close from its own finish item.
		rank.findViewById(R.id.layout_myRanking_question).performClick();
		PopupWindow help = popup();
		help.getContentView().findViewById(R.id.txt_rankingQ_finish).performClick();
		assertFalse(help.isShowing());
		rank.findViewById(R.id.layout_myRanking_share).performClick();
		// Sharing through the popup's WeChat item ends with the cancelled-share toast here.
		assertEquals("分享已取消", toastAfter(popup().getContentView().findViewById(R.id.txt_share_weixin)::performClick));
	}

	@Test
	public void followFromAProfileThatFollowsMeMakesItMutualAndUnfollowUndoesIt() {
		String a = newUser("13800000001");
		String me = login("13800000002");
		follow(a, me);
		UserInfoActivity profile;
		synchronized (server) { // a tap before the profile has come does nothing
			profile = start(UserInfoActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("uId", a));
			profile.findViewById(R.id.img_userInfo_payAttentoin).performClick();
		}
		View button = profile.findViewById(R.id.img_userInfo_payAttentoin);
		idleUntil(() -> image(button) == R.drawable.btn_addfirend2_selected, 10000);
		button.performClick();
		idleUntil(() -> text(profile, R.id.txt_userInfo_fans).equals("1"), 10000);
		assertEquals(R.drawable.btn_eachfirend_selected, image(button));
		// After following back, the server holds the mutual state "3".
		assertEquals("3", state(me, a));
		button.performClick();
		idleUntil(() -> text(profile, R.id.txt_userInfo_fans).equals("0"), 10000);
		assertEquals(R.drawable.btn_addfirend2_selected, image(button));
		// Unfollowing leaves a one-way follow, "2", since a still follows me.
		assertEquals("2", state(me, a));
	}

	@Test
	public void myFansWithTheirStatesAndFollowingBack() {
		String me = login("13800000001");
		String b = newUser("13800000002"), c = newUser("13800000003");
		follow(b, me);
		follow(c, me);
		follow(me, c);
		FansActivity fans = start(FansActivity.class);
		ListView list = (ListView) fans.findViewById(R.id.xlst_fans);
		idleUntil(() -> rows(list).getCount() == 2, 10000);
		assertEquals("用户0003", text(row(list, 0), R.id.txt_fansName));
		// c's row shows the mutual button.
		assertEquals(R.drawable.btn_eachfirend_01_selected, image(row(list, 0).findViewById(R.id.btn_fansState)));
		View back = row(list, 1).findViewById(R.id.btn_fansState);
		assertEquals(R.drawable.btn_addfirend_02_selected, image(back));
		// Following back from the fans list gives the success toast, turns b's button mutual and
		// sets the server state to "3".
		assertEquals("关注成功", toastAfter(back::performClick));
		assertEquals(R.drawable.btn_eachfirend_01_selected, image(back));
		assertEquals("3", state(me, b));
	}

	@Test
	public void whomIFollowAndUnfollowingThroughThePopup() {
		String me = login("13800000001");
		String b = newUser("13800000002");
		follow(me, b);
		PayAttentionToActivity following = start(PayAttentionToActivity.class);
		ListView list = (ListView) following.findViewById(R.id.xlst_payAttentionTo);
		idleUntil(() -> rows(list).getCount() == 1, 10000);
		assertEquals("全部关注", text(following, R.id.txt_title));
		View state = row(list, 0).findViewById(R.id.btn_fansState);
		assertEquals(R.drawable.btn_okfirend_01_selected, image(state));
		// The button opens a sheet rather than unfollowing at once. The sheet's confirming item
		// has the id item_popupwindows_camera.
		state.performClick();
		View sheet = popup().getContentView();
		// After confirming, the button returns to the add state and the server state is "0".
		assertEquals("已取消关注", toastAfter(sheet.findViewById(R.id.item_popupwindows_camera)::performClick));
		assertEquals(R.drawable.btn_addfirend_01_selected, image(state));
		assertEquals("0", state(me, b));
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndItsSingleHitFollowsBackAndUnfollows() {
		String me = login("13800000001");
		String b = newUser("13800000002");
		follow(b, me);
		SearchActivity search = start(SearchActivity.class);
		// An empty keyword shows a toast and lists nothing.
		assertEquals("请输入搜索关键词", toastAfter(search.findViewById(R.id.layout_search)::performClick));
		((EditText) search.findViewById(R.id.edt_search)).setText("0002");
		search.findViewById(R.id.layout_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.xlst_search_info);
		idleUntil(() -> rows(list).getCount() == 1, 10000);
		View hit = row(list, 0);
		assertEquals("用户0002", text(hit, R.id.txt_oneResult_Name));
		View state = hit.findViewById(R.id.btn_oneResult_state);
		assertEquals(R.drawable.btn_addfirend_02_selected, image(state));
		state.performClick();
		idleUntil(() -> image(state) == R.drawable.btn_eachfirend_01_selected, 10000);
		assertEquals("3", state(me, b));
		// A freshly drawn row shows the same state as the tapped button, so the change reached the
		// adapter's data as well as the button's background.
		assertEquals(R.drawable.btn_eachfirend_01_selected, image(row(list, 0).findViewById(R.id.btn_oneResult_state)));
		state.performClick();
		idleUntil(() -> image(state) == R.drawable.btn_addfirend_02_selected, 10000);
		assertEquals("2", state(me, b));
	}

	@Test
	public void rowsOutOfDateGetTheServersRefusalForFollowingTwiceOrUnfollowingNobody() {
		String me = login("13800000001");
		String b = newUser("13800000002"), c = newUser("13800000003");
		follow(me, b);
		follow(c, me);
		PayAttentionToActivity following = start(PayAttentionToActivity.class);
		ListView list = (ListView) following.findViewById(R.id.xlst_payAttentionTo);
		idleUntil(() -> rows(list).getCount() == 1, 10000);
		// The follow is cancelled on the server behind the list's back, so the row still shows me
		// following b.
		call(h -> manager.cancelAttention(me, b, h));
		View unfollow = row(list, 0).findViewById(R.id.btn_fansState);
		unfollow.performClick();
		assertEquals("尚未关注", toastAfter(popup().getContentView().findViewById(R.id.item_popupwindows_camera)::performClick));
		// The server's refusal toast leaves the row's followed state as it was.
		assertEquals(R.drawable.btn_okfirend_01_selected, image(unfollow));

		FansActivity fans = start(FansActivity.class);
		ListView fanList = (ListView) fans.findViewById(R.id.xlst_fans);
		idleUntil(() -> rows(fanList).getCount() == 1, 10000);
		// Followed directly, while the fans row still offers to follow c back.
		follow(me, c);
		View again = row(fanList, 0).findViewById(R.id.btn_fansState);
		assertEquals("已经关注过了", toastAfter(again::performClick));
		assertEquals(R.drawable.btn_addfirend_02_selected, image(again));
		// c still has exactly one fan, so the second follow request was refused rather than
		// recorded twice.
		assertEquals(1, call(FansBase.class, h -> manager.fansUsers(c, "0", h)).getUsers().size());
	}
}
