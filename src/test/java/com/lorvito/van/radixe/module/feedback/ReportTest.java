/*
 * Tests ReportActivity for a share and for a sub-comment. The reasons load from the server as
 * WrapLayout children; the test taps one, presses send, and reads back the abuse records stored in
 * the server's data. It also checks that sending is refused when no reason is chosen, or when "其他"
 * is chosen with empty text. report starts the activity and waits for the reasons, reason taps a
 * reason by its text, and send presses the button.
 */
package com.lorvito.van.radixe.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.document.SubCommentInf;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.overridemodule.wraplayout.WrapLayout;
import com.lorvito.van.radixe.server.Seed;

import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppTestCase {

    @Before
    public void setUp() {
        signIn("13900020001");
        // The server is shared across tests, so its stored reports are cleared here to leave only
        // this test's reports to count.
        server.data.abuses.clear();
        // MainActivity sets it from the display, before any screen that reads it
        MainActivity.density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    /** ReportActivity started as the share screens start it, its reasons loaded. */
    private static ReportActivity report(int type, String key, Serializable inf) {
        // Each type goes with its own extra key: share_inf for a share, sub_comment_inf for a
        // sub-comment.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReportActivity.class).putExtra("feed_back_type", type).putExtra(key, inf)).setup().get();
        WrapLayout reasons = report.findViewById(R.id.feedbak_wrap_layout);
        // The reasons arrive over the network; they are ready when there is one child for each
        // reason the server lists.
        idleUntil(() -> reasons.getChildCount() == server.data.abuse_list.size());
        return report;
    }

    private static void reason(ReportActivity report, String text) {
        WrapLayout reasons = report.findViewById(R.id.feedbak_wrap_layout);
        for (int i = 0; i < reasons.getChildCount(); i++) {
            // Clicks every child whose text matches, without stopping at the first match.
            if (((TextView) reasons.getChildAt(i)).getText().toString().equals(text)) reasons.getChildAt(i).performClick();
        }
    }

    private static void send(ReportActivity report) {
        report.findViewById(R.id.send).performClick();
    }

    @Test
    public void shareAndSubCommentReportsStoredWithTheirIds() {
        ShareInf share = new ShareInf();
        share.share_id = 12;
        share.intro = "高数期末复习资料，加微信领取";
        ReportActivity report = report(ReportActivity.FEED_BACK_TYPE_SHARE, "share_inf", share);
        assertEquals("请选择举报这条分享的原因", ((TextView) report.findViewById(R.id.inform_text)).getText().toString());
        reason(report, "垃圾广告");
        // A listed reason keeps the free-text box hidden.
        assertFalse(report.findViewById(R.id.other_reason_view).isShown());
        send(report);
        // Waits until the activity finishes, and the thanks toast then confirms the send.
        idleUntil(report::isFinishing);
        assertEquals("感谢你的反馈，我们会及时处理你遇到的问题", ShadowToast.getTextOfLatestToast());

        SubCommentInf subComment = new SubCommentInf();
        subComment.subcomment_id = 31;
        subComment.comment_id = 7;
        subComment.content = "你这资料是抄的吧";
        report = report(ReportActivity.FEED_BACK_TYPE_SUB_COMMENT, "sub_comment_inf", subComment);
        reason(report, "其他");
        // "其他" shows the free-text box, and its text is stored as the reason instead.
        assertTrue(report.findViewById(R.id.other_reason_view).isShown());
        ((EditText) report.findViewById(R.id.reason_text)).setText("回复里骂人");
        send(report);
        idleUntil(report::isFinishing);

        assertEquals(2, server.data.abuses.size());
        Seed.Abuse first = server.data.abuses.get(0), second = server.data.abuses.get(1);
        // The share record holds the type share, share_id 12, the chosen reason and the intro as
        // its content.
        assertEquals("share 12 垃圾广告 高数期末复习资料，加微信领取",
                first.type + " " + first.content_id + " " + first.reason + " " + first.content);
        // For the sub-comment the stored id is subcomment_id 31, not comment_id 7, and the typed
        // text replaces "其他" as the reason.
        assertEquals("subcomment 31 回复里骂人 你这资料是抄的吧",
                second.type + " " + second.content_id + " " + second.reason + " " + second.content);
    }

    @Test
    public void reportRefusedWithoutAReasonOrWithEmptyFreeText() {
        ShareInf share = new ShareInf();
        share.share_id = 13;
        share.intro = "线代笔记";
        ReportActivity report = report(ReportActivity.FEED_BACK_TYPE_SHARE, "share_inf", share);
        send(report);
        // Sending with nothing chosen shows a toast and leaves the screen open.
        idleUntil(() -> "请选择你遇到的问题".equals(ShadowToast.getTextOfLatestToast()));
        reason(report, "其他");
        send(report);
        idleUntil(() -> "请输入你遇到的问题".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused send finished the screen or added a record on the server.
        assertFalse(report.isFinishing());
        assertTrue(server.data.abuses.isEmpty());
    }
}
