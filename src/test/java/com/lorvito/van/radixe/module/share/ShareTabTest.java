/*
 * Robolectric tests of the share tab on the main screen, opened through MainScreenTest.mainScreen
 * for a freshly signed-in user. The tab's ViewPager holds the recommended feed (page 0), the
 * user's shares (1), local files (2) and downloads (3). page() switches pages and waits for rows,
 * and started() pops the next started intent to check where a tap led. The tests store shares on
 * the shared server through store() and then assert on list rows, dialogs, toasts and the intents
 * they start. Each started() call consumes one recorded intent, so the calls must follow the order
 * of the taps.
 */
package com.lorvito.van.radixe.module.share;

import static com.lorvito.van.radixe.module.share.ShareDetailTest.choose;
import static com.lorvito.van.radixe.module.share.ShareDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.common.ImageViewActivity;
import com.lorvito.van.radixe.module.common.WebViewActivity;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.fileview.FileDownloadActivity;
import com.lorvito.van.radixe.module.other.MainScreenTest;
import com.lorvito.van.radixe.module.share.fragment.adapter.CategoryHomeAdapter;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareListAdapter;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareMultiItemEntity;
import com.lorvito.van.radixe.server.Seed;
import com.lorvito.van.radixe.server.ShareApi;
import com.lorvito.van.radixe.server.User;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShareTabTest extends AppTestCase {
    private User user;

    @Before
    public void setUp() {
        user = signIn("1370014" + String.format("%04d", server.users.size()));
    }

    /** A share stored now, so the newest. */
    private static Seed.Share store(int authorId, String intro) {
        // Each stored share is in category 5 under a fixed nickname. It gets the newest id, so it
        // heads the feed.
        Seed.Share share = new Seed.Share();
        share.user_id = authorId;
        share.nickname = "王同学";
        share.category_id = 5;
        share.intro = intro;
        return ShareApi.store(share);
    }

    /** The main screen on the share tab, its recommended feed shown. */
    private MainActivity shareTab() {
        MainActivity main = MainScreenTest.mainScreen(user);
        main.findViewById(R.id.tab_share).performClick();
        // The feed list exists before its data arrives; the wait ends only when its adapter is the
        // real ShareListAdapter.
        idleUntil(() -> main.findViewById(R.id.recom_recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.recom_recyclerView)).getAdapter() instanceof ShareListAdapter);
        return main;
    }

    /** The list of the share tab's page index, once it holds rows rows. */
    private static RecyclerView page(MainActivity main, int index, int list, int rows) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Waits until the adapter's data holds exactly `rows` items, so a list that is still
        // loading is never returned.
        idleUntil(() -> main.findViewById(list) != null && ((BaseQuickAdapter<?, ?>) ((RecyclerView) main.findViewById(list)).getAdapter()).getData().size() == rows);
        return main.findViewById(list);
    }

    /** Checks the class of the activity that main started next; gives its extra (if one is named). */
    private static <T> T started(MainActivity main, Class<?> type, String extra) {
        // Taking the intent removes it, so each tap's intent is checked exactly once and in order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The cast is unchecked; a wrong type argument fails only where the caller uses the value.
        // A null extra name gives null.
        @SuppressWarnings("unchecked") T value = extra == null ? null : (T) intent.getExtras().get(extra);
        return value;
    }

    @Test
    public void homeShowsCategoriesSharesAndAnAdWithTheirTaps() {
        Seed.Share stored = store(9001, "数据结构第三章的笔记和习题");
        // One image and one file, so the row shows an image cell and a files view that each open
        // their own screen.
        stored.images.add("library");
        stored.files.add(1);
        MainActivity main = MainScreenTest.mainScreen(user);
        RecyclerView categories;
        // While this thread holds the server object's lock, server code that synchronizes on it
        // waits, so the category strip still shows its placeholders.
        synchronized (server) {
            main.findViewById(R.id.tab_share).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            categories = main.findViewById(R.id.category_dis_view);
            // placeholders until the first answer
            assertEquals(5, categories.getAdapter().getItemCount());
        }
        RecyclerView recom = main.findViewById(R.id.recom_recyclerView);
        // The wait ends once the real category adapter is set and the feed has more than one row.
        idleUntil(() -> categories.getAdapter() instanceof CategoryHomeAdapter && recom.getChildCount() > 1);
        List<CategoryInf> shown = ((CategoryHomeAdapter) categories.getAdapter()).getData();
        assertEquals(8, shown.size());
        categories.getChildAt(0).performClick();
        assertEquals(shown.get(0).category_name, this.<CategoryInf>started(main, CategoryDetailActivity.class, "category_inf").category_name);
        categories.scrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling to position 7, the last child shown is the "全部分类" entry that opens the
        // full category list.
        View all = categories.getChildAt(categories.getChildCount() - 1);
        assertEquals("全部分类", text(all, R.id.text));
        all.performClick();
        started(main, CategoryListActivity.class, null);

        // the newest share, then the ad placed before row 1
        assertEquals("数据结构第三章的笔记和习题", text(recom.getChildAt(0), R.id.intro));
        recom.getChildAt(1).performClick();
        // The ad row opens a web view at the URL this test server serves for the ad.
        assertEquals(server.url + "/images/canteen_origin.png", started(main, WebViewActivity.class, "url"));
        recom.getChildAt(1).findViewById(R.id.hide_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding the ad moves the second-newest share up into row 1.
        assertEquals(server.data.shares.get(server.data.shares.size() - 2).intro, text(recom.getChildAt(1), R.id.intro));

        View row = recom.getChildAt(0);
        row.performClick();
        assertEquals(stored.share_id, this.<ShareInf>started(main, ShareDetailActivity.class, "shareInf").share_id);
        row.findViewById(R.id.files_view).performClick();
        assertEquals(1, this.<ShareInf>started(main, FileListActivity.class, "shareInf").file_list.size());
        ((RecyclerView) row.findViewById(R.id.images_view)).getChildAt(0).performClick();
        assertEquals(1, this.<List<?>>started(main, ImageViewActivity.class, "image_list").size());
        // A long press opens a menu; "复制" copies the intro and shows a toast.
        row.performLongClick();
        choose("复制");
        assertEquals("已复制所有文字", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(stored.intro, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // a finger held down and lifted: only the long press's dialog, not the share's detail too
        long down = SystemClock.uptimeMillis();
        // The press is held past the long-press timeout before it is lifted.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        choose("举报");
        assertEquals(stored.share_id, this.<ShareInf>started(main, ReportActivity.class, "share_inf").share_id);
        // No further intent means the lifted finger did not also open the detail screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.share_search).performClick();
        started(main, ShareSearchActivity.class, null);
        main.findViewById(R.id.go_share).performClick();
        started(main, GoShareActivity.class, null);
    }

    @Test
    public void feedLoadsFurtherPagesWithoutRepeats() {
        // Forty-five shares on top of those seeded, so there are more than three pages.
        for (int i = 1; i <= 45; i++) store(9002, "二手教材第" + i + "本");
        RecyclerView recom = shareTab().findViewById(R.id.recom_recyclerView);
        List<ShareMultiItemEntity> feed = ((ShareListAdapter) recom.getAdapter()).getData();
        // The first page holds 21 items: 20 shares plus the ad. Each scroll to the end loads 20
        // more.
        idleUntil(() -> feed.size() == 21);
        recom.scrollToPosition(feed.size());
        idleUntil(() -> feed.size() == 41);
        recom.scrollToPosition(feed.size());
        idleUntil(() -> feed.size() > 41);
        int last = Integer.MAX_VALUE, shares = 0;
        for (ShareMultiItemEntity item : feed) {
            // The ad row has no shareInf and is skipped.
            if (item.shareInf == null) continue;
            // Share ids must strictly fall down the feed, which shows both newest-first order and
            // that no share is repeated across pages.
            assertTrue(item.shareInf.share_id < last);
            last = item.shareInf.share_id;
            shares++;
        }
        // Three pages of 20 cap the count at 60, or fewer if the server holds fewer shares.
        assertEquals(Math.min(60, server.data.shares.size()), shares);
    }

    @Test
    public void mySharesEmptyThenTheOnePostedAfterAPull() throws Exception {
        MainActivity main = shareTab();
        // The user has no shares yet, so the page holds 0 rows and shows the empty notice.
        RecyclerView mine = page(main, 1, R.id.my_share_recyclerView, 0);
        idleUntil(() -> main.findViewById(R.id.none_shares).isShown());
        store(user.id, "刚分享的实验报告");
        // The new share appears only after a pull to refresh.
        pull(main.findViewById(R.id.swip_refresh));
        idleUntil(() -> mine.getAdapter().getItemCount() > 0);
        assertEquals("刚分享的实验报告", text(mine.getChildAt(0), R.id.intro));
        assertFalse(main.findViewById(R.id.none_shares).isShown());
        mine.getChildAt(0).performClick();
        started(main, ShareDetailActivity.class, null);
    }

    @Test
    public void localFileListedAndOpened() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "CrazyE/CrazyE_files");
        // Fails if the directory already exists, so the test starts from a fresh folder.
        assertTrue(dir.mkdirs());
        File pdf = new File(dir, "期末提纲_1.pdf");
        Files.write(pdf.toPath(), new byte[]{1, 2, 3});
        // The .temp file is not listed, which is why the page waits for exactly one row.
        Files.write(new File(dir, "下载中.temp").toPath(), new byte[]{1});
        MainActivity main = shareTab();
        RecyclerView local = page(main, 2, R.id.local_file_list_recyclerView, 1);
        assertEquals("期末提纲_1.pdf", text(local.getChildAt(0), R.id.file_name));
        local.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file name is Uri-encoded in the data string, so the suffix is compared in encoded
        // form.
        assertTrue(open.getDataString().endsWith("/CrazyE/CrazyE_files/" + Uri.encode("期末提纲_1.pdf")));
        assertTrue(pdf.delete());
        local.getChildAt(0).performClick();
        // Tapping a listed file whose file has since been deleted shows "文件不存在" instead of opening
        // it.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsListedLastFirstAndFetchedOrReported() {
        // Downloads were added 2 then 1, and the list shows the last one first, so file 1 heads
        // it.
        user.downloads.add(2);
        user.downloads.add(1);
        MainActivity main = shareTab();
        RecyclerView downloads = page(main, 3, R.id.file_download_recyclerview, 2);
        assertEquals("高等数学期末复习提纲.pdf", text(downloads.getChildAt(0), R.id.file_name));
        downloads.getChildAt(0).performClick();
        assertEquals(1, this.<FileInf>started(main, FileDownloadActivity.class, "file_inf").file_id);
        downloads.getChildAt(1).performLongClick();
        choose("举报");
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(2, ((FileInf) report.getSerializableExtra("file_inf")).file_id);
        // A long press on row 1, file 2, opens the menu, and "举报" reports that file with the file
        // type.
        assertEquals(ReportActivity.FEED_BACK_TYPE_FILE, report.getIntExtra("feed_back_type", -1));
    }
}
