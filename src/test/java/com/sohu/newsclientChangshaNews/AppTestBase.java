package com.sohu.newsclientChangshaNews;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.sohu.newsclientChangshaNews.comm.NewsApp;
import com.sohu.newsclientChangshaNews.net.NetConnection;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.nui.HomeListAdapter;
import com.sohu.newsclientChangshaNews.nui.MySubscribe;
import com.sohu.newsclientChangshaNews.nui.SystemSettingActivity;
import com.sohu.newsclientChangshaNews.util.CountManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import stubs.NewsServer;

/** Starts the stand-in news server for each test and lets the app's network thread report back. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected NewsServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// statics that outlive one test's application
		ReflectionHelpers.setStaticField(NewsApp.class, "mChannel", "");
		ReflectionHelpers.setStaticField(CountManager.class, "manager", null);
		// a phone used by touch: lists keep no selection that scrolls them
		ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		context = RuntimeEnvironment.getApplication();
		server = new NewsServer().start();
	}

	@After
	public void stopServer() {
		// The singleton outlives the test, so it is recycled before the server stops.
		NetConnection.getInstance().recycle();
		server.stop();
	}

	/** Runs the main looper, its clock going on, until the condition holds; fails after 20 seconds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The limit is wall-clock time, not the looper's clock, which idleFor moves on 50 ms per
		// round.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Advancing the paused main looper runs posted and delayed callbacks. The short sleep
			// gives background threads real time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A final idle runs whatever was posted in the round that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Presses a button of the dialog on show. */
	protected static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// The click handler may post further work, and this runs it before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the settings row with this title. */
	protected static void clickRow(SystemSettingActivity settings, int titleId) {
		// Rows are found by title, not position, so added or moved settings do not change which
		// row is clicked.
		for (int i = 0; i < settings.getListView().getCount(); i++) {
			android.preference.Preference p = (android.preference.Preference) settings.getListView().getItemAtPosition(i);
			if (settings.getString(titleId).equals(p.getTitle())) {
				shadowOf(settings.getListView()).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no row " + settings.getString(titleId));
	}

	/** The app's channel number, a meta-data of the manifest. */
	protected void setChannel(String channel) throws Exception {
		// The app reads its channel from this meta-data. mChannel is cleared again so the new
		// value is read, not the earlier one.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putString("channel", channel);
		ReflectionHelpers.setStaticField(NewsApp.class, "mChannel", "");
	}

	/** Turns Wi-Fi and the mobile network on or off, as ConnectionUtil.isConnected reads them. */
	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are set, so online turns on Wi-Fi and mobile together and offline
		// turns off both.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Starts the home screen and waits until it shows the server's subscriptions. */
	protected HomeActivity2 startHome() throws Exception {
		HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
		// Waits for the server's list: the "早报" row and more than two rows in all.
		waitUntil(() -> names(home).contains("早报") && names(home).size() > 2);
		return home;
	}

	protected static ArrayList<MySubscribe> homeList(HomeActivity2 home) {
		ListView list = home.findViewById(R.id.listSubList);
		// The list has header views, so its adapter is a header wrapper around HomeListAdapter.
		return ((HomeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
	}

	protected static ArrayList<String> names(HomeActivity2 home) {
		ArrayList<String> names = new ArrayList<String>();
		for (MySubscribe s : homeList(home)) {
			names.add(s.getPubName());
		}
		return names;
	}

	/** A fast swipe: down, a move half way and up within 40 ms. */
	protected static void fling(View view, float fromX, float toX) {
		// Events at 0, 20 and 40 ms make the swipe fast. y stays at 100, so the movement is purely
		// horizontal.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	protected static MotionEvent touch(int action, float x) {
		return MotionEvent.obtain(0, 0, action, x, 100, 0);
	}
}
