/*
 * Drives SearchApi directly against the stub server. Every callback appends its reply to replies,
 * and next() idles the main looper until one more reply is present. Each test therefore issues a
 * call and then takes its reply, in order.
 */
package com.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.TestServer;
import com.app.model.bean.SearchB;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UsersP;
import com.app.model.protocol.bean.UserSimpleB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchApiTest {
	private StubServer server;
	private SearchApi api;
	/**
	 * JUnit builds a new test instance for each method, so this list starts empty in every test.
	 */
	private List<Object> replies = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		api = AppServices.getSearchApi();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private <T> ResponseCallback<T> collect() {
		return new ResponseCallback<T>() {
			@Override
			public void onResponse(T obj) {
				// A null reply is added too, which serverDownAnswersNull relies on.
				replies.add(obj);
			}
		};
	}

	private Object next() throws Exception {
		// n is the position the awaited reply will take: with two replies already in, n is 3 and
		// the third is returned.
		final int n = replies.size() + 1;
		TestServer.waitFor(() -> replies.size() >= n);
		return replies.get(n - 1);
	}

	@Test
	public void filteredPageComesBackFromTheServer() throws Exception {
		SearchB search = new SearchB();
		// A province code combined with ages 25 to 35; the stub should return two users on one
		// page, all in the matching province.
		search.setProvince("1");
		search.setMinAge(25);
		search.setMaxAge(35);
		api.searchUsers(null, search, this.<UsersP>collect());
		UsersP page = (UsersP) next();
		List<String> uids = new ArrayList<String>();
		for (UserSimpleB u : page.getList()) {
			uids.add(u.getUid());
			assertEquals("北京", u.getProvince());
		}
		assertEquals("[10003, 10004]", uids.toString());
		assertEquals(1, page.getTotal_pages());
	}

	@Test
	public void pagingFollowsThePreviousPageAndWrapsAfterTheLast() throws Exception {
		api.searchUsers(null, new SearchB(), this.<UsersP>collect());
		UsersP first = (UsersP) next();
		// Passing the previous page asks for the page after it.
		api.searchUsers(first, new SearchB(), this.<UsersP>collect());
		UsersP second = (UsersP) next();
		assertEquals(2, second.getCurrent_page());
		api.searchUsers(second, new SearchB(), this.<UsersP>collect());
		UsersP last = (UsersP) next();
		assertEquals(last.getTotal_pages(), last.getCurrent_page());
		api.searchUsers(last, new SearchB(), this.<UsersP>collect());
		// Asking after the last page wraps around to page 1.
		assertEquals(1, ((UsersP) next()).getCurrent_page());
	}

	@Test
	public void nullSearchUsesThePreferredProvince() throws Exception {
		api.getCurrentUser().setRe_province("广东");
		// With null criteria the search uses the current user's re_province set above. The test
		// checks the list size and the second entry's province.
		api.searchUsers(null, null, this.<UsersP>collect());
		UsersP page = (UsersP) next();
		assertEquals(2, page.getList().size());
		assertEquals("广东", page.getList().get(1).getProvince());
	}

	@Test
	public void greetIsRememberedOnlyWhenItSucceeds() throws Exception {
		api.greet("99999", "search", this.<GreetP>collect());
		// The reply for an unknown uid is taken but not inspected; only isGreeted matters here.
		next();
		assertFalse(api.isGreeted("99999"));
		api.greet("10003", "search", this.<GreetP>collect());
		assertEquals(0, ((GreetP) next()).getError());
		// isGreeted turns true only after a reply with error 0.
		assertTrue(api.isGreeted("10003"));
	}

	@Test
	public void serverDownAnswersNull() throws Exception {
		// With the server stopped before the call, the callback still runs and receives null.
		server.stop();
		api.searchUsers(null, null, this.<UsersP>collect());
		assertNull(next());
	}
}
