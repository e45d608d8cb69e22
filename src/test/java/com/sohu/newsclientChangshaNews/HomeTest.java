/*
 * Checks the home screen: subscription rows from the server or from bundled data when offline, the
 * paper carousel and its wrap-around, and opening a paper by tap. It also covers unread counts
 * that follow database changes, the menu's guide entry, and the merge order of
 * Utility2_1.addDiffSubcribe. page and carouselTitle read the view the ViewSwitcher currently
 * shows, joining the background title and first headline with a bar so that one comparison covers
 * both. Several tests stop or restart the shared server to take the offline path.
 */
package com.sohu.newsclientChangshaNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sohu.newsclientChangshaNews.comm.Constants2_1;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.nui.HelpActivity;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.nui.MySubscribe;
import com.sohu.newsclientChangshaNews.nui.PaperHistory;
import com.sohu.newsclientChangshaNews.nui.Subscribe;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.NewsServer;

public class HomeTest extends AppTestBase {

	/** The carousel page on show. */
	private static View page(HomeActivity2 home) {
		return ((ViewSwitcher) home.findViewById(R.id.viewSwitcherHome)).getCurrentView();
	}

	private static String carouselTitle(HomeActivity2 home) {
		View page = page(home);
		return ((TextView) page.findViewById(R.id.txtHomeBgTitle)).getText() + "|"
				+ ((TextView) page.findViewById(R.id.txtNewsFirst)).getText();
	}

	@Test
	public void showsServersSubscriptionsAndLatestPapers() throws Exception {
		HomeActivity2 home = startHome();
		assertEquals(Arrays.asList("早报", "科技快讯", "订阅中心"), names(home));
		waitUntil(() -> carouselTitle(home).equals("2026-12-12|城市新地铁线路开通"));
		// layoutNextBg holds 4 children with the server's papers, against 6 in the offline test.
		assertEquals(4, ((LinearLayout) home.findViewById(R.id.layoutNextBg)).getChildCount());

		// a tap opens the paper on show
		home.onSingleTapUp(touch(MotionEvent.ACTION_UP, 10));
		Intent paper = shadowOf(home).getNextStartedActivity();
		// The tap opens the paper on show, with its term id and subscription id in the rurl extra.
		assertEquals(NewsServer.BASE + "/api/paper/term.go?termId=1001&subId=101", paper.getStringExtra("rurl"));
	}

	@Test
	public void carouselWrapsAround() throws Exception {
		HomeActivity2 home = startHome();
		waitUntil(() -> carouselTitle(home).startsWith("2026-12-12"));
		// A leftward fling (down at x=300, up at x=100, negative velocity) moves on one page, and
		// the second such fling returns to the first title, so this carousel has two pages and
		// wraps. A rightward fling then crosses the start back to the other page.
		home.onFling(touch(MotionEvent.ACTION_DOWN, 300), touch(MotionEvent.ACTION_UP, 100), -500, 0);
		assertEquals("2026-12-11|夜市今晚开张", carouselTitle(home));
		home.onFling(touch(MotionEvent.ACTION_DOWN, 300), touch(MotionEvent.ACTION_UP, 100), -500, 0);
		assertEquals("2026-12-12|城市新地铁线路开通", carouselTitle(home));
		home.onFling(touch(MotionEvent.ACTION_DOWN, 100), touch(MotionEvent.ACTION_UP, 300), 500, 0);
		assertEquals("2026-12-11|夜市今晚开张", carouselTitle(home));
	}

	@Test
	public void offlineShowsBuiltInPagesAndBundledSubscriptions() throws Exception {
		// the same picture, drawn elsewhere meanwhile, stays usable
		BitmapDrawable shown = (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_morning);
		server.stop();
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		waitUntil(() -> names(home).size() == 3);
		assertEquals(Arrays.asList("早报", "科技快讯", "订阅中心"), names(home));
		// Offline, the carousel has 6 children, and the tap opens a lastTermLink address built
		// from the bundled subscription's ids instead of a term link.
		assertEquals(6, ((LinearLayout) home.findViewById(R.id.layoutNextBg)).getChildCount());
		home.onSingleTapUp(touch(MotionEvent.ACTION_UP, 10));
		assertEquals("http://127.0.0.1:18090/api/paper/lastTermLink.go?subId=171&pubId=1",
				shadowOf(home).getNextStartedActivity().getStringExtra("rurl"));
		// The default background layout is hidden on the page on show.
		assertEquals(View.GONE, page(home).findViewById(R.id.layoutHomeDefaultBg).getVisibility());
		assertFalse(shown.getBitmap().isRecycled());
	}

	@Test
	public void aLateCoverIsDrawnOnThePageOnShow() throws Exception {
		server.stop();
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		waitUntil(() -> names(home).size() == 3);
		// back twice: the second page is on the switcher's first view
		home.onFling(touch(MotionEvent.ACTION_DOWN, 100), touch(MotionEvent.ACTION_UP, 300), 500, 0);
		home.onFling(touch(MotionEvent.ACTION_DOWN, 100), touch(MotionEvent.ACTION_UP, 300), 500, 0);
		// The server is restarted only after the screen was built offline, so the cover can arrive
		// only after the refresh below.
		server = new NewsServer().start();
		Thread.sleep(600);// the failed request counts as running for its 500 ms pause
		// The refresh fetches the covers. The wait passes once the page on show has a bitmap
		// background with the expected top-left pixel, and the title check confirms it is still
		// the same page.
		home.findViewById(R.id.menu_refresh).performClick();
		waitUntil(() -> {
			Drawable bg = page(home).findViewById(R.id.layoutHomeMainBg).getBackground();
			return bg instanceof BitmapDrawable && ((BitmapDrawable) bg).getBitmap().getPixel(0, 0) == 0xFF3949AB;
		});
		assertEquals("2026-12-11|夜市今晚开张", carouselTitle(home));
	}

	@Test
	public void unreadCountsFollowReceivedPapers() throws Exception {
		NewsDbAdapter db = new NewsDbAdapter(context);
		PaperHistory paper = new PaperHistory();
		paper.setSubId("101");
		paper.setTermId("900");
		paper.setLocalPath("/nowhere/900/index.html");
		// One unread paper stored for subscription 101 before start gives the first home row an
		// unread count of 1.
		db.savePaperHistory(paper, 1);
		HomeActivity2 home = startHome();
		assertEquals(1, homeList(home).get(0).getUnreadNum());

		paper.setTermId("901");
		db.savePaperHistory(paper, 2);
		// The ACTION_REC_NEW_PAPER broadcast makes the screen recount from the database. A second
		// stored paper raises the count to 2, and updatePaperHistoryReaderState for 101 drops it
		// to 0.
		context.sendBroadcast(new Intent(Constants2_1.ACTION_REC_NEW_PAPER));
		waitUntil(() -> homeList(home).get(0).getUnreadNum() == 2);
		db.updatePaperHistoryReaderState("101", null);
		context.sendBroadcast(new Intent(Constants2_1.ACTION_REC_NEW_PAPER));
		waitUntil(() -> homeList(home).get(0).getUnreadNum() == 0);
	}

	@Test
	public void userGuideFromTheMenu() throws Exception {
		HomeActivity2 home = startHome();
		// Clears earlier starts, such as the first-start help, so that the next intent read is the
		// one the menu click started.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.menu_userGuide).performClick();
		Intent guide = shadowOf(home).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), guide.getComponent().getClassName());
	}

	private static Subscribe sub(String id) {
		Subscribe s = new Subscribe();
		s.setSubId(id);
		return s;
	}

	private static ArrayList<String> ids(ArrayList<MySubscribe> list) {
		ArrayList<String> ids = new ArrayList<String>();
		for (MySubscribe s : list) {
			ids.add(s.getSubId());
		}
		return ids;
	}

	@Test
	public void defaultsMissingFromMySubscriptionsGoFirstInTheirOrder() {
		ArrayList<MySubscribe> mine = new ArrayList<MySubscribe>(Arrays.asList(sub("5"), sub("2")));
		// Defaults 1 and 3, missing from the list, go in front in the defaults' order, while 2,
		// already present, keeps its place after 5. An empty list takes every default, and a null
		// default list leaves the list as it was.
		Utility2_1.addDiffSubcribe(mine, new ArrayList<Subscribe>(Arrays.asList(sub("1"), sub("2"), sub("3"))));
		assertEquals(Arrays.asList("1", "3", "5", "2"), ids(mine));

		ArrayList<MySubscribe> empty = new ArrayList<MySubscribe>();
		Utility2_1.addDiffSubcribe(empty, new ArrayList<Subscribe>(Arrays.asList(sub("1"), sub("2"))));
		assertEquals(Arrays.asList("1", "2"), ids(empty));

		Utility2_1.addDiffSubcribe(empty, null);
		assertTrue(ids(empty).size() == 2);
	}
}
