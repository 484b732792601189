/*
 * Runs the 搜缘 tab of MainActivity under Robolectric against a stub server that is started before
 * each test and stopped after it. The list is read back as one space-separated string of uids and
 * "AD" markers, so one string comparison checks both the row order and where the ads landed. setUp
 * opens the tab and waits for the first page. The helpers then simulate spinner choices, finger
 * drags on the pull-to-refresh list and taps, and the tests check the result through rows, toasts,
 * started intents, dialogs and download requests. waitRows is the usual sync point: it polls until
 * the rows match and then lets the main looper settle before row views are read.
 */
package com.app.souyuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.MainActivity;
import com.app.TestServer;
import com.app.details.DetailsActivity;
import com.app.model.form.ParamForm;
import com.app.model.protocol.UsersP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.res.R;
import com.app.web.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** 搜缘: rows are "uid" or "AD"; the tall screen keeps every row on it, so the list can be pulled both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SouyuanWidgetTest {
	/**
	 * The first page in rows() form; tests where a load fails or is refused compare against it to
	 * show the list was left as it was.
	 */
	private static final String PAGE1 = "10002 AD 10003 10004 10005 AD";
	private StubServer server;
	private MainActivity main;
	/**
	 * The pull-to-refresh wrapper receives the simulated touches; lv is the ListView inside it,
	 * whose adapter carries the header.
	 */
	private PullToRefreshListView prl;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		// The server is started before the activity is built, so the tab's first load, triggered
		// by the click below, reaches it.
		server = TestServer.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_tab_souyuan).performClick();
		prl = (PullToRefreshListView) main.findViewById(R.id.prl_souyuan);
		lv = prl.getRefreshableView();
		waitRows(PAGE1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ListAdapter adapter() {
		// lv's adapter is a HeaderViewListAdapter because the list has a header; the wrapped
		// adapter counts only data rows, so its positions match rows() and the row indexes the
		// tests use.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Each item renders as "AD" when its infoType is ADV and as its uid otherwise; for example
	 * users 10002 and 10003 with an ad between them give "10002 AD 10003", and an empty list gives
	 * "".
	 */
	private String rows() {
		String s = "";
		for (int i = 0; i < adapter().getCount(); i++) {
			UserSimpleB b = (UserSimpleB) adapter().getItem(i);
			s += (i == 0 ? "" : " ") + (b.infoType == UserSimpleB.SearchInfoType.ADV ? "AD" : b.getUid());
		}
		return s;
	}

	private void waitRows(final String expected) throws Exception {
		try {
			// waitFor polls until the condition holds and throws AssertionError on timeout; that
			// error is replaced by assertEquals, so a failure reports the expected and actual row
			// strings.
			TestServer.waitFor(() -> expected.equals(rows()));
		} catch (AssertionError e) {
			assertEquals(expected, rows());
		}
		// Idling 100 ms runs posted layout and refresh-complete callbacks, so callers can read row
		// views and isRefreshing right after.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** the view of row i (child 0 is the list's header) */
	private View row(int i) {
		// getChildAt counts only views on screen, so this offset holds only while no row has
		// scrolled off.
		return lv.getChildAt(i + 1);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void select(int spinner, int position) {
		((Spinner) main.findViewById(spinner)).setSelection(position);
		// setSelection delivers the selection through the main looper; idling lets the listener
		// run and send the filtered request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** a finger dragging the list by dy: negative pulls up, positive pulls down */
	private void pull(float dy) {
		// All events share one timestamp, used as both the down time and the event time.
		long t = SystemClock.uptimeMillis();
		prl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		// The finger moves to 10%, 15% and then 100% of dy. For dy = -400 it goes to y 460, 440
		// and 100, and it is lifted at 100.
		for (float f : new float[] { 0.1f, 0.15f, 1f }) {
			prl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500 + dy * f, 0));
		}
		prl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
	}

	private int nameColor(View row) {
		Spanned name = (Spanned) ((TextView) row.findViewById(R.id.txt_username)).getText();
		// Reads the first ForegroundColorSpan on the name; a name with no span throws an index
		// error and fails the test there.
		return name.getSpans(0, name.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	private Intent nextStarted() {
		// Each call removes the next started activity from the queue, so two taps need two calls.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** ads at 1, 4 and 5 on a page of 4 users: 4 is appended and 5 left out */
	@Test
	public void page1ShowsUsersWithAdsMerged() {
		// Row 0 is the VIP user, with a red name, the VIP icon and all the detail fields filled
		// in. Row 2 is a plain user with a black name and no icon.
		View vip = row(0);
		assertEquals("林小雨", text(vip, R.id.txt_username));
		assertEquals(Color.RED, nameColor(vip));
		assertEquals("24岁 163cm 5000-8000元", text(vip, R.id.txt_souyuan_info));
		assertEquals("7张", text(vip, R.id.txtview_souyuan_photo_num));
		assertEquals("温柔", text(vip, R.id.txt_personalities));
		assertEquals("读书", text(vip, R.id.txt_hobby));
		assertEquals("1.2km", text(vip, R.id.txt_location));
		assertEquals(View.VISIBLE, vip.findViewById(R.id.img_souyuan_vip).getVisibility());
		assertEquals("打招呼", text(vip, R.id.btn_souyuan_greet));
		assertEquals(Color.BLACK, nameColor(row(2)));
		assertEquals(View.GONE, row(2).findViewById(R.id.img_souyuan_vip).getVisibility());
		// INVISIBLE rather than GONE: the photo count of the row 4 user is hidden but still keeps
		// its space.
		assertEquals(View.INVISIBLE, row(4).findViewById(R.id.txtview_souyuan_photo_num).getVisibility());
		assertNotNull(row(1).findViewById(R.id.img_ad));
		assertNotNull(row(5).findViewById(R.id.img_ad));
	}

	/** also the ad merge: position 1 < users is inserted, 4 == users appended, larger left out */
	@Test
	public void spinnersReloadWithTheServersFilter() throws Exception {
		// The filters build on each other, so each wait reflects every choice made so far, as
		// filtered by the stub server. With one user left, ad position 1 equals the user count, so
		// the ad is appended: "10004 AD".
		select(R.id.spn_souyuan_province, 1);
		waitRows("10002 AD 10003 10004");
		select(R.id.spn_souyuan_height, 2);
		waitRows("10002 AD 10004");
		select(R.id.spn_souyuan_income, 3);
		waitRows("10004 AD");
		select(R.id.spn_souyuan_age, 2);
		// An empty result leaves no rows and shows the no-data toast.
		waitRows("");
		assertEquals(main.getString(R.string.souyuan_no_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingUpAppendsPagesUntilTheLastAndPullingDownReloads() throws Exception {
		// Pulling up appends the next page. The third page holds only 10010, so its ad at position
		// 1 is appended after it and the later ads are left out.
		pull(-400);
		waitRows(PAGE1 + " 10006 AD 10007 10008 10009 AD");
		pull(-400);
		waitRows(PAGE1 + " 10006 AD 10007 10008 10009 AD 10010 AD");
		// The users object is kept so the extra pull can be shown not to replace it.
		SouyuanPresenter presenter = (SouyuanPresenter) main.getWidget(MainActivity.TAB_SOUYUAN).getPresenter();
		UsersP last = presenter.getUsers();
		// Pulling past the last page ends the refresh at once with the no-data toast.
		pull(-400);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prl.isRefreshing());
		assertEquals(main.getString(R.string.souyuan_no_data), ShadowToast.getTextOfLatestToast());
		// A real sleep gives any request still running in the background time to finish before the
		// identity check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(last, presenter.getUsers());
		// Pulling down reloads from page 1 and replaces every appended row.
		pull(400);
		waitRows(PAGE1);
	}

	@Test
	public void greetShowsGreetedAtOnceAndASecondGreetShowsTheServersReason() throws Exception {
		// The label switches to greeted at the click, before the server answers; the toast then
		// carries the server's reply, and a second greet shows the server's refusal text.
		View greet = row(0).findViewById(R.id.linear_souyuan_greet);
		greet.performClick();
		assertEquals("已打招呼", text(row(0), R.id.btn_souyuan_greet));
		TestServer.waitFor(() -> "招呼已发送".equals(ShadowToast.getTextOfLatestToast()));
		greet.performClick();
		TestServer.waitFor(() -> "您已经和TA打过招呼了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tappingARowOpensThatUsersDetails() {
		// Row 2 of PAGE1 is user 10003; the details intent carries that uid in a ParamForm extra.
		row(2).performClick();
		Intent intent = nextStarted();
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("10003", ((ParamForm) intent.getSerializableExtra(DetailsActivity.EXTRA_FORM)).getUid());
	}

	@Test
	public void tappingTheConditionAreaOpensTheRequestConditionPage() {
		main.findViewById(R.id.layout_condition).performClick();
		assertEquals(main.getString(R.string.server_url) + "/user/request_condition",
				nextStarted().getStringExtra(WebViewActivity.EXTRA_URL));
	}

	@Test
	public void onlineSearchShowsVipDialogUnlessVip() throws Exception {
		// The dialog is polled for, not expected at once; the rows stay as they were while the
		// user is not VIP.
		main.findViewById(R.id.iv_search_online).performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.dialog_vip_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(PAGE1, rows());
		// Once the server reports VIP, the same tap loads the online list instead of showing the
		// dialog.
		server.setVip(true);
		main.findViewById(R.id.iv_search_online).performClick();
		waitRows("10002 AD 10004 10005 10008 AD");
	}

	@Test
	public void tappingAnAdOpensItByItsActionType() {
		String base = main.getString(R.string.server_url);
		// The ad at row 1 opens its page with ACTION_VIEW, while the ad at row 5 opens it in
		// WebViewActivity.
		row(1).findViewById(R.id.img_ad).performClick();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(base + "/page/ad1", intent.getDataString());
		row(5).findViewById(R.id.img_ad).performClick();
		assertEquals(base + "/page/ad2", nextStarted().getStringExtra(WebViewActivity.EXTRA_URL));
		// the seed's download ad (position 5) fits on no page: the shown one is made a download ad
		((UserSimpleB) adapter().getItem(5)).setAction_type("download");
		// The type is read at tap time, so changing the item in place, with no adapter refresh,
		// makes this tap queue a DownloadManager request for the same URL.
		row(5).findViewById(R.id.img_ad).performClick();
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(base + "/page/ad2", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	@Test
	public void serverDownFailureReachesTheHostAndThePullStops() throws Exception {
		// With the server down, the pull-down refresh starts at once and ends when the request
		// fails; the error toast is shown and the old rows are kept.
		server.stop();
		pull(400);
		assertTrue(prl.isRefreshing());
		TestServer.waitFor(() -> !prl.isRefreshing());
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(PAGE1, rows());
	}

	@Test
	public void networkDownAfterALoadShowsNetworkErrorAndThePullStops() throws Exception {
		// A null active network means no connection; the server is stopped as well, so no request
		// can succeed.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		server.stop();
		pull(400);
		TestServer.waitFor(() -> !prl.isRefreshing());
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	/** "<165" is a maximum (the values swap), "170" a minimum; "<160-170>" and an age "<28-33>" stay min-max */
	@Test
	public void heightAndAgeTextsBecomeTheRangesTheServerGets() throws Exception {
		// The range texts go straight to the presenter, and each pull-down reloads with them.
		SouyuanPresenter presenter = (SouyuanPresenter) main.getWidget(MainActivity.TAB_SOUYUAN).getPresenter();
		presenter.setHeightRange("<165");
		pull(400);
		waitRows("10002 AD 10003 10005 10006 AD");
		presenter.setHeightRange("<160-170>");
		pull(400);
		waitRows("10002 AD 10004 10005 10006 AD");
		presenter.setHeightRange("170");
		presenter.setAgeRange("<28-33>");
		pull(400);
		// Height minimum 170 together with age 28 to 33 leaves only 10010, so the ad is appended
		// after it.
		waitRows("10010 AD");
	}
}
