/*
 * Checks how a paper is opened and shown: from a home row, from a stored copy, from the paper
 * history list, and offline. storePaper writes a minimal index.html under the cache location and
 * records it as a history entry for subscription 101. openStored then starts NewsActivity on that
 * file, as the history screen does. Tests read the WebView through its Robolectric shadow and call
 * its WebViewClient directly to see where each kind of link goes.
 */
package com.sohu.newsclientChangshaNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.sohu.newsclientChangshaNews.comm.SohuWebView;
import com.sohu.newsclientChangshaNews.news.NewViewActivity;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.nui.PaperHistory;
import com.sohu.newsclientChangshaNews.nui.PaperHistoryActivity;
import com.sohu.newsclientChangshaNews.nui.Subscribe;
import com.sohu.newsclientChangshaNews.pics.PicViewActivity;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.NewsServer;

public class PaperTest extends AppTestBase {
	private static final String TERM_LINK = NewsServer.BASE + "/api/paper/term.go?termId=1001&subId=101";
	private static final String LAST_TERM_LINK = NewsServer.BASE + "/api/paper/lastTermLink.go?subId=101";

	/**
	 * Clicks list index position + 1, so the helper's position 0 is list index 1. Earlier starts
	 * are cleared so that the returned intent is the one this click started.
	 */
	private Intent openFromHome(int position) throws Exception {
		HomeActivity2 home = startHome();
		ListView list = home.findViewById(R.id.listSubList);
		shadowOf(home).clearNextStartedActivities();
		list.performItemClick(null, position + 1, position + 1);
		return shadowOf(home).getNextStartedActivity();
	}

	private static WebView webView(Activity a) {
		return a.findViewById(R.id.myWebView1);
	}

	/** A received paper: its index page under the cache location, unread. */
	private String storePaper(String termId, long time) throws Exception {
		// Each term gets its own folder named by its id, and the index file's path is what the
		// tests compare with the lpath extra.
		File dir = new File(PersonalPreference.getInstance(context).getCacheLocation(), termId);
		dir.mkdirs();
		File index = new File(dir, "index.html");
		new FileWriter(index).append("<html></html>").close();
		PaperHistory paper = new PaperHistory();
		paper.setSubId("101");
		paper.setTermId(termId);
		paper.setTermName("第" + termId + "期");
		paper.setLocalPath(index.getPath());
		paper.setRemoteUrl(NewsServer.BASE + "/api/paper/term.go?termId=" + termId + "&subId=101");
		paper.setTime(time);
		new NewsDbAdapter(context).savePaperHistory(paper, 7);
		return index.getPath();
	}

	/** Opens a received paper from its stored copy, as its history does. */
	private static NewsActivity openStored(String local) {
		return Robolectric.buildActivity(NewsActivity.class,
				new Intent().putExtra("isLocalNews", true).putExtra("lpath", local).putExtra("subId", "101")).setup().get();
	}

	@Test
	public void opensThePaperFromHomeWithTheClientParameters() throws Exception {
		Intent intent = openFromHome(0);
		// With no stored copy, the first row opens the subscription's lastTermLink.
		assertEquals(LAST_TERM_LINK, intent.getStringExtra("rurl"));
		NewsActivity paper = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		String loaded = shadowOf(webView(paper)).getLastLoadedUrl();
		String clientId = PersonalPreference.getInstance(context).getClientID();
		// The loaded URL carries client parameters. p1 is the Base64 of the client id with '='
		// written as %3D, and the URL ends with u=100.
		assertTrue(loaded.startsWith(LAST_TERM_LINK + "&p1="));
		assertTrue(loaded.contains("p1=" + java.util.Base64.getEncoder().encodeToString(clientId.getBytes()).replace("=", "%3D")));
		assertTrue(loaded.endsWith("&u=100"));
	}

	@Test
	public void opensTheStoredCopyAndMarksItRead() throws Exception {
		String local = storePaper("1001", 1);
		Intent intent = openFromHome(0);
		assertEquals(local, intent.getStringExtra("lpath"));
		assertEquals(0, new NewsDbAdapter(context).getUnreadCount("101"));
		NewsActivity paper = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		assertEquals("file://" + local, shadowOf(webView(paper)).getLastLoadedUrl());
		assertEquals(View.GONE, paper.findViewById(R.id.txtHistoryNum).getVisibility());
	}

	@Test
	public void routesTheLinksOfAPaper() throws Exception {
		String local = storePaper("1001", 1);
		NewsActivity paper = openStored(local);
		WebViewClient client = shadowOf(webView(paper)).getWebViewClient();

		client.shouldOverrideUrlLoading(webView(paper), "news://1001_2001.xml");
		Intent article = shadowOf(paper).getNextStartedActivity();
		assertEquals(NewViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("2001", article.getStringExtra("newsId"));
		assertEquals("1001", article.getStringExtra("newsSortId"));
		assertEquals(new File(local).getParent(), article.getStringExtra("localNewsPath"));

		client.shouldOverrideUrlLoading(webView(paper), "photo://1001_3001.xml");
		Intent photos = shadowOf(paper).getNextStartedActivity();
		assertEquals(PicViewActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("3001", photos.getStringExtra("newsId"));

		// An outside http link starts the web-view activity with the link in rurl.
		client.shouldOverrideUrlLoading(webView(paper), "http://127.0.0.1:18090/outside/weather.html");
		Intent outside = shadowOf(paper).getNextStartedActivity();
		assertEquals(SohuWebView.class.getName(), outside.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18090/outside/weather.html", outside.getStringExtra("rurl"));

		// An sms: link starts ACTION_VIEW with the rest of the link as sms_body.
		client.shouldOverrideUrlLoading(webView(paper), "sms:" + TERM_LINK);
		Intent sms = shadowOf(paper).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(TERM_LINK, sms.getStringExtra("sms_body"));

		// another paper of the server stays in this screen
		String other = NewsServer.BASE + "/api/paper/term.go?termId=1002&subId=102";
		client.shouldOverrideUrlLoading(webView(paper), other);
		assertNull(shadowOf(paper).getNextStartedActivity());
		// A term link of the server starts nothing and loads in this WebView, with a p2 parameter
		// appended.
		assertTrue(shadowOf(webView(paper)).getLastLoadedUrl().startsWith(other + "&p2="));
	}

	@Test
	public void aLinkTappedWhileLoadingWaitsForThePage() throws Exception {
		String local = storePaper("1001", 1);
		NewsActivity paper = openStored(local);
		WebViewClient client = shadowOf(webView(paper)).getWebViewClient();
		// A link tapped between onPageStarted and onPageFinished disables the WebView, and
		// finishing the page enables it again.
		client.onPageStarted(webView(paper), "file://" + local, null);
		client.shouldOverrideUrlLoading(webView(paper), "news://1001_2001.xml");
		assertFalse(webView(paper).isEnabled());
		client.onPageFinished(webView(paper), "file://" + local);
		assertTrue(webView(paper).isEnabled());
	}

	@Test
	public void onlyTheBackKeyGoesBackInThePage() throws Exception {
		String local = storePaper("1001", 1);
		NewsActivity paper = openStored(local);
		// canGoBack is forced true so that only the key decides. Volume down is not consumed and
		// calls no goBack; back is consumed and calls goBack once.
		shadowOf(webView(paper)).setCanGoBack(true);
		assertFalse(paper.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(0, shadowOf(webView(paper)).getGoBackInvocations());
		assertTrue(paper.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView(paper)).getGoBackInvocations());
	}

	@Test
	public void offlineTheRemotePaperWaitsForRefresh() throws Exception {
		// Offline, the remote paper is not loaded, a networkNotAvailable toast appears and the
		// loading background stays shown. Once back online, the refresh menu item loads it.
		setOnline(false);
		NewsActivity paper = Robolectric.buildActivity(NewsActivity.class,
				new Intent().putExtra("rurl", TERM_LINK).putExtra("subId", "101")).setup().get();
		assertNull(shadowOf(webView(paper)).getLastLoadedUrl());
		assertEquals(context.getString(R.string.networkNotAvailable), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, paper.findViewById(R.id.imgloadBackground).getVisibility());

		setOnline(true);
		paper.findViewById(R.id.menu_paper_refresh).performClick();
		assertTrue(shadowOf(webView(paper)).getLastLoadedUrl().startsWith(TERM_LINK));
	}

	@Test
	public void historyOpensMarksReadAndDeletes() throws Exception {
		Subscribe morning = new Subscribe();
		morning.setSubId("101");
		morning.setPubId("1");
		// The subscription is saved with pubId 1 so that a paper whose files are gone can fall
		// back to its publication's remote history.
		new NewsDbAdapter(context).saveSubscribe(new java.util.ArrayList<Subscribe>(java.util.Arrays.asList(morning)));
		// Times 1000 and 2000 put the newer term 991 at row 0.
		String older = storePaper("990", 1000);
		String newer = storePaper("991", 2000);
		PaperHistoryActivity history = Robolectric.buildActivity(PaperHistoryActivity.class,
				new Intent().putExtra("subId", "101")).setup().get();
		ListView list = history.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("第991期", ((PaperHistory) list.getAdapter().getItem(0)).getTermName());

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals(newer, open.getStringExtra("lpath"));
		assertTrue(open.getBooleanExtra("isLocalNews", false));
		// Opening row 0 marks only that paper read, which leaves the older one unread (count 1).
		// Mark-all then takes the count to 0.
		assertEquals(1, new NewsDbAdapter(context).getUnreadCount("101"));

		history.findViewById(R.id.paperhistory_button_markall).performClick();
		assertEquals(0, new NewsDbAdapter(context).getUnreadCount("101"));

		// a paper whose files are gone opens the remote history of its publication
		new File(older).delete();
		shadowOf(list).performItemClick(1);
		open = shadowOf(history).getNextStartedActivity();
		assertTrue(!open.getBooleanExtra("isLocalNews", true));
		assertEquals("1", open.getStringExtra("pubIds"));

		// Clearing asks for confirmation in a dialog. Afterwards the list is empty, the stored
		// files are gone, and the result is RESULT_OK with delAll; the empty-state view is also
		// shown.
		history.findViewById(R.id.paperhistory_button_clear).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(!new File(newer).exists());
		assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
		assertEquals("delAll", shadowOf(history).getResultIntent().getStringExtra("delAll"));
		assertEquals(View.VISIBLE, history.findViewById(R.id.paperhistory_none).getVisibility());
	}
}
