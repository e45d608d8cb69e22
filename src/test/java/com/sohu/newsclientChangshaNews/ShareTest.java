package com.sohu.newsclientChangshaNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sohu.newsclientChangshaNews.comm.Constants2_1;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;
import com.sohu.newsclientChangshaNews.weibo.ShareList;
import com.sohu.newsclientChangshaNews.weibo.ShareToSohuMBlog;
import com.sohu.newsclientChangshaNews.weibo.WeiboAccountActivity;
import com.sohu.newsclientChangshaNews.weibo.WeiboLoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.WeiboServer;

public class ShareTest extends AppTestBase {
	private WeiboServer weibo;

	@Before
	public void startWeibo() throws Exception {
		weibo = new WeiboServer().start();
	}

	@After
	public void stopWeibo() {
		weibo.stop();
	}

	/** Shows the share list of the activity and picks one of its ways. */
	private static void share(Activity activity, String content, int which) {
		new ShareList(activity, content).show();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(which);
	}

	private ShareToSohuMBlog publish(Intent intent, String text) throws Exception {
		ShareToSohuMBlog screen = Robolectric.buildActivity(ShareToSohuMBlog.class, intent).setup().get();
		if (text != null) {
			((EditText) screen.findViewById(R.id.mblogcontent)).setText(text);
		}
		screen.findViewById(R.id.publishbtn).performClick();
		return screen;
	}

	@Test
	public void sharesByTextMessage() throws Exception {
		HomeActivity2 home = startHome();
		home.findViewById(R.id.menu_shareFriend).performClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(context.getString(R.string.sms_content_wap), sms.getStringExtra("sms_body"));

		share(home, "夜市今晚开张 http://x", 0);
		assertEquals("夜市今晚开张 http://x", shadowOf(home).getNextStartedActivity().getStringExtra("sms_body"));
	}

	@Test
	public void logsInAndPublishesToTheMicroblog() throws Exception {
		HomeActivity2 home = startHome();
		share(home, "城市新地铁线路开通", 1);
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.etaccount)).setText("reader");
		((EditText) login.findViewById(R.id.etpassword)).setText("secret");
		((CheckBox) login.findViewById(R.id.cbautologin)).setChecked(true);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ShareToSohuMBlog.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("blog_type", -1));
		assertTrue(PersonalPreference.getInstance(context).getSohuMBlogAccountInfo().length() > 0);

		ShareToSohuMBlog screen = publish(intent, null);
		waitUntil(() -> context.getString(R.string.pubSohuBlogSuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		assertEquals("api.t.sohu.com", weibo.statuses.get(0)[0]);
		assertEquals("城市新地铁线路开通", weibo.statuses.get(0)[1]);

		// the account is kept: the next share goes straight to the publish screen
		share(home, "图书馆延长开放时间", 1);
		assertEquals(ShareToSohuMBlog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordDoesNotLogIn() throws Exception {
		HomeActivity2 home = startHome();
		shadowOf(home).clearNextStartedActivities();
		share(home, "text", 1);
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.etaccount)).setText("reader");
		((EditText) login.findViewById(R.id.etpassword)).setText("wrong");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.loginFailed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("reader", PersonalPreference.getInstance(context).getSohuMBlogAccountName());
	}

	@Test
	public void anEmptyTextIsNotPublished() throws Exception {
		publish(new Intent().putExtra("content", "x").putExtra("blog_type", 1), "  ");
		assertEquals(context.getString(R.string.weiboContentIsEmpty), ShadowToast.getTextOfLatestToast());
		assertTrue(weibo.statuses.isEmpty());
	}

	@Test
	public void bindsAWeiboAccountPublishesToItAndUnbinds() throws Exception {
		HomeActivity2 home = startHome();
		// not bound yet: sharing to it opens the account screen
		share(home, "周末天气晴好", 2);
		assertEquals(WeiboAccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		ActivityController<WeiboAccountActivity> controller = Robolectric.buildActivity(WeiboAccountActivity.class).setup();
		WeiboAccountActivity accounts = controller.get();
		Button sina = accounts.findViewById(R.id.weiboaccount_sina_btn);
		assertEquals(context.getString(R.string.shareweibo_account_add), sina.getText().toString());
		sina.performClick();
		Intent loginIntent = shadowOf(accounts).getNextStartedActivity();
		assertEquals(Constants2_1.SINAWEIBO, loginIntent.getStringExtra("weibotype"));

		WeiboLoginActivity login = Robolectric.buildActivity(WeiboLoginActivity.class, loginIntent).setup().get();
		WebView page = login.findViewById(R.id.weibo_webview);
		waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);// asked for off the main thread
		String authorize = shadowOf(page).getLastLoadedUrl();
		assertTrue(authorize.startsWith("http://api.t.sina.com.cn/oauth/authorize?oauth_token="));
		// the user signs in on the authorise page, which sends the browser back to the app
		HttpURLConnection signIn = (HttpURLConnection) new URL(authorize + "&userId=reader&passwd=secret").openConnection();
		signIn.setInstanceFollowRedirects(false);
		String back = signIn.getHeaderField("Location");
		assertTrue(back.startsWith("sohunews://OAuth_weibologin"));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
		waitUntil(login::isFinishing);
		String[] account = PersonalPreference.getInstance(context).getWeiboAccount(context, Constants2_1.SINAWEIBO);
		assertEquals("9001", account[0]);
		assertTrue(account[1].startsWith("at"));

		controller.pause().stop().restart().start().resume();
		assertEquals(context.getString(R.string.shareweibo_account_cancel), sina.getText().toString());

		share(home, "周末天气晴好", 2);
		Intent bound = shadowOf(home).getNextStartedActivity();
		assertEquals(Constants2_1.SINAWEIBO, bound.getStringExtra("weibotype"));
		publish(bound, null);
		waitUntil(() -> context.getString(R.string.pubSohuBlogSuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("api.t.sina.com.cn", weibo.statuses.get(0)[0]);
		assertEquals("周末天气晴好", weibo.statuses.get(0)[1]);

		sina.performClick();
		assertEquals(context.getString(R.string.shareweibo_account_add), sina.getText().toString());
		assertEquals("", PersonalPreference.getInstance(context).getWeiboAccount(context, Constants2_1.SINAWEIBO)[1]);
	}
}
