/*
 * Robolectric tests drive NewViewActivity against the stub news server, and through the home list
 * also RssNewsActivity and NewsImgActivity. open waits until the article title appears in the data
 * given to the WebView and then fires onPageFinished; flings and zooming are sent only after that.
 * The cases cover the filled template, a stored paper read with the server down, moving between
 * neighbouring articles, the font size bounds and their persistence, a failed fetch, RSS items and
 * picture zoom.
 */
package com.sohu.newsclientChangshaNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.news.NewViewActivity;
import com.sohu.newsclientChangshaNews.news.NewsImgActivity;
import com.sohu.newsclientChangshaNews.news.RssNewsActivity;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.util.ConnectionUtil;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.NewsServer;

public class ArticleTest extends AppTestBase {

	/** The extras a paper's news://1001_id.xml link gives. */
	private static Intent paperArticle(String newsId) {
		// For "2001" the unique name is "1001_2001.xml", the same naming the stored-copy test uses
		// for its file.
		return new Intent().putExtra("newsUniqueName", "1001_" + newsId + ".xml").putExtra("newsId", newsId)
				.putExtra("termId", "1001").putExtra("newsSortId", "1001").putExtra("changeParam", "&termId=")
				.putExtra("extraName", "早报");
	}

	private static WebView web(NewViewActivity a) {
		return a.findViewById(R.id.newsWebView);
	}

	private static String page(NewViewActivity a) {
		// This gives "" before any data is loaded, so wait conditions can call contains without a
		// null check.
		return shadowOf(web(a)).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
	}

	/** Loads the article and lets the page report it has finished, as the browser would. */
	private NewViewActivity open(Intent intent, String title) throws Exception {
		NewViewActivity a = Robolectric.buildActivity(NewViewActivity.class, intent).setup().get();
		waitUntil(() -> page(a).contains(title));
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), "");
		return a;
	}

	@Test
	public void showsTheServersArticleInTheTemplate() throws Exception {
		NewViewActivity a = open(paperArticle("2001"), "城市新地铁线路开通");
		assertTrue(page(a).contains("<p>新线路全长二十公里，设站十五座。</p>"));
		// The template receives the article's time and lead line, plus the default class font2,
		// the middle of font1 to font3.
		assertTrue(page(a).contains("2026-12-12 07:00 本报讯"));
		assertTrue(page(a).contains("class=\"font2\""));
		assertEquals("早报", ((TextView) a.findViewById(R.id.txtTitle)).getText());
		// The comment count shows up later than the page, so the test waits for it instead of
		// asserting at once.
		waitUntil(() -> "22".contentEquals(((TextView) a.findViewById(R.id.txtCommentNum)).getText()));
		// Opening the article also stores the order of its paper: 2002 follows 2001 in term 1001.
		assertEquals("2002", new NewsDbAdapter(context).getNextDispNews("1001", "2001").getNextId());
		assertTrue(new NewsDbAdapter(context).getNewsShareInfo2("2001").startsWith("城市新地铁线路开通 "));
	}

	@Test
	public void opensTheStoredCopyOfAPaper() throws Exception {
		// The copy is fetched while the server is still running and saved as
		// cacheLocation/1001/1001_2002.xml, the name paperArticle gives.
		File dir = new File(PersonalPreference.getInstance(context).getCacheLocation(), "1001");
		dir.mkdirs();
		new FileWriter(new File(dir, "1001_2002.xml")).append(ConnectionUtil.getMethod(
				context.getString(R.string.getNewsContentUrl) + "2002&termId=1001", null, context)).close();
		// With the server down, the article can only come from the local file.
		server.stop();
		NewViewActivity a = open(paperArticle("2002").putExtra("localNewsPath", dir.getPath()), "图书馆延长开放时间");
		// The paper directory is the base address, so relative picture paths resolve beside the
		// stored paper.
		assertEquals(dir.getPath(), shadowOf(web(a)).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(View.GONE, a.findViewById(R.id.imgloadBackground).getVisibility());
		// the filled page is kept beside the paper and read from there next time
		NewViewActivity again = Robolectric.buildActivity(NewViewActivity.class,
				paperArticle("2002").putExtra("localNewsPath", dir.getPath())).setup().get();
		waitUntil(() -> shadowOf(web(again)).getLastLoadedUrl().startsWith("file://" + dir.getPath() + "/"));
	}

	@Test
	public void flingsStopAtEitherEnd() throws Exception {
		NewViewActivity a = open(paperArticle("2001"), "城市新地铁线路开通");
		waitUntil(() -> a.findViewById(R.id.fullscreen_loading).getVisibility() == View.GONE);
		// A rightward fling from 50 to 300 at 2001, the first article, only raises the
		// alreadyFirstNews toast.
		fling(web(a), 50, 300);
		waitUntil(() -> context.getString(R.string.alreadyFirstNews).equals(ShadowToast.getTextOfLatestToast()));
		// Each leftward fling moves on: from 2001 to 2002, then to the article titled 周末天气晴好. One
		// more fling at the last article raises alreadyLastNews.
		fling(web(a), 300, 50);
		waitUntil(() -> page(a).contains("图书馆延长开放时间"));
		// Each newly loaded article gets its own onPageFinished before the next fling, as open
		// does for the first one.
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), "");
		fling(web(a), 300, 50);
		waitUntil(() -> page(a).contains("周末天气晴好"));
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), "");
		fling(web(a), 300, 50);
		waitUntil(() -> context.getString(R.string.alreadyLastNews).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void fontSizeStaysWithinItsThreeSizesAndIsKept() throws Exception {
		NewViewActivity a = open(paperArticle("2001"), "城市新地铁线路开通");
		View bigger = a.findViewById(R.id.menu_fontZoomOut), smaller = a.findViewById(R.id.menu_fontZoomIn);
		// From the default font2, one press of menu_fontZoomOut gives font3 and hides that button.
		bigger.performClick();
		assertEquals("javascript:setFontSizeClass('font3')", shadowOf(web(a)).getLastLoadedUrl());
		assertEquals(View.GONE, bigger.getVisibility());
		// A press at the top leaves the index at 2; indexes 0 to 2 pair with font1 to font3.
		bigger.performClick();
		assertEquals(2, PersonalPreference.getInstance(context).getNewsFontIndex());
		smaller.performClick();
		smaller.performClick();
		// Two presses of menu_fontZoomIn step from font3 to font2 to font1, and the button hides
		// at the bottom.
		assertEquals("javascript:setFontSizeClass('font1')", shadowOf(web(a)).getLastLoadedUrl());
		assertEquals(View.GONE, smaller.getVisibility());
		smaller.performClick();
		assertEquals(0, PersonalPreference.getInstance(context).getNewsFontIndex());

		// The next article opens in font1 with menu_fontZoomIn already hidden, so the index is
		// kept across activities.
		NewViewActivity next = open(paperArticle("2002"), "图书馆延长开放时间");
		assertTrue(page(next).contains("class=\"font1\""));
		assertEquals(View.GONE, next.findViewById(R.id.menu_fontZoomIn).getVisibility());
	}

	@Test
	public void aFailedFetchSaysSo() throws Exception {
		// The server is stopped before the activity is built, so the first fetch fails and the
		// background image stays visible.
		server.stop();
		NewViewActivity a = Robolectric.buildActivity(NewViewActivity.class, paperArticle("2001")).setup().get();
		waitUntil(() -> context.getString(R.string.getArticleFaiedRet).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgloadBackground).getVisibility());
	}

	@Test
	public void rssListOpensItsArticles() throws Exception {
		HomeActivity2 home = startHome();
		((ListView) home.findViewById(R.id.listSubList)).performItemClick(null, 2, 2);
		Intent rss = shadowOf(home).getNextStartedActivity();
		assertEquals(RssNewsActivity.class.getName(), rss.getComponent().getClassName());
		RssNewsActivity list = Robolectric.buildActivity(RssNewsActivity.class, rss).setup().get();
		waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
		shadowOf(list.getListView()).performItemClick(1);
		Intent article = shadowOf(list).getNextStartedActivity();
		// The second of the two items is article 4002 of term 201.
		assertEquals("201_4002.xml", article.getStringExtra("newsUniqueName"));
		NewViewActivity a = open(article, "开源数据库发布新版");
		assertEquals("科技快讯", ((TextView) a.findViewById(R.id.txtTitle)).getText());
		// Opening 4002 records 4001 as the article before it in term 201.
		assertEquals("4001", new NewsDbAdapter(context).getNextDispNews("201", "4002").getPreId());
	}

	@Test
	public void zoomsAPicture() throws Exception {
		NewViewActivity a = open(paperArticle("2001"), "城市新地铁线路开通");
		waitUntil(() -> a.findViewById(R.id.fullscreen_loading).getVisibility() == View.GONE);
		// doZoomImage is called directly with the picture address and its caption. The test builds
		// the intent it starts into NewsImgActivity, which must show both.
		a.doZoomImage(NewsServer.BASE + "/img/photo_3001_1.png", "清晨的广场");
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsImgActivity.class.getName(), zoom.getComponent().getClassName());
		NewsImgActivity img = Robolectric.buildActivity(NewsImgActivity.class, zoom).setup().get();
		waitUntil(() -> img.findViewById(R.id.fullscreen_loading).getVisibility() == View.GONE);
		assertNotNull(((ImageView) img.findViewById(R.id.imgZoom)).getDrawable());
		assertEquals("清晨的广场", ((TextView) img.findViewById(R.id.txtImgTitle)).getText());
	}
}
