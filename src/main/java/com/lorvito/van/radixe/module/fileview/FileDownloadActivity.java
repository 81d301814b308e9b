/*
 * Shows one file passed as the serializable "file_inf" extra, downloads it to a fixed folder on
 * external storage and then opens it. A tap on the button either opens an existing saved copy, or
 * gets storage permission and asks the server for /v2/files/{id}. Only that request's onOK starts
 * the FileDownloader task, whose listener drives the progress bar, the progress text and the
 * button label. The save path is built once in onCreate and shared by the existence checks, the
 * download target and both open calls. onDestroy pauses a task that is still running.
 */
package com.lorvito.van.radixe.module.fileview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.CommonMethod;
import com.lorvito.van.radixe.commonutils.FileUtils;
import com.lorvito.van.radixe.commonutils.PermissionUtils;
import com.lorvito.van.radixe.commonutils.ShareUtils;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * 文件下载页：读取 "file_inf"，向服务器请求下载（服务器扣除火锅劵并记录下载），
 * 把文件下载到 CrazyE/CrazyE_files，完成后用其它应用打开
 */
public class FileDownloadActivity extends BaseActivity implements View.OnClickListener {
    private FileInf fileInf;
    /**
     * Whether this file exists decides between opening the file and downloading it, both here and
     * in onClick.
     */
    private File saveFile;
    private ProgressBar progressBar;
    private TextView progressText, downloadButton;
    /**
     * Stays null until downloadStart runs; onDestroy checks it before pausing.
     */
    private BaseDownloadTask downloadTask;

    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        setStatusBarWhite();
        // The activity needs this extra: every later step reads fileInf, so without it onCreate
        // fails on the first field access.
        fileInf = (FileInf) getIntent().getSerializableExtra("file_inf");
        findViewById(R.id.back).setOnClickListener(this);
        progressBar = findViewById(R.id.download_progress);
        progressText = findViewById(R.id.download_progress_text);
        downloadButton = findViewById(R.id.download_button);
        downloadButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.file_type_icon)).setImageResource(CommonMethod.getFileTypeIcon(fileInf.file_type));
        ((TextView) findViewById(R.id.file_name)).setText(fileInf.file_name);
        ((TextView) findViewById(R.id.cal_text_dis)).setText(String.format("%s · %.1f火锅劵", CommonMethod.sizeTran(fileInf.file_size), fileInf.file_price));
        // 与 TBSFileActivity、本地文件列表读取的是同一个目录和文件名
        saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CrazyE/CrazyE_files",
                FileUtils.getFileSaveName(fileInf.file_name, fileInf.file_id));
        // Only existence is checked, so a file from an earlier download switches the button to
        // "open" and skips the server request.
        if (saveFile.exists()) {
            downloadButton.setText(R.string.open_file);
        }
    }

    /**
     * 服务器同意下载（火锅劵足够）后才开始下载；不同意时 OkCallBack 提示服务器的原因
     */
    private void getFileInf() {
        // The response body is not read; reaching onOK is the only sign that the download may go
        // ahead. The callback may not run on the UI thread, so the views are touched through
        // runOnUiThread.
        OkHttpUtils.doGet("/v2/files/" + fileInf.file_id, new OkCallBack() {
            @Override
            public void onOK(String json) {
                runOnUiThread(() -> downloadStart());
            }
        });
    }

    private void downloadStart() {
        progressBar.setVisibility(View.VISIBLE);
        // setPath(..., false) treats the path as a file name, not a folder.
        // setCallbackProgressTimes(100) limits progress callbacks to about one hundred for each
        // download.
        downloadTask = FileDownloader.getImpl().create(fileInf.file_url)
                .setPath(saveFile.getAbsolutePath(), false)
                .setCallbackProgressTimes(100)
                .setListener(new FileDownloadSampleListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // totalBytes is 0 when the length is unknown, and the guard avoids
                        // dividing by zero. For example, 1,500 of 6,000 bytes gives 1,500 * 100 /
                        // 6,000 = 25, shown as "已下载 25%".
                        if (totalBytes != 0) {
                            progressBar.setProgress(soFarBytes * 100 / totalBytes);
                            progressText.setText(String.format("已下载 %d%%", soFarBytes * 100 / totalBytes));
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The last progress callback can come before the final bytes, so
                        // completion sets 100 itself and then opens the file.
                        progressBar.setProgress(100);
                        progressText.setText("下载完成");
                        downloadButton.setText(R.string.open_file);
                        ShareUtils.openFile(FileDownloadActivity.this, saveFile.getAbsolutePath());
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The button label is left unchanged, so the user can tap it again to
                        // retry.
                        progressBar.setVisibility(View.GONE);
                        progressText.setText("下载失败");
                    }
                });
        downloadTask.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_button:
                // 已下载过的文件直接打开，不再请求下载
                if (saveFile.exists()) {
                    ShareUtils.openFile(this, saveFile.getAbsolutePath());
                } else {
                    // The target is on external storage, so getFileInf runs only from the
                    // permission callback.
                    PermissionUtils.getStoragePermission(this, permissions -> getFileInf());
                }
                break;
            case R.id.back:
                finish();
                // The slide animation plays on exit, matching back navigation.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener touches this activity's views, so a running task is paused when the
        // activity is destroyed.
        if (downloadTask != null && downloadTask.isRunning()) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }
    }
}
