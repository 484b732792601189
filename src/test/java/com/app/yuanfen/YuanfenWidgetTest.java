/*
 * Runs the 缘分 card deck of MainActivity under Robolectric against a stub server. setUp only starts
 * the server. Each test builds the activity through start, so it can first change the session or
 * stop the server, and then waits for a given name on the front card. The front card is read with
 * getFirstView. Touches sent straight to the CardView act as drags and taps, and the love and pass
 * buttons are clicked by id. Greets are checked through the search API's isGreeted and the toasts
 * shown.
 */
package com.app.yuanfen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.MainActivity;
import com.app.TestServer;
import com.app.controller.AppServices;
import com.app.controller.ResponseCallback;
import com.app.details.DetailsActivity;
import com.app.model.AppSession;
import com.app.model.form.ParamForm;
import com.app.model.protocol.GreetP;
import com.app.res.R;
import com.chiemy.cardview.view.CardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YuanfenWidgetTest {
	private StubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private YuanfenWidget widget;
	private CardView cards;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		// serverDownReachesHostAndHidesProgress stops the server itself and sets this field to
		// null, so it is not stopped twice.
		if (server != null) {
			server.stop();
		}
	}

	private void start(String first) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		widget = (YuanfenWidget) main.getWidget(MainActivity.TAB_YUANFEN);
		cards = (CardView) main.findViewById(R.id.cardView1);
		// Passing null skips the wait, for tests where no deck is expected.
		if (first != null) {
			waitFront(first);
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void waitFront(final String name) throws Exception {
		// The text is matched by its start because the name field also holds an age or trailing
		// spaces, as in "刘佳  ".
		TestServer.waitFor(() -> cards.getFirstView() != null && text(cards.getFirstView(), R.id.txt_name_age).startsWith(name));
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private void touch(int action, float x) {
		// Both timestamps are 0 and y is fixed at 50; only x varies.
		cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
	}

	/** drags the front card by dx and returns whether the love hint showed on it meanwhile */
	private boolean drag(float dx) {
		// The front view is captured first because the card may be replaced once the finger lifts.
		// The love hint is read between the move and the lift, while the card is still dragged.
		View front = cards.getFirstView();
		touch(MotionEvent.ACTION_DOWN, 400);
		touch(MotionEvent.ACTION_MOVE, 400 + dx);
		boolean love = front.findViewById(R.id.imageView_love).getVisibility() == View.VISIBLE;
		touch(MotionEvent.ACTION_UP, 400 + dx);
		return love;
	}

	private String openedUid() {
		// Consumes the next started activity and returns the uid from its ParamForm.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		return ((ParamForm) intent.getSerializableExtra(DetailsActivity.EXTRA_FORM)).getUid();
	}

	@Test
	public void deckLoadsOnResume() throws Exception {
		// Set before the activity is built, so the first load uses this province and the title
		// shows it.
		AppSession.getInstance().getUser().setRe_province("上海");
		start("赵婷");
		View front = cards.getFirstView();
		assertEquals("22岁    160cm    2000元以下", text(front, R.id.txt_age));
		assertEquals("0张", text(front, R.id.txt_album_count));
		assertEquals("12km", text(front, R.id.txt_location));
		View avatar = front.findViewById(R.id.imgView_avatar);
		// The avatar URL is kept as a view tag under the avatar_default key.
		assertTrue(((String) avatar.getTag(R.drawable.avatar_default)).endsWith("/img/u5.png"));
		// The card below the front one is the next-to-last child.
		View second = cards.getChildAt(cards.getChildCount() - 2);
		assertEquals("刘佳  ", text(second, R.id.txt_name_age));
		assertEquals("3张", text(second, R.id.txt_album_count));
		assertEquals(View.GONE, second.findViewById(R.id.txt_location).getVisibility());
		assertEquals("上海", main.getTitle().toString());
		assertEquals(View.GONE, main.findViewById(R.id.pgb_wait).getVisibility());
	}

	@Test
	public void likeGreetsAndFailedGreetBringsCardBack() throws Exception {
		start("林小雨");
		// The love button greets 10002 and moves on to the next card; a full-width drag to the
		// right shows the love hint and greets 10003.
		click(R.id.imageView_main_love_btn);
		waitFront("王静");
		TestServer.waitFor(() -> "招呼已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppServices.getSearchApi().isGreeted("10002"));
		assertTrue(main.findViewById(R.id.imageView_main_love_btn).isClickable());
		assertTrue(drag(cards.getWidth()));
		waitFront("陈晓");
		TestServer.waitFor(() -> AppServices.getSearchApi().isGreeted("10003"));
		// 陈晓 was greeted before: the server refuses and the card comes back
		AppServices.getSearchApi().greet("10004", "pop", new ResponseCallback<GreetP>() {
			@Override
			public void onResponse(GreetP obj) {
			}
		});
		TestServer.waitFor(() -> AppServices.getSearchApi().isGreeted("10004"));
		click(R.id.imageView_main_love_btn);
		// The card leaves at the click, before the refusal arrives; after the refusal toast 陈晓 is
		// back in front.
		assertEquals("赵婷  ", text(cards.getFirstView(), R.id.txt_name_age));
		TestServer.waitFor(() -> "您已经和TA打过招呼了".equals(ShadowToast.getTextOfLatestToast()));
		waitFront("陈晓");
		assertFalse(cards.a);
	}

	@Test
	public void passSwipesWithoutGreet() throws Exception {
		start("林小雨");
		// Pass and a left drag greet no one; the later love click greets 10004 and makes the only
		// toast.
		click(R.id.imageView_main_pass_btn);
		waitFront("王静");
		assertFalse(drag(-cards.getWidth()));
		waitFront("陈晓");
		click(R.id.imageView_main_love_btn);
		TestServer.waitFor(() -> AppServices.getSearchApi().isGreeted("10004"));
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(AppServices.getSearchApi().isGreeted("10002"));
		assertFalse(AppServices.getSearchApi().isGreeted("10003"));
	}

	@Test
	public void tapOpensDetailsOfCurrentUser() throws Exception {
		start("林小雨");
		click(R.id.imageView_main_pass_btn);
		waitFront("王静");
		// A down and up at the same x, with no move between them, counts as a tap and opens the
		// front user, 10003.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_UP, 100);
		assertEquals("10003", openedUid());
	}

	@Test
	public void emptyDeckResetAndProvinceReload() throws Exception {
		start("林小雨");
		// Four passes reach 刘佳, user 10006; resetCards then brings a new deck to the front.
		for (int i = 0; i < 4; i++) {
			click(R.id.imageView_main_pass_btn);
		}
		waitFront("刘佳");
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_UP, 100);
		assertEquals("10006", openedUid());
		widget.resetCards();
		waitFront("郑浩");
		// setProvince stores the province in the session and reloads; 广东 yields a deck of two
		// cards.
		widget.setProvince("广东");
		assertEquals("广东", AppSession.getInstance().getUser().getRe_province());
		waitFront("周敏");
		assertEquals(2, cards.getChildCount());
		// no user in 天津: the deck stays empty
		widget.setProvince("天津");
		// For 天津 the test waits for the progress bar to hide, then finds no front card.
		TestServer.waitFor(() -> main.findViewById(R.id.pgb_wait).getVisibility() == View.GONE);
		assertNull(cards.getFirstView());
	}

	@Test
	public void loveWithoutAvatarAsksForUpload() throws Exception {
		start("林小雨");
		// With this flag set, love asks for an avatar upload instead of greeting. Cancel keeps the
		// card, and OK starts an intent that, once delivered, shows the user tab.
		widget.setOpenMatchGirl(true);
		click(R.id.imageView_main_love_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_pay_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("林小雨  ", text(cards.getFirstView(), R.id.txt_name_age));
		click(R.id.imageView_main_love_btn);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_pay_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller.newIntent(intent);
		assertEquals(View.VISIBLE, main.getWidget(MainActivity.TAB_USER).getVisibility());
		assertEquals(View.GONE, widget.getVisibility());
	}

	@Test
	public void serverDownReachesHostAndHidesProgress() throws Exception {
		server.stop();
		// Set to null so tearDown skips it; start(null) does not wait for a card.
		server = null;
		start(null);
		final String error = main.getString(R.string.network_error);
		TestServer.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, main.findViewById(R.id.pgb_wait).getVisibility());
		// without a network the same load reports netUnable
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The toast text is the same as before, so the count is what shows that a new one
		// appeared.
		final int toasts = ShadowToast.shownToastCount();
		// Pausing and resuming reloads the deck; the progress bar shows, then hides after one more
		// toast.
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.pgb_wait).getVisibility());
		TestServer.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals(View.GONE, main.findViewById(R.id.pgb_wait).getVisibility());
	}

	@Test
	public void onlyThreeGreetsGoToNextUser() throws Exception {
		start("林小雨");
		String[] uids = { "10002", "10003", "10004", "10005" };
		// All four love clicks reach the server, yet only three toasts are shown.
		for (int i = 0; i < 4; i++) {
			click(R.id.imageView_main_love_btn);
			final String uid = uids[i];
			TestServer.waitFor(() -> AppServices.getSearchApi().isGreeted(uid));
		}
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void favouriteListChangeReloadsOnResume() throws Exception {
		start("林小雨");
		click(R.id.imageView_main_pass_btn);
		waitFront("王静");
		// With the favourite-list flag set, resuming reloads the deck back to its first card and
		// clears the flag.
		AppSession.getInstance().setIfFavoriteListFresh(true);
		controller.pause().resume();
		waitFront("林小雨");
		assertFalse(AppSession.getInstance().getIfFavoriteListFresh());
	}
}
