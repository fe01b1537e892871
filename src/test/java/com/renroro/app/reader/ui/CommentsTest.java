package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Data;

/** A book's comments: the list from the detail page, sending, replying, the rules they rest on. */
@RunWith(AppTestRunner.class)
public class CommentsTest {

	private AppHost host;

	@Before
	public void setUp() {
		// Resetting Data stops comments added by earlier tests from changing the row counts.
		Data.reset();
		// a phone used by touch: a list keeps no selected row that would scroll it by itself
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		host = new AppHost();
	}

	/**
	 * Goes through the store and the detail page's 更多评论. The other tests start the list screen
	 * directly with a bookId extra.
	 */
	@Test
	public void fromTheDetailPageTheListShowsSendsAndReplies() {
		SocialTestSupport.openBookFromStore(host, "武神风暴");
		SocialTestSupport.tapText(host, "更多评论");
		TestCommentListActivity screen = host.waitFor(TestCommentListActivity.class, 10000);
		final ListView lv = (ListView) screen.findViewById(R.id.lv);
		waitRows(lv, 2);
		// Row 0 is the pinned comment. A new comment lands at row 1, below it.
		assertEquals("书友小明", author(lv, 0)); // the comment set on top comes first
		assertTrue(SocialTestSupport.texts(lv).contains("打斗写得干脆利落，追了。"));

		// This is the author name the list shows for the logged-in account.
		String me = "书友" + StorageUtils.getUserLoginInfo(host.app, "user_id");
		send(screen, "这书真的很好看啊");
		waitRows(lv, 3);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(me, author(lv, 1));
		assertEquals("这书真的很好看啊", content(lv, 1));
		// The input is emptied after a successful send.
		assertEquals("", input(screen).getText().toString());

		// Tapping a row's llComment fills the input with "回复<author>:". append keeps that prefix,
		// and the stored comment's parentId is the id of the tapped comment.
		row(lv, 2).findViewById(R.id.llComment).performClick(); // 夜读人's comment
		assertEquals("回复夜读人:", input(screen).getText().toString());
		input(screen).append("同感");
		screen.findViewById(R.id.btnComment).performClick();
		waitRows(lv, 4);
		assertEquals("回复夜读人:同感", content(lv, 1));
		assertEquals(commentIdOf("夜读人", "31912669"), stored("回复夜读人:同感").parentId);
	}

	@Test
	public void theReplyTargetEndsWithTheReplyAndAnEmptyCommentIsRefused() {
		// Comments in this test are sent as account 100002.
		StorageUtils.setUserLoginInfo(host.app, "user_id", "100002");
		TestCommentListActivity screen = open("31912669");
		ListView lv = (ListView) screen.findViewById(R.id.lv);
		waitRows(lv, 2);

		row(lv, 0).findViewById(R.id.llComment).performClick();
		input(screen).append("谢谢");
		screen.findViewById(R.id.btnComment).performClick();
		waitRows(lv, 3);
		assertEquals(commentIdOf("书友小明", "31912669"), stored("回复书友小明:谢谢").parentId);

		send(screen, "第二条评论");
		waitRows(lv, 4);
		// The reply target is cleared once the reply is sent, so a plain comment that follows has
		// an empty parentId.
		assertEquals("a comment after a reply replies to nothing", "", stored("第二条评论").parentId);

		int before = Data.get().commentsOf("31912669").size();
		// Whitespace alone is refused: it only toasts, and neither the server nor the list gains a
		// comment.
		send(screen, "   ");
		host.pump(500);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Data.get().commentsOf("31912669").size());
		assertEquals(4, SocialTestSupport.rows(lv));
	}

	@Test
	public void twentyAPageMoreOnScrollingAndAShortPageEndsThePaging() {
		Data d = Data.get();
		// Twenty-five comments by account 100001 fill one full page of twenty and a second page of
		// five.
		for (int i = 1; i <= 25; i++) {
			d.addComment("40010002", d.byAccount("100001"), "评论" + i, "");
		}
		TestCommentListActivity screen = open("40010002");
		final ListView lv = (ListView) screen.findViewById(R.id.lv);
		waitRows(lv, 20);

		SocialTestSupport.scrollToEnd(host, lv);
		waitRows(lv, 25);
		TextView footer = SocialTestSupport.footerText(lv);
		// The five-row page was short, which ends the paging: scrolling again loads nothing, and
		// the footer reads 已经到底了.
		SocialTestSupport.scrollToEnd(host, lv);
		host.pump(1000);
		assertEquals(25, SocialTestSupport.rows(lv));
		assertTrue(footer.isShown());
		assertEquals("已经到底了", footer.getText().toString());
	}

	// ---- helpers

	private TestCommentListActivity open(String bookId) {
		host.start(new Intent(host.app, TestCommentListActivity.class).putExtra("bookId", bookId));
		return host.waitFor(TestCommentListActivity.class, 10000);
	}

	private void waitRows(final ListView lv, final int n) {
		// On timeout the message gives the count actually found and the visible texts. The short
		// pump after the wait lets the rows settle.
		assertTrue("expected " + n + " comments, found " + SocialTestSupport.rows(lv) + ":\n" + host.visibleTexts(),
				host.runUntil(new AppHost.Condition() {
					public boolean done() {
						return SocialTestSupport.rows(lv) == n;
					}
				}, 10000));
		host.pump(100);
	}

	private void send(TestCommentListActivity screen, String text) {
		input(screen).setText(text);
		screen.findViewById(R.id.btnComment).performClick();
	}

	private static EditText input(TestCommentListActivity screen) {
		return (EditText) screen.findViewById(R.id.etInput);
	}

	/** The shown row of the comment at this position (the list shows the first rows). */
	private static View row(ListView lv, int position) {
		// Maps an adapter position to a child index by subtracting the first visible position. A
		// position that is off screen gets null from getChildAt.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String author(ListView lv, int position) {
		return ((TextView) row(lv, position).findViewById(R.id.tvUsername)).getText().toString();
	}

	private static String content(ListView lv, int position) {
		return ((TextView) row(lv, position).findViewById(R.id.tvText)).getText().toString();
	}

	/**
	 * Returns the id of the first comment by that author on the book, or throws AssertionError
	 * when there is none.
	 */
	private static String commentIdOf(String author, String bookId) {
		for (Data.Comment c : Data.get().commentsOf(bookId)) {
			if (author.equals(c.author)) {
				return c.id;
			}
		}
		throw new AssertionError("no comment by " + author);
	}

	/**
	 * Searches the comments of every book for an exact match of content and returns the first one
	 * found.
	 */
	private static Data.Comment stored(String content) {
		for (Data.Comment c : Data.get().comments) {
			if (content.equals(c.content)) {
				return c;
			}
		}
		throw new AssertionError("not stored: " + content);
	}
}
