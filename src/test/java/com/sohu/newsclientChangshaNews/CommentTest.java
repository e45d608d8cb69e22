/*
 * Drives the comment screen under Robolectric against the server object from AppTestBase, checking
 * listing, paging, pull-to-refresh, posting, and the refusal of empty or failed posts. Each test
 * opens the screen for news item 2001 through open(), which waits for the first page of comments
 * to arrive. The tests read rows through getListAdapter() and item(), and read back what a post
 * sent with server.comments("2001").
 */
package com.sohu.newsclientChangshaNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.sohu.newsclientChangshaNews.nui.Comment;
import com.sohu.newsclientChangshaNews.nui.CommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {

	/**
	 * Builds and starts the activity with newsId 2001. The list fills from a background request,
	 * so this waits for a non-empty adapter instead of asserting right after setup.
	 */
	private CommentActivity open() throws Exception {
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("newsId", "2001"))
				.setup().get();
		waitUntil(() -> a.getListAdapter().getCount() > 0);
		return a;
	}

	private static Comment item(CommentActivity a, int position) {
		return (Comment) a.getListAdapter().getItem(position);
	}

	private static void post(CommentActivity a, String text) {
		((EditText) a.findViewById(R.id.comment_deliver_edit)).setText(text);
		a.findViewById(R.id.comment_deliver_btn).performClick();
	}

	@Test
	public void listsTheCommentsAndPostsOne() throws Exception {
		CommentActivity a = open();
		// The first page holds 20 of the 22 comments the server keeps for 2001, which
		// anEmptyCommentIsRefused counts. The newest comment is at position 0.
		assertEquals(20, a.getListAdapter().getCount());
		assertEquals("第22条评论", item(a, 0).getContent());
		post(a, "地铁终于通了");
		// A post puts the new comment on top, so the count goes from 20 to 21 and row 0 carries
		// the posted text under the feedback_author_self name. The server stores it first, with
		// the text at index 1, and the input box is emptied.
		waitUntil(() -> a.getListAdapter().getCount() == 21);
		assertEquals("地铁终于通了", item(a, 0).getContent());
		assertEquals(context.getString(R.string.feedback_author_self), item(a, 0).getAuthor());
		assertEquals("地铁终于通了", server.comments("2001").get(0)[1]);
		assertEquals("", ((EditText) a.findViewById(R.id.comment_deliver_edit)).getText().toString());

		// my comment stays on top of the server's list when it is opened again
		CommentActivity again = open();
		assertEquals("地铁终于通了", item(again, 0).getContent());
	}

	@Test
	public void loadsMorePagesUntilTheLast() throws Exception {
		CommentActivity a = open();
		Button more = a.findViewById(R.id.show_more_btn);
		assertTrue(more.isEnabled());
		more.performClick();
		// One more page brings the remaining 2 comments (20 + 2 = 22), and the oldest lands at
		// position 21. With nothing left to load, the button shows the end text and is disabled.
		waitUntil(() -> a.getListAdapter().getCount() == 22);
		assertEquals("第1条评论", item(a, 21).getContent());
		assertEquals(context.getString(R.string.commentbtn_more_end), more.getText().toString());
		assertTrue(!more.isEnabled());
	}

	@Test
	public void pullingTheListDownRefreshesIt() throws Exception {
		CommentActivity a = open();
		// The new comment goes to the head of the server's list so that the refresh has something
		// new to put on row 0.
		server.comments("2001").add(0, new String[] { "读者", "刚刚发表的评论", "12/12 09:00" });
		Thread.sleep(600);// the network thread takes the same address again once its pause after a task is over
		View pull = a.findViewById(R.id.comment_updateview);
		// The touch goes down at y=10 and moves to 40, then 200, a 190-pixel pull that shows the
		// header (child 0) before release. Lifting the finger starts the reload, after which the
		// update_end toast appears and the header is hidden again.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 200, 0));
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) pull).getChildAt(0).getVisibility());
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 200, 0));
		waitUntil(() -> "刚刚发表的评论".equals(item(a, 0).getContent()));
		assertEquals(context.getString(R.string.update_end), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ((android.view.ViewGroup) pull).getChildAt(0).getVisibility());
	}

	@Test
	public void anEmptyCommentIsRefused() throws Exception {
		CommentActivity a = open();
		post(a, "");
		assertEquals(context.getString(R.string.comments_none), ShadowToast.getTextOfLatestToast());
		// An empty text is refused on the device with the comments_none toast, and the server
		// still holds its 22 comments.
		assertEquals(22, server.comments("2001").size());
	}

	@Test
	public void aFailedPostGivesTheTextBack() throws Exception {
		CommentActivity a = open();
		// With the server stopped, the post fails. The screen shows networkNotAvailable,
		// re-enables the input, keeps the typed text for another try, and the list stays at 20.
		server.stop();
		post(a, "发不出去");
		waitUntil(() -> context.getString(R.string.networkNotAvailable).equals(ShadowToast.getTextOfLatestToast()));
		EditText edit = a.findViewById(R.id.comment_deliver_edit);
		assertTrue(edit.isEnabled());
		assertEquals("发不出去", edit.getText().toString());
		ListAdapter list = a.getListAdapter();
		assertEquals(20, list.getCount());

		// a failure that comes after the screen was left is dropped, not shown on the gone screen
		post(a, "还是发不出去");
		// The screen is finished before the failed request reports back; the sleep and idle let
		// that report reach the main looper. The test has no assertion here, so it passes as long
		// as handling the report on the finished screen throws nothing.
		a.finish();
		Thread.sleep(1500);// the refused request reports back
		shadowOf(Looper.getMainLooper()).idle();
	}
}
