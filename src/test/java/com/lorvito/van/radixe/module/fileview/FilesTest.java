/*
 * Tests the file screens against the server replacement, with FileDownloader doing real transfers.
 * The cases are: listing a share's files; a paid download that saves the file and opens it; a
 * download refused when the user's points are short; and an online view that caches the file
 * before the viewer shows its error. idleTimedUntil extends idleUntil so that FileDownloader's
 * service and its delayed callbacks run. file and bytes read the server's seeded files and the
 * content served for each.
 */
package com.lorvito.van.radixe.module.fileview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.share.FileListActivity;
import com.lorvito.van.radixe.server.FilesApi;
import com.lorvito.van.radixe.server.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FilesTest extends AppTestCase {
    /**
     * The sandbox application, used for building intents, granting permissions and reading the
     * queue of started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Both storage permissions, because downloads write under external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** FileDownloader keeps its service in a singleton: let it go with this test's application. */
    @After
    public void unbindDownloadService() {
        FileDownloader.getImpl().unBindService();
    }

    /**
     * idleUntil as the system would run it: the service FileDownloader starts (Robolectric starts
     * none by itself) is started, and the main looper's clock runs (FileDownloader hands its
     * callbacks over after 10 ms).
     */
    private void idleTimedUntil(BooleanSupplier done) {
        idleUntil(() -> {
            // Starts at most one queued service per round; any later service is picked up on a
            // later round.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                // Built as the service class FileDownloader uses in the main process, and given a
                // start command so that it begins its work.
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            // Moves the looper's clock forward 10 ms, so callbacks posted with that delay become
            // due and run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return done.getAsBoolean();
        });
    }

    private static FileInf file(int id) {
        // Ids count from 1 and the list from 0, so file 1 is the first seeded entry, turned into a
        // FileInf by FilesApi.served.
        return FilesApi.served(server.data.files.get(id - 1));
    }

    private static byte[] bytes(FileInf file) {
        // The contents are keyed by file_url without the server's base url, i.e. by its path on
        // the server.
        return server.data.file_contents.get(file.file_url.substring(server.url.length())).getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void shareFilesListedAndOneDownloadedForPoints() throws Exception {
        User user = signIn("13900010001");
        // 5 points cover the 2.0 price checked below and leave 3.
        user.money = 5;
        ShareInf share = new ShareInf();
        share.file_list = new ArrayList<>();
        share.file_list.add(file(1));
        share.file_list.add(file(2));
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class,
                new Intent(app, FileListActivity.class).putExtra("shareInf", share)).setup().get();
        RecyclerView rows = list.findViewById(R.id.file_list_recyclerView);
        // The rows appear after a network round trip, one row for each of the two files.
        idleUntil(() -> rows.getChildCount() == 2);
        FileInf pdf = share.file_list.get(0);
        // Row 1 shows the second file, and the first row's detail line joins the download count,
        // the size and the price.
        assertEquals("线性代数公式汇总.txt", ((TextView) rows.getChildAt(1).findViewById(R.id.file_name)).getText().toString());
        assertEquals(pdf.download_count + "次下载 · 617B · 2.0火锅劵",
                ((TextView) rows.getChildAt(0).findViewById(R.id.cal_text_dis)).getText().toString());

        // without Tencent's X5 core the reader takes no type: the file goes to the download screen
        rows.getChildAt(0).performClick();
        // Clicking the first row leads to the download screen, not to a reader.
        FileDownloadActivity download = next(list, FileDownloadActivity.class);
        download.findViewById(R.id.download_button).performClick();
        // Done when the download screen starts the activity that opens the saved file.
        idleTimedUntil(() -> shadowOf(download).peekNextStartedActivity() != null);

        File saved = new File(Environment.getExternalStorageDirectory(), "CrazyE/CrazyE_files/高等数学期末复习提纲_1.pdf");
        assertArrayEquals(bytes(pdf), Files.readAllBytes(saved.toPath()));
        Intent open = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The URI puts the provider's external path first and percent-encodes the UTF-8 bytes of
        // the file name.
        assertEquals("content://com.lorvito.van.radixe.fileprovider/external/CrazyE/CrazyE_files/"
                + "%E9%AB%98%E7%AD%89%E6%95%B0%E5%AD%A6%E6%9C%9F%E6%9C%AB%E5%A4%8D%E4%B9%A0%E6%8F%90%E7%BA%B2_1.pdf", open.getDataString());
        assertEquals("下载完成", ((TextView) download.findViewById(R.id.download_progress_text)).getText().toString());
        // Afterwards the user is charged 2 of 5 points, the download is recorded once, the
        // server's count rises by one, and one -2 transaction names the file.
        assertEquals(3f, user.money, 0);
        assertEquals(List.of(1), user.downloads);
        assertEquals(pdf.download_count + 1, server.data.files.get(0).download_count);
        assertEquals(-2f, user.transactions.get(0).change, 0);
        assertEquals("下载文件《高等数学期末复习提纲.pdf》", user.transactions.get(0).msg);
    }

    @Test
    public void downloadRefusedWhenPointsAreShort() {
        User user = signIn("13900010002");
        // One point is below the 2.0 price.
        user.money = 1;
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class,
                new Intent(app, FileDownloadActivity.class).putExtra("file_inf", file(1))).setup().get();
        download.findViewById(R.id.download_button).performClick();
        idleUntil(() -> "火锅劵不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal nothing has changed, on the server or on disk.
        assertEquals(1f, user.money, 0);
        assertTrue(user.downloads.isEmpty());
        assertTrue(user.transactions.isEmpty());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "CrazyE/CrazyE_files/高等数学期末复习提纲_1.pdf").exists());
    }

    @Test
    public void onlineFileFetchedIntoTheCacheThenTheViewerShowsItsError() throws Exception {
        User user = signIn("13900010003");
        FileInf txt = file(2);
        // FILE_VIEW_ONLINE makes the screen fetch the file by itself as it opens.
        TBSFileActivity view = Robolectric.buildActivity(TBSFileActivity.class, new Intent(app, TBSFileActivity.class)
                .putExtra("file_inf", txt).putExtra("file_view_type", TBSFileActivity.FILE_VIEW_ONLINE)).setup().get();
        // The download button is visible before the fetch completes.
        assertTrue(view.findViewById(R.id.download_button).isShown());
        // the download ends in the reader, which can't open files here without Tencent's X5 core
        idleTimedUntil(() -> view.findViewById(R.id.error_view).isShown());
        // The fetched bytes are in the external cache directory and match what the server serves.
        assertArrayEquals(bytes(txt), Files.readAllBytes(new File(app.getExternalCacheDir(), ".cash_files/.2.txt").toPath()));
        assertFalse(view.findViewById(R.id.loading_view).isShown() || view.findViewById(R.id.download_button).isShown());
        // Viewing online also counts as a download of file 2 for this user.
        assertEquals(List.of(2), user.downloads);

        Toolbar more = view.findViewById(R.id.more);
        // Menu actions are triggered through the toolbar's menu, as a tap would trigger them.
        more.getMenu().performIdentifierAction(R.id.share_file, 0);
        // Sharing from this screen only shows a toast here; no share is started.
        idleUntil(() -> "请先下载文件".equals(ShadowToast.getTextOfLatestToast()));
        more.getMenu().performIdentifierAction(R.id.feed_back, 0);
        // Reporting opens ReportActivity, which uses the wording for a file.
        ReportActivity report = next(view, ReportActivity.class);
        assertEquals("请选择举报这个文件的原因", ((TextView) report.findViewById(R.id.inform_text)).getText().toString());
    }
}
