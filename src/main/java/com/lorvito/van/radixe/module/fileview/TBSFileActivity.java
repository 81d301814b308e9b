/*
 * Shows a document inside an embedded TbsReaderView, either straight from a local path or, for
 * online files, from a saved copy or a fresh download. onCreate reads a serialized FileInf and a
 * view type from the intent. Local files open at once. Online files go through isFileDownload,
 * which looks for a saved copy; if there is none, getFileInf checks the server, storage permission
 * is requested, and downloadFile/downloadStart fetch the file into a hidden cache file that
 * displayFile then opens. Each path toggles the loading, error and download-button views, and
 * downloadFilePath is the file the share menu item acts on.
 */
package com.lorvito.van.radixe.module.fileview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.FileUtils;
import com.lorvito.van.radixe.commonutils.PermissionUtils;
import com.lorvito.van.radixe.commonutils.ShareUtils;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.ResponseCallBack;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.IOException;

public class TBSFileActivity extends BaseActivity implements TbsReaderView.ReaderCallback, View.OnClickListener {

    /**
     * Values for the "file_view_type" intent extra; online also selects the menu that has a
     * feedback item and enables the download button.
     */
    public static final int FILE_VIEW_ONLINE = 1;
    public static final int FILE_VIEW_LOCAL = 0;
    private TbsReaderView mTbsReaderView;
    private RelativeLayout downloadButton;
    private LinearLayout errorView;
    LinearLayout loadingView;
    private TextView loadProText;
    private Toolbar more;
    private BaseDownloadTask singleTask;
    /**
     * singleTaskId holds the id returned by start(), so onDestroy can pause that exact download.
     */
    private int viewType = FILE_VIEW_LOCAL, singleTaskId = 0;
    FileInf fileInf;
    Handler handler = new Handler();
    /**
     * Read by the share menu item, which checks that the file exists before sharing it.
     */
    String downloadFilePath = "";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbsfile);
        setStatusBarWhite();
        Intent intent = getIntent();
        // A missing extra leaves fileInf null, which the else branch below handles by showing only
        // the error view and hiding the toolbar.
        fileInf = (FileInf) intent.getSerializableExtra("file_inf");
        // Falls back to local viewing when the caller gives no type.
        viewType = intent.getIntExtra("file_view_type", FILE_VIEW_LOCAL);
        initial();
        if (fileInf != null) {
            Log.d("FileInf", fileInf.toString());
            if (viewType == FILE_VIEW_LOCAL) {
                loadingView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                downloadFilePath = fileInf.file_local_path;
                // A local file needs no loading or download UI, so all three overlays are hidden
                // before opening.
                displayFile(fileInf.file_local_path, fileInf.file_type);
            } else if (viewType == FILE_VIEW_ONLINE) {
                isFileDownload();
            }
        } else {
            more.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void isFileDownload() {
        // Looks for an earlier saved copy under the external storage "CrazyE/CrazyE_files" folder,
        // named by FileUtils.getFileSaveName from the file's name and id.
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/CrazyE/CrazyE_files",
                FileUtils.getFileSaveName(fileInf.file_name, fileInf.file_id));
        if (file.exists()) {
            downloadFilePath = file.getAbsolutePath();
            downloadButton.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            displayFile(file.getAbsolutePath(), fileInf.file_type);
        } else {
            // The download button and the loading view are both shown while the file info request
            // is pending.
            downloadButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            getFileInf();
        }
    }

    private void getFileInf() {
        // Only the HTTP status decides what happens next; the response body is not read.
        OkHttpUtils.doGet("/v2/files/" + fileInf.file_id, new ResponseCallBack() {
            @Override
            public void onRe(String json, final int code) throws IOException {
                // The handler was built with the activity on its thread, so posting moves the view
                // changes off the network callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a 2xx status the download starts only after storage permission is
                        // granted, and the file id is used as the cache file's base name. Any
                        // other status just hides the loading view and leaves the error view
                        // hidden.
                        if (code >= 200 && code < 300) {
                            PermissionUtils.getStoragePermission(TBSFileActivity.this,
                                    permissions -> downloadFile(fileInf.file_url, String.valueOf(fileInf.file_id), fileInf.file_type));
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private void initial() {
        findViewById(R.id.back).setOnClickListener(this);
        downloadButton = findViewById(R.id.download_button);
        errorView = findViewById(R.id.error_view);
        loadingView = findViewById(R.id.loading_view);
        loadProText = findViewById(R.id.load_progress_text);
        more = findViewById(R.id.more);
        downloadButton.setOnClickListener(this);
        // The activity is passed as the reader's callback, so reader events arrive in
        // onCallBackAction.
        mTbsReaderView = new TbsReaderView(this, this);
        RelativeLayout tbsView = findViewById(R.id.tbsView);
        // MATCH_PARENT for both width and height, so the reader fills the container.
        tbsView.addView(mTbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The "more" toolbar acts as the action bar, so the menu inflated in onCreateOptionsMenu
        // appears in it.
        setSupportActionBar(more);
        more.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.feed_back:
                        Intent intent = new Intent(TBSFileActivity.this, ReportActivity.class);
                        // The feedback screen gets the same FileInf with the file feedback type.
                        intent.putExtra("file_inf", fileInf);
                        intent.putExtra("feed_back_type", ReportActivity.FEED_BACK_TYPE_FILE);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case R.id.share_file:
                        // Sharing needs the file at downloadFilePath to exist; otherwise a toast
                        // asks the user to download it first.
                        if (new File(downloadFilePath).exists()) {
                            ShareUtils.shareFile(TBSFileActivity.this, downloadFilePath);
                        } else {
                            IToast.show("请先下载文件");
                        }
                        break;
                    default:
                        break;
                }
                // Every item, unknown ones included, is reported as handled.
                return true;
            }
        });
    }

    final void downloadFile(String url, String fileName, final String fileType) {
        File cacheDir = new File(getExternalCacheDir(), "/.cash_files");
        boolean isOk;
        // If the cache folder cannot be created, the error view is shown and no download is tried.
        if (!cacheDir.exists()) {
            isOk = cacheDir.mkdirs();
        } else {
            isOk = true;
        }
        if (isOk) {
            // For example, fileName "42" and fileType "pdf" give "<cache>/.cash_files/.42.pdf";
            // the leading dot hides the file.
            final String savePath = cacheDir.getPath() + "/." + fileName + "." + fileType;
            File file = new File(savePath);
            // A copy already in the cache is opened directly instead of being downloaded again.
            if (file.exists()) {
                loadingView.setVisibility(View.GONE);
                displayFile(savePath, fileType);
            } else {
                downloadStart(url, savePath, fileType);
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    private void downloadStart(String url, final String savePath, final String fileType) {
        // With false, savePath is the target file rather than a directory. Progress is reported up
        // to 100 times, and speed updates at most every 400 ms.
        singleTask = FileDownloader.getImpl().create(url)
                .setPath(savePath, false)
                .setCallbackProgressTimes(100)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Skips the update while the total size is unknown (0), which avoids
                        // dividing by zero.
                        if (totalBytes != 0) {
                            // The 100L multiply is done in long so large files do not overflow
                            // int; for example, 512 of 2048 bytes shows "已加载 25%".
                            loadProText.setText(String.format("已加载 %d%%", soFarBytes * 100L / totalBytes));
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        loadingView.setVisibility(View.GONE);
                        // Checks that the file really exists at savePath before handing it to the
                        // reader; if not, the error view is shown.
                        if (new File(savePath).exists()) {
                            displayFile(savePath, fileType);
                        } else {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                    }

                });
        // The task id is kept for pausing in onDestroy.
        singleTaskId = singleTask.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //重要: 退出时销毁
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
        // Pauses only a download that is still running, using the id from downloadStart.
        if (singleTask != null && singleTask.isRunning()) {
            FileDownloader.getImpl().pause(singleTaskId);
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
        // Reader callback actions are only logged.
        Log.d("call", "==================+++++====-=-=++" + integer);
    }

    /**
     * Passes the file path plus a temp directory at the external storage root. preOpen with the
     * file type decides whether the reader can open it.
     */
    private void displayFile(String localFilePath, String fileType) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", localFilePath);
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
        boolean result = mTbsReaderView.preOpen(fileType, false);
        if (result) {
            mTbsReaderView.openFile(bundle);
        } else {
            // An unsupported type shows the error view and hides the download button, so no retry
            // is offered.
            errorView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_button:
                // Only online files react. The FileInf is handed to FileDownloadActivity, and this
                // screen finishes so it does not stay on the back stack.
                if (viewType == FILE_VIEW_ONLINE) {
                    if (fileInf != null) {
                        Intent intent = new Intent(this, FileDownloadActivity.class);
                        intent.putExtra("file_inf", fileInf);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
                break;
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (viewType == FILE_VIEW_ONLINE) {
            getMenuInflater().inflate(R.menu.file_view_more_with_feedback_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.file_view_more_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
