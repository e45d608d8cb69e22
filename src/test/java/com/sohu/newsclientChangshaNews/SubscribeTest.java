package com.sohu.newsclientChangshaNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sohu.newsclientChangshaNews.nui.AllSubscribeActivity;
import com.sohu.newsclientChangshaNews.nui.AllSubscribeAdapter;
import com.sohu.newsclientChangshaNews.nui.AllSubscribeParse;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.nui.MyPushActivity;
import com.sohu.newsclientChangshaNews.nui.PaperHistory;
import com.sohu.newsclientChangshaNews.nui.Subscribe;
import com.sohu.newsclientChangshaNews.nui.SystemSettingActivity;
import com.sohu.newsclientChangshaNews.util.ConnectionUtil;
import com.sohu.newsclientChangshaNews.util.CountManager;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SubscribeTest extends AppTestBase {

	private AllSubscribeActivity openCentre(HomeActivity2 home) throws Exception {
		ListView list = home.findViewById(R.id.listSubList);
		list.performItemClick(null, names(home).indexOf("订阅中心") + 1, 0);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(AllSubscribeActivity.class.getName(), intent.getComponent().getClassName());
		AllSubscribeActivity centre = Robolectric.buildActivity(AllSubscribeActivity.class, intent).setup().get();
		waitUntil(() -> adapter(centre).getGroupCount() == 2 && adapter(centre).getChildrenCount(0) == 2);
		return centre;
	}

	private static AllSubscribeAdapter adapter(AllSubscribeActivity centre) {
		return (AllSubscribeAdapter) centre.getExpandableListAdapter();
	}

	/** Presses the follow/unfollow button of a row, as its list shows it. */
	private static void toggle(AllSubscribeActivity centre, int group, int child) {
		ExpandableListView list = centre.getExpandableListView();
		View row = adapter(centre).getChildView(group, child, false, null, list);
		row.findViewById(R.id.subscribe_child_btn).performClick();
	}

	private static Subscribe child(AllSubscribeActivity centre, int group, int child) {
		return (Subscribe) adapter(centre).getChild(group, child);
	}

	private void leave(HomeActivity2 home, AllSubscribeActivity centre) {
		centre.finish();
		shadowOf(home).receiveResult(new Intent(home, AllSubscribeActivity.class), shadowOf(centre).getResultCode(), null);
	}

	@Test
	public void followingShowsOnHomeAndReachesTheServer() throws Exception {
		HomeActivity2 home = startHome();
		AllSubscribeActivity centre = openCentre(home);
		assertEquals("晚报", child(centre, 0, 1).getPubName());
		assertEquals(0, child(centre, 0, 1).getPubSubs());
		waitUntil(() -> child(centre, 0, 1).getPubIcon() != null);
		toggle(centre, 0, 1);
		assertEquals(1, child(centre, 0, 1).getPubSubs());
		assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());

		leave(home, centre);
		assertTrue(names(home).contains("晚报"));
		String client = PersonalPreference.getInstance(context).getClientID();
		waitUntil(() -> server.client(client).follows.contains("102"));
		waitUntil(() -> new NewsDbAdapter(context).getSubscribeChange().isEmpty());
	}

	@Test
	public void unfollowingDeletesTheReceivedPapers() throws Exception {
		HomeActivity2 home = startHome();
		PaperHistory paper = new PaperHistory();
		paper.setSubId("101");
		paper.setTermId("900");
		new NewsDbAdapter(context).savePaperHistory(paper, 1);
		AllSubscribeActivity centre = openCentre(home);
		toggle(centre, 0, 0);
		assertEquals(0, child(centre, 0, 0).getPubSubs());
		assertTrue(new NewsDbAdapter(context).getPaperHistory("101").isEmpty());
		leave(home, centre);
		assertFalse(names(home).contains("早报"));
		String client = PersonalPreference.getInstance(context).getClientID();
		waitUntil(() -> !server.client(client).follows.contains("101"));
	}

	@Test
	public void leavingByTheButtonAreaReachesTheServer() throws Exception {
		HomeActivity2 home = startHome();
		AllSubscribeActivity centre = openCentre(home);
		View row = adapter(centre).getChildView(0, 0, false, null, centre.getExpandableListView());
		row.findViewById(R.id.subscribe_child_btn_layout).performClick();
		assertEquals(0, child(centre, 0, 0).getPubSubs());
		leave(home, centre);// the home screen refreshes: the change, then the home reply
		waitUntil(() -> homeList(home).get(names(home).indexOf("科技快讯")).getUnreadNum() == 2);
		assertFalse(names(home).contains("早报"));
		assertFalse(server.client(PersonalPreference.getInstance(context).getClientID()).follows.contains("101"));
	}

	@Test
	public void anUnchangedListIsNotRebuilt() throws Exception {
		HomeActivity2 home = startHome();
		openCentre(home).finish();
		String key = PersonalPreference.getInstance(context).getAllSubscribeXmlKey();
		NewsDbAdapter db = new NewsDbAdapter(context);
		Subscribe evening = (Subscribe) db.getAllSubscribe().get(0).getSubscribe(1);
		evening.setPubName("晚报(本地)");
		db.saveSubscribe(new ArrayList<Subscribe>(java.util.Arrays.asList(evening)));

		AllSubscribeActivity again = openCentre(home);
		Thread.sleep(1500);// the server's answer, update 0
		waitUntil(() -> true);
		assertEquals("晚报(本地)", child(again, 0, 1).getPubName());
		assertEquals(key, PersonalPreference.getInstance(context).getAllSubscribeXmlKey());
	}

	@Test
	public void aListThatFailsHalfWayIsFetchedAgain() throws Exception {
		HomeActivity2 home = startHome();
		String key = PersonalPreference.getInstance(context).getAllSubscribeXmlKey();
		String reply = ConnectionUtil.getMethod(context.getString(R.string.getAllSubUrl) + "key=", null, context);
		// the papers not followed, the first a later one, come with an unreadable flag
		new AllSubscribeParse(context, reply.replace("<pubSubscribe>0</pubSubscribe>", "<pubSubscribe>?</pubSubscribe>")).parse();
		assertEquals(key, PersonalPreference.getInstance(context).getAllSubscribeXmlKey());
		assertEquals("晚报", child(openCentre(home), 0, 1).getPubName());
	}

	@Test
	public void aFailedSyncIsKeptForTheNextRefresh() throws Exception {
		HomeActivity2 home = startHome();
		AllSubscribeActivity centre = openCentre(home);
		toggle(centre, 0, 1);
		server.stop();
		leave(home, centre);
		Thread.sleep(1500);
		waitUntil(() -> true);
		assertEquals(1, new NewsDbAdapter(context).getSubscribeChange().size());

		server = new stubs.NewsServer().start();
		home.findViewById(R.id.menu_refresh).performClick();
		waitUntil(() -> new NewsDbAdapter(context).getSubscribeChange().isEmpty());
	}

	@Test
	public void pushSwitchesOnChannelFive() throws Exception {
		setChannel("5");
		HomeActivity2 home = startHome();
		home.findViewById(R.id.menu_setting).performClick();
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		clickRow(settings, R.string.pushSettingMypush);
		Intent pushSettings = shadowOf(settings).getNextStartedActivity();
		assertEquals(MyPushActivity.class.getName(), pushSettings.getComponent().getClassName());
		MyPushActivity push = Robolectric.buildActivity(MyPushActivity.class, pushSettings).setup().get();
		CheckBox closeAll = push.findViewById(R.id.ckbCloseAll);
		assertFalse(closeAll.isChecked());
		closeAll.performClick();
		assertEquals(CountManager.pushRefused, PersonalPreference.getInstance(context).getPushAllowed());

		// the home screen now asks before opening a paper, and leads to the push settings
		((ListView) home.findViewById(R.id.listSubList)).performItemClick(null, 1, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MyPushActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(CountManager.pushWait, PersonalPreference.getInstance(context).getPushAllowed());

		push = Robolectric.buildActivity(MyPushActivity.class).setup().get();
		closeAll = push.findViewById(R.id.ckbCloseAll);
		assertTrue(closeAll.isChecked());
		closeAll.performClick();
		ListView list = push.getListView();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CheckBox morning = list.getChildAt(0).findViewById(R.id.pushsetting_child_checkbox);
		assertTrue(morning.isChecked());
		morning.performClick();
		assertEquals(0, ((Subscribe) new NewsDbAdapter(context).getMySubscribe().get(0)).getIsPush());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.pushsetting_child_checkbox).performClick();
		assertEquals(1, ((Subscribe) new NewsDbAdapter(context).getMySubscribe().get(0)).getIsPush());

		// with all push off, a subscription's push can't be turned on
		closeAll.performClick();
		new NewsDbAdapter(context).updateIsPush("101");
		new NewsDbAdapter(context).updateIsPush("101");
		assertEquals(0, ((Subscribe) new NewsDbAdapter(context).getMySubscribe().get(0)).getIsPush());
	}
}
