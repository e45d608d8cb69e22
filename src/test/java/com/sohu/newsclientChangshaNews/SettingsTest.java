/*
 * Checks the settings and side screens: clearing the cache, the stop-receiving period, the about
 * text, the help guide opened on first start or from the menu, gallery flings, and the feedback
 * form. Tests build each activity with Robolectric and act on it through clickRow, clickDialog and
 * waitUntil from AppTestBase. They then check files, the database, shared preferences, started
 * activities or the feedback the server recorded.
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
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.sohu.newsclientChangshaNews.comm.CacheManager;
import com.sohu.newsclientChangshaNews.nui.AboutActivity;
import com.sohu.newsclientChangshaNews.nui.FeedbackActivity;
import com.sohu.newsclientChangshaNews.nui.HelpActivity;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.nui.PaperHistory;
import com.sohu.newsclientChangshaNews.nui.SystemSettingActivity;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.Utility;
import com.sohu.newsclientChangshaNews.weibo.WeiboAccountActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	@Test
	public void clearingTheCacheDeletesFilesAndPapers() throws Exception {
		// A cached XML file and one paper history row are made first, so that the clear can be
		// seen removing both.
		File cached = new File(CacheManager.getFileDir(context, "/xml"), "homeBgInfo.xml");
		cached.createNewFile();
		PaperHistory paper = new PaperHistory();
		paper.setSubId("101");
		paper.setTermId("900");
		new NewsDbAdapter(context).savePaperHistory(paper, 1);

		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		clickRow(settings, R.string.clearCacheTitle);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(cached.exists());
		assertTrue(new NewsDbAdapter(context).getPaperHistory("101").isEmpty());
		// The screen reports RESULT_OK with delAll, the same result the history screen gives after
		// clearing.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals("delAll", shadowOf(settings).getResultIntent().getStringExtra("delAll"));

		clickRow(settings, R.string.weiboAccountBind);
		assertEquals(WeiboAccountActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stopReceivingLastsItsDaysFromWhenItWasSet() throws Exception {
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		android.preference.ListPreference stop = (android.preference.ListPreference) settings
				.findPreference(context.getString(R.string.keyStopRecv));
		// The listener accepts "1", and setValue stores it. KEY_STOP_RECV_TIME then holds a time
		// from within the last minute.
		assertTrue(stop.getOnPreferenceChangeListener().onPreferenceChange(stop, "1"));
		stop.setValue("1");
		android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long start = sp.getLong(Utility.KEY_STOP_RECV_TIME, 0);
		assertTrue(System.currentTimeMillis() - start < 60000);

		// resetPauseRec keeps "1" while inside its period. Once the start is moved back 24 hours,
		// it resets the setting to "0", so value 1 lasts one day.
		Utility.resetPauseRec(context);
		assertEquals("1", sp.getString(context.getString(R.string.keyStopRecv), null));
		sp.edit().putLong(Utility.KEY_STOP_RECV_TIME, start - 24L * 3600 * 1000).commit();
		Utility.resetPauseRec(context);
		assertEquals("0", sp.getString(context.getString(R.string.keyStopRecv), null));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("新闻客户端\n版本 2.1", ((TextView) about.findViewById(R.id.txtAboutLabel)).getText().toString());
	}

	private static void swipe(View gallery, float fromX, float toX) {
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void theFirstStartShowsTheHelpPagesOnce() throws Exception {
		HomeActivity2 home = startHome();
		// The first home start opens the help with isfromstart true, and a second start opens
		// nothing.
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra("isfromstart", false));
		HomeActivity2 again = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());

		HelpActivity guide = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		// Started this way, the guide hides its close button and ends by swiping past the last
		// page. The swipes go forward, back, forward and forward, reaching the third page without
		// finishing, and one more forward swipe finishes it and starts home.
		assertEquals(View.GONE, guide.findViewById(R.id.help_btn).getVisibility());
		View gallery = guide.findViewById(R.id.help_gallery);
		swipe(gallery, 250, 50);
		swipe(gallery, 50, 250);// back a page
		swipe(gallery, 250, 50);
		swipe(gallery, 250, 50);
		assertFalse(guide.isFinishing());
		swipe(gallery, 250, 50);
		assertTrue(guide.isFinishing());
		assertEquals(HomeActivity2.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/** A fast fling, run as the clock goes on: it re-posts itself at once, so one step a frame. */
	private static void flingGallery(View gallery, float fromX, float toX) {
		fling(gallery, fromX, toX);
		// 120 steps of 16 ms advance the clock by 1920 ms, so the self-reposting fling runs one
		// step per frame until it settles.
		for (int i = 0; i < 120; i++) {
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 16);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void aFastFlingTurnsOnePage() {
		HelpActivity guide = Robolectric.buildActivity(HelpActivity.class).setup().get();
		Gallery gallery = guide.findViewById(R.id.help_gallery);
		// A fling from 300 to 20 turns exactly one page, to position 1, and the reverse fling
		// returns to 0.
		flingGallery(gallery, 300, 20);
		assertEquals(1, gallery.getSelectedItemPosition());
		flingGallery(gallery, 20, 300);
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	@Test
	public void theGuideFromTheMenuClosesByItsButton() {
		HelpActivity guide = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Opened without isfromstart, the close button finishes the guide without starting home.
		guide.findViewById(R.id.help_btn).performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals("机型：" + Build.MODEL, ((TextView) feedback.findViewById(R.id.feedback_text_device)).getText().toString());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加夜间模式");
		((EditText) feedback.findViewById(R.id.feedback_phonenum)).setText(" 13800000000 ");
		// The phone number is sent trimmed, and Build.MODEL goes as the third field. After the
		// thank-you toast, the content box is emptied.
		feedback.findViewById(R.id.feedback_commit).performClick();
		waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("希望增加夜间模式", server.feedback.get(0)[0]);
		assertEquals("13800000000", server.feedback.get(0)[1]);
		assertEquals(Build.MODEL, server.feedback.get(0)[2]);
		assertEquals("", ((EditText) feedback.findViewById(R.id.feedback_content)).getText().toString());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// An empty submit shows feedback_none, and the server records nothing.
		feedback.findViewById(R.id.feedback_commit).performClick();
		waitUntil(() -> context.getString(R.string.feedback_none).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.feedback.isEmpty());
	}
}
