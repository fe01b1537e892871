/*
 * Opens feedback from the fourth home tab and checks a fixed sequence of steps. First come the
 * common questions and one answer page, then the empty state of the user's own questions. Next, an
 * empty question is refused and two questions are sent, and finally the list is checked after the
 * stub server has answered one of them. The stub feedback list is shared with other tests and
 * guarded by the Data monitor, so reads copy matching entries under that lock, and this user's
 * earlier entries are removed first. Later steps rely on earlier ones: the count of two and the
 * reply order follow from the two sends.
 */
package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.AppTestRunner;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.utils.StorageUtils;

import stubserver.Data;

/** Feedback: the common questions, the user's own questions with the answers, a new question. */
@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

	/**
	 * Returns a copy of the stub entries whose userId equals the given one, taken under the Data
	 * lock so the app's own requests cannot change the list mid-loop; an unmatched id gives an
	 * empty list.
	 */
	private static List<Data.Feedback> feedbackOf(String userId) {
		List<Data.Feedback> l = new ArrayList<Data.Feedback>();
		Data d = Data.get();
		synchronized (d) {
			for (Data.Feedback f : d.feedback) {
				if (f.userId.equals(userId)) {
					l.add(f);
				}
			}
		}
		return l;
	}

	/**
	 * Types the text, presses send and pumps 200 ms so the request and its toast can happen before
	 * the caller checks them.
	 */
	private static void ask(AppHost host, FeedbackActivity feedback, String text) {
		((EditText) feedback.findViewById(R.id.my_qa_et1)).setText(text);
		feedback.findViewById(R.id.my_qa_btn).performClick();
		host.pump(200);
	}

	@Test
	public void feedbackShowsTheCommonQuestionsTheUsersOwnWithAnswersAndSendsANewOne() {
		final AppHost host = new AppHost();
		HomeFramentActivity home = host.home();
		((RadioGroup) home.findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
		host.pump(300);
		home.findViewById(R.id.onClick_Feedback_Event).performClick();
		final FeedbackActivity feedback = host.waitFor(FeedbackActivity.class, 5000);
		final String userId = StorageUtils.getUserLoginInfo(host.app, "user_id");
		synchronized (Data.get()) {
			// the device's guest account may have asked before, in an earlier test
			Data.get().feedback.removeAll(feedbackOf(userId));
		}

		// a common question and its answer
		ListView common = (ListView) feedback.findViewById(R.id.normal_qa_ListView);
		// The adapter count includes footer views, so they are subtracted before comparing with
		// the constant question array.
		assertEquals(Constant.NORMAL_QA.length, common.getAdapter().getCount() - common.getFooterViewsCount());
		// Position 2 is both the row and the index into NORMAL_QA and NORMAL_AS, so the detail
		// screen must show the third question and its answer.
		common.performItemClick(common.getAdapter().getView(2, null, common), 2, 2);
		FeedbackNormalInfoActivity info = host.waitFor(FeedbackNormalInfoActivity.class, 5000);
		assertEquals(Constant.NORMAL_QA[2], ((TextView) info.findViewById(R.id.normal_qa_e)).getText().toString());
		assertEquals(Constant.NORMAL_AS[2], ((TextView) info.findViewById(R.id.normal_as_e)).getText().toString());
		info.finish();
		host.waitFor(FeedbackActivity.class, 5000);

		// no questions yet
		feedback.findViewById(R.id.my_qa).performClick();
		host.pump(1500);
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.default_my_qa_l).getVisibility());
		assertEquals("您的反馈是我们进步的动力", ((TextView) feedback.findViewById(R.id.normal_as_e)).getText().toString());

		// an empty question is refused; two questions are sent
		ask(host, feedback, "");
		assertEquals("请输入要反馈的内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, feedbackOf(userId).size());
		ask(host, feedback, "书架能按更新时间排序吗？");
		assertTrue(AccountSteps.toasted(host, "您的意见已提交，请等待回复"));
		// Clearing the toast shadow makes the next check need a new toast rather than the one left
		// by the first send.
		ShadowToast.reset();
		ask(host, feedback, "夜间模式在哪里打开？");
		assertTrue(AccountSteps.toasted(host, "您的意见已提交，请等待回复"));
		assertEquals(2, feedbackOf(userId).size());

		// the server answers the first; the list shows the answer and "处理中" for the other
		Data.Feedback first = feedbackOf(userId).get(0);
		first.answer = "可以，长按书架选择排序方式。";
		feedback.findViewById(R.id.my_qa).performClick();
		final LinearLayout answers = (LinearLayout) feedback.findViewById(R.id.my_answer_l);
		// Four children means two question and reply pairs; the unanswered one shows the pending
		// text, and the answered one appends a space, a newline and its time as yyyy-MM-dd HH:mm.
		assertTrue(host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return answers.getChildCount() == 4;
			}
		}, 10000));
		// the newest first: question, reply, question, reply
		assertEquals("夜间模式在哪里打开？", ((TextView) answers.getChildAt(0).findViewById(R.id.normal_qa_e)).getText().toString());
		assertEquals("您好，该问题正在处理中，请耐心等待回复。",
				((TextView) answers.getChildAt(1).findViewById(R.id.normal_as_e)).getText().toString());
		assertEquals("书架能按更新时间排序吗？", ((TextView) answers.getChildAt(2).findViewById(R.id.normal_qa_e)).getText().toString());
		assertEquals("可以，长按书架选择排序方式。 \n" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(first.time)),
				((TextView) answers.getChildAt(3).findViewById(R.id.normal_as_e)).getText().toString());
		assertEquals(View.GONE, feedback.findViewById(R.id.default_my_qa_l).getVisibility());
	}
}
