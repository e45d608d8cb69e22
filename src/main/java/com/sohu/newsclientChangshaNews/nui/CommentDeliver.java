/*
 * Drives the comment input panel and the posting of a comment. init binds the views, reads newsId
 * and isHide from the Bundle and wires the send button, so it has to run before showDeliver,
 * hideDeliver or any send. sendComment builds the request URL with the encoded text, keeps the
 * pending Comment in a table under a millisecond tag, disables the controls and starts the network
 * request. The reply comes back through the IEventListener callbacks, which find the comment again
 * by that tag. On a "200" status the comment is saved to the local database and, when the host is
 * CommentActivity, its list is reloaded from there.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * 
 * 评论录入与发表
 * 
 * 
 */
public class CommentDeliver implements IEventListener {

	private RelativeLayout relativeLayout = null;
	private EditText editText = null;
	private Button deliverBtn = null;
	private Activity activity = null;
	private String newsId = "";
	private boolean ishide = false;
	/**
	 * Comments waiting for a server reply, keyed by the tag sent with their request, so
	 * onDataReady can look up the one that was accepted.
	 */
	private Hashtable<String, Comment> comments;

	public CommentDeliver(Activity activity) {
		comments = new Hashtable<String, Comment>();
		this.activity = activity;
	}

	public void init(Bundle bundle) {
		relativeLayout = (RelativeLayout) activity
				.findViewById(R.id.comment_deliver_layout);
		editText = (EditText) activity.findViewById(R.id.comment_deliver_edit);

		deliverBtn = (Button) activity.findViewById(R.id.comment_deliver_btn);
		deliverBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();// 发表评论
			}
		});

		// The bundle has to be non-null; isHide defaults to false, which leaves the panel visible.
		newsId = bundle.getString("newsId");
		ishide = bundle.getBoolean("isHide", false);

		if (ishide) {
			relativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏评论输入面板
	 * 
	 * @param imm
	 */
	public void hideDeliver(InputMethodManager imm) {
		relativeLayout.setVisibility(View.GONE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 显示评论输入面板，并弹出键盘
	 * 
	 * @param imm
	 */
	public void showDeliver(InputMethodManager imm) {
		relativeLayout.setVisibility(View.VISIBLE);
		editText.requestFocus();
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * After this, a late network reply is dropped.
	 */
	public void clear() {
		activity = null;
	}

	/**
	 * 发表评论
	 */
	private void sendComment() {

		String content = editText.getText().toString();
		// Only an empty string is rejected; text made only of spaces is still sent.
		if (!"".equals(content)) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

			String url = activity.getBaseContext().getString(
					R.string.commentDeliverUrl);
			// Only the content is URL-encoded; newsId is appended as given.
			url = url + "newsId=" + newsId + "&content="
					+ URLEncoder.encode(content);

			Comment comment = new Comment();
			comment.setNewsid(newsId);
			comment.setContent(content);
			comment.setCtime(getCurDate());
			comment.setAuthor(activity.getString(R.string.feedback_author_self));

			// The send time in milliseconds becomes the request tag. The controls are disabled
			// just below, so a second send waits until a reply or a type 1 error re-enables them.
			String tag = String.valueOf(new Date().getTime());
			comments.put(tag, comment);

			// 1 and 33 are the entity type and operation type that onDataReady checks before it
			// treats a reply as the result of a comment post.
			Utility2_1.getNetData(this, url, 1, tag, 33);

			editText.setEnabled(false);
			deliverBtn.setEnabled(false);

			Toast.makeText(
					activity.getBaseContext(),
					activity.getBaseContext().getString(
							R.string.comment_deliver_loading),
					Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(activity.getBaseContext(),
					activity.getBaseContext().getString(R.string.comments_none),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDataError(BaseEntity baseEntity) {
		// Only type 1 requests turn the controls back on; errors of any other type leave them as
		// they are, and so does an error that comes after the screen was left.
		if (baseEntity.getEntityType() == 1 && activity != null) {
			Toast.makeText(
					activity.getBaseContext(),
					activity.getBaseContext().getString(
							R.string.networkNotAvailable), Toast.LENGTH_SHORT)
					.show();
			
			editText.setEnabled(true);
			deliverBtn.setEnabled(true);

		}
	}

	@Override
	public void onDataReady(BaseEntity baseEntity) {
		// Any exception, including one raised while parsing the reply, is only printed, and the
		// controls then stay disabled.
		try {
			if (baseEntity.getEntityType() == 1
					&& baseEntity.getEntityOperationType() == 33) {
				CommentParse commentParse = new CommentParse(
						activity.getBaseContext(), baseEntity.getObject());
				commentParse.deliverParse();

				String reStatus = commentParse.getReStatus();
				// Only a "200" status saves the comment and clears the input. Any other status
				// keeps the typed text, and deliverParse has already shown the server's message.
				if ("200".equals(reStatus)) {
					saveComment(comments.get(baseEntity.getEntityIndex()));

					// Only a CommentActivity host gets its list reloaded, using the latest
					// comments stored for this newsId.
					if (activity instanceof CommentActivity) {
						((CommentActivity) activity).initList(
								getLastComment(newsId), false, true);
					}
					editText.setText("");
				}
				// The controls are re-enabled whether or not the server accepted the comment.
				editText.setEnabled(true);
				deliverBtn.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgress(BaseEntity baseEntity) {
	}

	/**
	 * 插入评论数据库
	 * 
	 * @param comment
	 */
	private void saveComment(Comment comment) {
		// Each call opens a new NewsDbAdapter on the activity's base context.
		NewsDbAdapter newsDbAdapter = new NewsDbAdapter(
				activity.getBaseContext());
		newsDbAdapter.saveComment(comment);
	}

	/**
	 * 获取最新列表
	 * 
	 * @return
	 */
	private ArrayList<Comment> getLastComment(String newsId) {
		NewsDbAdapter newsDbAdapter = new NewsDbAdapter(
				activity.getBaseContext());
		return newsDbAdapter.getLastComment(newsId);
	}
	
	/**
	 * 获得当前时间
	 * 
	 * @return
	 */
	private String getCurDate() {

		// Month/day and 24-hour time, with no year, in the same form as the times shown in the
		// list rows.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
		Date currentTime = new Date();

		return sdf.format(currentTime.getTime());
	}
}
