/*
 * Checks the picture viewer for group 3001 of term 1001. It covers loading from the server or from
 * files stored with a paper, paging by fling, fetching the next picture ahead, a picture that
 * cannot be fetched, and saving to the pictures folder. open starts PicViewActivity and waits
 * until the full-screen loading view is gone, which shown takes to mean the picture is displayed.
 * Results are read from the screen's text views, toasts and the photo rows in NewsDbAdapter.
 */
package com.sohu.newsclientChangshaNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.nui.CommentActivity;
import com.sohu.newsclientChangshaNews.pics.PhotoGroupParse;
import com.sohu.newsclientChangshaNews.pics.PicViewActivity;
import com.sohu.newsclientChangshaNews.util.ConnectionUtil;
import com.sohu.newsclientChangshaNews.util.FileUtil;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.NewsServer;

public class PictureTest extends AppTestBase {

	private static String text(PicViewActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(PicViewActivity a) {
		return a.findViewById(R.id.fullscreen_loading).getVisibility() == View.GONE;
	}

	private PicViewActivity open(Intent intent) throws Exception {
		PicViewActivity a = Robolectric.buildActivity(PicViewActivity.class, intent).setup().get();
		waitUntil(() -> shown(a));
		return a;
	}

	private static Intent group() {
		return new Intent().putExtra("newsId", "3001").putExtra("termId", "1001");
	}

	private static void fling(PicViewActivity a, float from, float to) {
		a.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0),
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, to, 100, 0), to > from ? 800 : -800, 0);
	}

	@Test
	public void showsTheServersPictureGroup() throws Exception {
		PicViewActivity a = open(group());
		assertEquals("清晨的广场", text(a, R.id.pic_view_toptxt));
		assertEquals("第一场雪后的广场。", text(a, R.id.pic_view_imginfo));
		// The counter shows position over total, 1 of 2 for this group.
		assertEquals("1/2", text(a, R.id.pic_view_imgsum));
		assertTrue(a.findViewById(R.id.pic_view_button_download).isEnabled());

		a.findViewById(R.id.pic_view_button_comments).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("3001", comments.getStringExtra("newsId"));
	}

	@Test
	public void readsTheGroupStoredWithItsPaper() throws Exception {
		// The group's XML and both pictures are copied from the server into a paper folder before
		// the server stops, so the viewer can succeed only from the localNewsPath and fileAbsPath
		// files.
		File dir = new File(context.getFilesDir(), "paper1001");
		new File(dir, "pics").mkdirs();
		FileOutputStream xml = new FileOutputStream(new File(dir, "1001_3001.xml"));
		xml.write(ConnectionUtil.getMethod(context.getString(R.string.getPhotosUrl) + "newsId=3001", null, context)
				.getBytes("UTF-8"));
		xml.close();
		for (String name : new String[] { "photo_3001_1.png", "photo_3001_2.png" }) {
			FileOutputStream png = new FileOutputStream(new File(dir, "pics/" + name));
			png.write(FileUtil.readBytes(new URL(NewsServer.BASE + "/img/" + name).openStream()));
			png.close();
		}
		server.stop();
		PicViewActivity a = open(group().putExtra("localNewsPath", dir.getPath())
				.putExtra("fileAbsPath", dir.getPath() + "/1001_3001.xml"));
		assertEquals("1/2", text(a, R.id.pic_view_imgsum));
		// Photos read from a stored paper take the paper's pics folder as their cache path.
		assertEquals(dir.getPath() + "/pics", new NewsDbAdapter(context).getPhotos("3001").get(0).getPhotoCachePath());
	}

	@Test
	public void theNextPictureIsFetchedAheadForItsOwnPhoto() throws Exception {
		open(group());
		NewsDbAdapter db = new NewsDbAdapter(context);
		// After the first picture shows, the second one is fetched in the background and cached in
		// the same folder as the first.
		waitUntil(() -> db.getPhotos("3001").get(1).getPhotoCachePath() != null);
		assertEquals(db.getPhotos("3001").get(0).getPhotoCachePath(), db.getPhotos("3001").get(1).getPhotoCachePath());
	}

	@Test
	public void flingStopsAtEitherEnd() throws Exception {
		PicViewActivity a = open(group());
		// A rightward fling on the first picture stays put with the first-picture toast. A
		// leftward fling moves to 2 of 2, and another leftward fling stops there with the
		// last-picture toast.
		fling(a, 100, 300);
		assertEquals(context.getString(R.string.picview_first_pic), ShadowToast.getTextOfLatestToast());
		assertEquals("1/2", text(a, R.id.pic_view_imgsum));
		fling(a, 300, 100);
		waitUntil(() -> shown(a));
		assertEquals("2/2", text(a, R.id.pic_view_imgsum));
		assertEquals("河边的灯", text(a, R.id.pic_view_toptxt));
		fling(a, 300, 100);
		assertEquals(context.getString(R.string.picview_last_pic), ShadowToast.getTextOfLatestToast());
		assertEquals("2/2", text(a, R.id.pic_view_imgsum));
	}

	@Test
	public void aPictureThatCannotBeFetchedSaysSo() throws Exception {
		// Parsing a one-photo group whose picture the server does not have stores it under 3999.
		// The viewer then fails to fetch it, shows getPictureFailed and disables the download
		// button.
		new PhotoGroupParse(context, "<root><newsId>3999</newsId><gallery><photo><ptitle>t</ptitle>"
				+ "<pic>" + NewsServer.BASE + "/img/missing.png</pic></photo></gallery></root>").parse();
		PicViewActivity a = Robolectric.buildActivity(PicViewActivity.class,
				new Intent().putExtra("newsId", "3999")).setup().get();
		waitUntil(() -> context.getString(R.string.getPictureFailed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!a.findViewById(R.id.pic_view_button_download).isEnabled());
	}

	@Test
	public void savesThePictureToThePicturesFolder() throws Exception {
		PicViewActivity a = open(group());
		a.findViewById(R.id.pic_view_button_download).performClick();
		waitUntil(() -> context.getString(R.string.picview_download_true).equals(ShadowToast.getTextOfLatestToast()));
		// The saved file sits in the public pictures directory under its source file name, and
		// that path is recorded as the photo's local path.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"photo_3001_1.png");
		assertTrue(saved.length() > 0);
		assertEquals(saved.getPath(), new NewsDbAdapter(context).getPhotos("3001").get(0).getPhotoLocalPath());
		assertNotNull(ShadowToast.getLatestToast());
	}
}
