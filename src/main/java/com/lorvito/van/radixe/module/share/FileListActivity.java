/*
 * Shows the files of one share as a vertical list, taking a serialized ShareInf from the
 * "shareInf" intent extra. Tapping an item opens it in TBSFileActivity for online viewing when the
 * TbsReaderView can pre-open that file type, and in FileDownloadActivity otherwise. The reader
 * view serves only that check and is stopped in onDestroy.
 */
package com.lorvito.van.radixe.module.share;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.module.fileview.FileDownloadActivity;
import com.lorvito.van.radixe.module.fileview.TBSFileActivity;
import com.lorvito.van.radixe.module.share.adapter.FileListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.smtt.sdk.TbsReaderView;

public class FileListActivity extends BaseActivity implements TbsReaderView.ReaderCallback, View.OnClickListener {

    private RecyclerView fileListRecyclerView;

    private FileListAdapter fileListAdapter;

    private ShareInf shareInf;

    private TbsReaderView mTbsReaderView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);

        // initial() needs this set first, because the adapter is built from shareInf.file_list.
        shareInf = (ShareInf) getIntent().getSerializableExtra("shareInf");
        initial();

        setStatusBarWhite();
    }

    private void initial() {
        findViewById(R.id.back).setOnClickListener(this);

        fileListRecyclerView = findViewById(R.id.file_list_recyclerView);

        // Created with this activity as both context and ReaderCallback; the code here never adds
        // it to the layout and uses it only for the preOpen check in the item click handler.
        mTbsReaderView = new TbsReaderView(this, this);

        initialFileListRecyclerView();
    }

    private void initialFileListRecyclerView() {
        // The adapter and the click handler share the same file_list, so a clicked position
        // indexes straight into shareInf.file_list.
        fileListAdapter = new FileListAdapter(R.layout.file_inf_item, shareInf.file_list, FileListAdapter.SHARE_FILE_TYPE);

        fileListAdapter.openLoadAnimation();

        fileListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
                // 跳转文件详情页
                final FileInf fileInf = shareInf.file_list.get(position);

                // preOpen decides by fileInf.file_type. On true the FileInf goes to
                // TBSFileActivity in FILE_VIEW_ONLINE mode, on false to FileDownloadActivity; both
                // pass it under "file_inf" and use the same slide transition.
                if (mTbsReaderView.preOpen(fileInf.file_type, false)) {
                    Intent intent = new Intent(FileListActivity.this, TBSFileActivity.class);

                    intent.putExtra("file_inf", fileInf);
                    intent.putExtra("file_view_type", TBSFileActivity.FILE_VIEW_ONLINE);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Intent intent = new Intent(FileListActivity.this, FileDownloadActivity.class);
                    intent.putExtra("file_inf", fileInf);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        fileListRecyclerView.setLayoutManager(linearLayoutManager);
        fileListRecyclerView.setAdapter(fileListAdapter);
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that ended before initial() built the reader view.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }
}
