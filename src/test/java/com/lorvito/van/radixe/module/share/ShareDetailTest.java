/*
 * Robolectric tests of ShareDetailActivity and ShareSubCommentDetailActivity. Each screen is
 * opened with the ShareInf the server builds for the signed-in user from a stored share. The tests
 * cover how a seeded share is shown and refreshed, upvoting and undoing, the nickname and
 * empty-text checks on comments, comment paging, replies and what they are stored as replying to,
 * and the copy and report menu entries. The helpers text() and choose() are package-visible and
 * static because GoShareTest and ShareTabTest import them. The field `user` is reassigned in one
 * test so that open() builds the share as seen by a second signed-in user.
 */
package com.lorvito.van.radixe.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.document.CommentInf;
import com.lorvito.van.radixe.model.document.ImgInf;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.document.SubCommentInf;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.common.ImageViewActivity;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.server.Seed;
import com.lorvito.van.radixe.server.ShareApi;
import com.lorvito.van.radixe.server.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareDetailTest extends AppTestCase {
    private User user;

    @Before
    public void setUp() {
        // The phone number ends in the padded user count, so each test signs in a new user: with 7
        // users it is "13700130007".
        user = signIn("1370013" + String.format("%04d", server.users.size()));
        user.nick_name = SharedData.userInf.nick_name = "林同学";
        // MainActivity sets them from the display, before any share screen shows images
        MainActivity.density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        MainActivity.widthPixels = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /** A share of the author's, stored on the server. */
    private static Seed.Share share(int authorId, String author) {
        // Each new share is by the given author in category 1, with a fixed intro. The tests then
        // use the share that ShareApi.store returns.
        Seed.Share share = new Seed.Share();
        share.user_id = authorId;
        share.nickname = author;
        share.category_id = 1;
        share.intro = "第二章习题的解答";
        return ShareApi.store(share);
    }

    private static User author(int id, String nickname) {
        // A user object used only to author seeded comments; it is never signed in.
        User author = new User();
        author.id = id;
        author.nick_name = nickname;
        return author;
    }

    /** The detail screen started as the share lists start it: with the share as the list got it. */
    private ShareDetailActivity open(Seed.Share share) {
        // The extra is built by the server for `user`, so whether the share counts as upvoted or
        // as the user's own follows whichever user is current.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class)
                .putExtra("shareInf", ShareApi.shareInf(share, user));
        ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class, intent).setup().get();
        // The screen counts as loaded once its refresh indicator stops; the tests then read the
        // shown views.
        idleUntil(() -> !((SwipeRefreshLayout) detail.findViewById(R.id.swip_refresh)).isRefreshing());
        return detail;
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the rows shown (the footer, which tells whether more is loading, aside). */
    private static List<String> contents(RecyclerView list) {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.content);
            // Rows without a content view, such as the loading footer, are skipped.
            if (content != null) contents.add(content.getText().toString());
        }
        return contents;
    }

    /** Picks an entry of the list dialog shown last. */
    static void choose(String entry) {
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's list has no child rows until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), com.afollestad.materialdialogs.R.id.md_title).equals(entry)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no row has that title, instead of tapping nothing.
        throw new AssertionError("no entry " + entry);
    }

    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.comment_edittext)).setText(text);
        screen.findViewById(R.id.comment_send).performClick();
    }

    private static int upVoteIcon(ShareDetailActivity detail) {
        // The id of the resource the icon's drawable was made from, compared against up_gray and
        // up_tree.
        return shadowOf(((ImageView) detail.findViewById(R.id.upVote_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareShownWithImagesFilesAndCommentsAndRefreshed() throws Exception {
        // The server's first seeded share; the names, counts and texts asserted below come from
        // that seed.
        Seed.Share stored = server.data.shares.get(0);
        ShareDetailActivity detail = open(stored);
        View root = detail.getWindow().getDecorView();
        assertEquals("林小夏", text(root, R.id.nickname));
        assertEquals(stored.intro, text(root, R.id.intro));
        // The summary line gives the number of files, then the number of upvotes.
        assertEquals("3 个文件 · 1 个赞", text(root, R.id.cal_text));
        assertEquals("高等数学期末复习提纲.pdf", text(root, R.id.file_name_1));
        assertEquals("线性代数公式汇总.txt", text(root, R.id.file_name_2));
        // Two file names are shown, so the "more files" link appears for the third.
        assertTrue(detail.findViewById(R.id.view_more_file).isShown());
        RecyclerView comments = detail.findViewById(R.id.comment_recyclerview);
        assertEquals(List.of("提纲整理得很清楚，赞一个", "真题有答案吗？"), contents(comments));
        View asked = comments.getChildAt(1);
        RecyclerView replies = asked.findViewById(R.id.comment_children_recycleview);
        // Each reply preview reads "name: text", and a reply to a reply inserts the reply target
        // between them.
        assertEquals("林小夏: 有的，在文件最后几页", text(replies.getChildAt(0), R.id.comment_children_content));
        assertEquals("王同学 回复 林小夏: 谢谢学姐！", text(replies.getChildAt(1), R.id.comment_children_content));
        // Two replies are previewed and the rest are counted here, one in this seed.
        assertEquals("还有1条回复>", text(asked, R.id.comment_children_more));

        RecyclerView images = detail.findViewById(R.id.images_view);
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        // The index passed is the tapped image's position, 1 here.
        assertEquals(1, image.getIntExtra("image_index", -1));
        assertEquals(stored.images.size(), ((List<?>) image.getSerializableExtra("image_list")).size());
        detail.findViewById(R.id.files_view).performClick();
        Intent files = shadowOf(detail).getNextStartedActivity();
        // The files screen gets the whole ShareInf, with all three files.
        assertEquals(3, ((ShareInf) files.getSerializableExtra("shareInf")).file_list.size());

        // someone else upvotes meanwhile: a pull shows the server's count
        stored.upvotes.add(9003);
        SwipeRefreshLayout swipe = detail.findViewById(R.id.swip_refresh);
        pull(swipe);
        idleUntil(() -> "2".equals(text(root, R.id.upVote_dis)));
        assertEquals("3 个文件 · 2 个赞", text(root, R.id.cal_text));
        // Casting to Integer removes the value 9003 rather than the element at index 9003, which
        // restores the seeded share for other tests.
        stored.upvotes.remove((Integer) 9003);
    }

    @Test
    public void upvoteAndItsUndoFollowTheServer() {
        Seed.Share share = share(9002, "周一帆");
        // The share starts with one upvote, from 9001, so it reads 1 and the gray icon is shown.
        share.upvotes.add(9001);
        ShareDetailActivity detail = open(share);
        assertEquals(R.drawable.up_gray, upVoteIcon(detail));
        detail.findViewById(R.id.upVote_view).performClick();
        idleUntil(() -> "2".equals(text(detail.getWindow().getDecorView(), R.id.upVote_dis)));
        assertEquals(R.drawable.up_tree, upVoteIcon(detail));
        // The server appends the upvoter, so the list becomes [9001, user.id]; the second tap
        // removes that entry again.
        assertEquals(List.of(9001, user.id), share.upvotes);
        detail.findViewById(R.id.upVote_view).performClick();
        idleUntil(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.upVote_dis)));
        assertEquals(R.drawable.up_gray, upVoteIcon(detail));
        assertEquals(List.of(9001), share.upvotes);

        ShareDetailActivity own = open(share(user.id, user.nick_name));
        own.findViewById(R.id.upVote_view).performClick();
        // Upvoting one's own share shows this toast; the count still reads 1 afterwards.
        assertEquals("\uD83D\uDE0F", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> "1".equals(text(own.getWindow().getDecorView(), R.id.upVote_dis)));
    }

    @Test
    public void commentSentOnlyWithANicknameAndText() {
        user.nick_name = SharedData.userInf.nick_name = null;
        Seed.Share share = share(9002, "周一帆");
        ShareDetailActivity detail = open(share);
        assertTrue(detail.findViewById(R.id.none_comment_notice).isShown());
        // A top-level comment is a reply to the share's author, shown in the hint.
        assertEquals("回复 周一帆:", ((EditText) detail.findViewById(R.id.comment_edittext)).getHint().toString());

        send(detail, "写得很清楚");
        // The nickname is checked before the text, so even non-empty text is refused until a
        // nickname is set.
        assertEquals("还没有设置昵称哦", ShadowToast.getTextOfLatestToast());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("小林");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        send(detail, "");
        // After the nickname is set, an empty comment is refused with its own toast, and nothing
        // reaches the server.
        assertEquals("评论为空", ShadowToast.getTextOfLatestToast());
        assertTrue(share.comments.isEmpty());

        send(detail, "写得很清楚");
        RecyclerView comments = detail.findViewById(R.id.comment_recyclerview);
        idleUntil(() -> contents(comments).equals(List.of("写得很清楚")));
        assertEquals("小林", text(comments.getChildAt(0), R.id.nickname));
        assertFalse(detail.findViewById(R.id.none_comment_notice).isShown());
        // A sent comment clears the input box and is stored under the signed-in user's id.
        assertEquals("", ((EditText) detail.findViewById(R.id.comment_edittext)).getText().toString());
        assertEquals(user.id, share.comments.get(0).user_id);
    }

    @Test
    public void commentsPagedInTwoLoads() {
        Seed.Share share = share(9002, "周一帆");
        // Twenty-five comments, "第1条" through "第25条", all by user 9003.
        for (int i = 1; i <= 25; i++) {
            ShareApi.comment(share, author(9003, "王同学"), "第" + i + "条");
        }
        ShareDetailActivity detail = open(share);
        RecyclerView comments = detail.findViewById(R.id.comment_recyclerview);
        // The first load shows 20 comments, newest first, so they run from "第25条" down to "第6条".
        assertEquals(20, contents(comments).size());
        assertEquals("第6条", contents(comments).get(19));
        NestedScrollView scroll = detail.findViewById(R.id.nested_scrollview);
        // Scrolling to the content height minus the viewport height reaches the bottom, which
        // loads the remaining five.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        idleUntil(() -> contents(comments).size() == 25);
        assertEquals("第1条", contents(comments).get(24));
    }

    @Test
    public void repliesToTheCommentAndToAReplyStoredWithTheirTargets() {
        Seed.Share share = share(9002, "周一帆");
        // The comment is by 9002, the share's author, so a reply to it is stored as replying to
        // 9002.
        CommentInf comment = ShareApi.comment(share, author(9002, "周一帆"), "第三题怎么做？");
        ShareDetailActivity detail = open(share);
        RecyclerView comments = detail.findViewById(R.id.comment_recyclerview);
        comments.getChildAt(0).performClick();
        // Tapping a comment opens a menu; "回复" opens the reply thread screen.
        choose("回复");
        ShareSubCommentDetailActivity thread = next(detail, ShareSubCommentDetailActivity.class);
        assertEquals("第三题怎么做？", text(thread.getWindow().getDecorView(), R.id.comment_text));
        assertTrue(thread.findViewById(R.id.none_comment_notice).isShown());
        send(thread, "先求导再代入");
        RecyclerView replies = thread.findViewById(R.id.subcomment_recyclerview);
        idleUntil(() -> contents(replies).size() == 1);

        // another user answers that reply, from the reply preview
        User replier = user, other = signIn("1370014" + String.format("%04d", server.users.size()));
        other.nick_name = SharedData.userInf.nick_name = "王同学";
        user = other;
        ShareDetailActivity again = open(share);
        RecyclerView previews = again.findViewById(R.id.comment_recyclerview);
        // The first reply is shown as a preview on the comment row, in "name: text" form.
        assertEquals("林同学: 先求导再代入", text(previews.getChildAt(0), R.id.comment_children_content));
        previews.getChildAt(0).findViewById(R.id.comment_children_view).performClick();
        ShareSubCommentDetailActivity thread2 = next(again, ShareSubCommentDetailActivity.class);
        RecyclerView replies2 = thread2.findViewById(R.id.subcomment_recyclerview);
        assertEquals(List.of("先求导再代入"), contents(replies2));
        replies2.getChildAt(0).performClick();
        choose("回复");
        // Replying to a reply aims at that reply's author, and the hint shows it.
        assertEquals("回复 林同学:", ((EditText) thread2.findViewById(R.id.comment_edittext)).getHint().toString());
        send(thread2, "谢谢");
        // A reply to a reply is listed with the "回复 name: " prefix in front of its text.
        idleUntil(() -> contents(replies2).equals(List.of("先求导再代入", "回复 林同学: 谢谢")));

        SubCommentInf first = comment.children.get(0), second = comment.children.get(1);
        assertEquals("9002 周一帆", first.reply_to_id + " " + first.reply_to_name);
        // The second reply is by the new user and is stored as replying to the first replier's id
        // and nickname.
        assertEquals(other.id + " " + replier.id + " 林同学", second.user_id + " " + second.reply_to_id + " " + second.reply_to_name);

        replies2.getChildAt(0).performClick();
        choose("复制");
        ClipboardManager clipboard = (ClipboardManager) thread2.getSystemService(Context.CLIPBOARD_SERVICE);
        // "复制" puts the reply's plain text on the clipboard.
        assertEquals("先求导再代入", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        replies2.getChildAt(0).performClick();
        choose("举报");
        Intent report = shadowOf(thread2).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // "举报" opens the report screen with the sub-comment type and the reply itself.
        assertEquals(ReportActivity.FEED_BACK_TYPE_SUB_COMMENT, report.getIntExtra("feed_back_type", -1));
        assertEquals(first.subcomment_id, ((SubCommentInf) report.getSerializableExtra("sub_comment_inf")).subcomment_id);
    }
}
