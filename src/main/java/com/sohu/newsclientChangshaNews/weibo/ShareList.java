/*
 * Shows a share dialog whose rows come from R.array.sharelist_value and sends the chosen row index
 * to SMS, a friend share or a microblog screen. The content given to the constructor is kept and
 * read only when a row is picked.
 */
package com.sohu.newsclientChangshaNews.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.Constants2_1;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

/**
 * 分享方式列表：发送给好友(短信)、搜狐微博(登录发布)、已绑定的新浪微博、搜狐微博账号
 */
public class ShareList {
	private Activity activity;
	private String content;

	/**
	 * @param content 分享的内容，为null时使用默认内容
	 */
	public ShareList(Activity activity, String content) {
		this.activity = activity;
		this.content = content;
	}

	public void show() {
		new AlertDialog.Builder(activity).setTitle(R.string.share)
				.setItems(R.array.sharelist_value, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						share(which);
					}
				}).show();
	}

	private void share(int which) {
		// text falls back to sms_content_wap when no content was given, but item 0 passes content
		// itself.
		String text = content == null ? activity.getString(R.string.sms_content_wap) : content;
		switch (which) {
		case 0:
			Utility2_1.visitWebUrl(activity, "sms:", content);
			break;
		case 1:
			Utility2_1.shareToFriend(activity, text);
			break;
		default:
			// Row 2 selects Sina and any higher row selects Sohu. An empty account[1] opens
			// account binding instead of the publishing screen.
			String type = which == 2 ? Constants2_1.SINAWEIBO : Constants2_1.SOHUWEIBO;
			String[] account = PersonalPreference.getInstance(activity).getWeiboAccount(activity, type);
			Intent intent;
			if ("".equals(account[1])) {// 未绑定时先绑定账号
				intent = new Intent(activity, WeiboAccountActivity.class);
			} else {
				intent = new Intent(activity, ShareToSohuMBlog.class);
				intent.putExtra("content", text);
				intent.putExtra("blog_type", which == 2 ? WeiboProvider.BLOG_SINA : WeiboProvider.BLOG_SOHU);
				intent.putExtra(Constants2_1.WEIBOTYPE, type);
			}
			activity.startActivity(intent);
			break;
		}
	}
}
