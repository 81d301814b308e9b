/*
 * Lists the regular files in one fixed folder under external storage and opens a tapped file with
 * the in-app viewer or the system opener. onCreateView runs initial, which binds the views,
 * creates the TbsReaderView used for preOpen checks, attaches the adapter to fileInfList and then
 * starts a scan. Scans go through getLocalFiles, which asks for storage permission and calls
 * listFiles only from the permission callback, rebuilding fileInfList in place. The fragment
 * rescans whenever it is shown again, and each scan ends by stopping the refresh spinner held
 * statically by ShareFragment.
 */
package com.lorvito.van.radixe.module.share.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.commonutils.PermissionUtils;
import com.lorvito.van.radixe.commonutils.ShareUtils;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.module.fileview.TBSFileActivity;
import com.lorvito.van.radixe.module.share.adapter.FileListAdapter;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LocalFileFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LocalFileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalFileFragment extends Fragment implements TbsReaderView.ReaderCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public RecyclerView localFileListRecyclerView;
    private FileListAdapter localFileListAdapter;
    /**
     * Shared with the adapter by reference; listFiles clears and refills this instance, and click
     * positions index into it.
     */
    private List<FileInf> fileInfList = new ArrayList<>();
    private TbsReaderView mTbsReaderView;
    private TextView noneLocalFile;


    public LocalFileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalFileFragment.
     */
    public static LocalFileFragment newInstance(String param1, String param2) {
        LocalFileFragment fragment = new LocalFileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private void initial(View view) {
        localFileListRecyclerView = view.findViewById(R.id.local_file_list_recyclerView);
        noneLocalFile = view.findViewById(R.id.none_local_file);
        mTbsReaderView = new TbsReaderView(Objects.requireNonNull(getContext()), this);
        initialFileListRecyclerView();
        // Reflects the list as it stands before the scan; on a first creation the list is empty,
        // so the notice shows until listFiles fills the list.
        hideOrShowNote();
        getLocalFiles();
    }

    private void hideOrShowNote() {
        if (fileInfList.size() == 0) noneLocalFile.setVisibility(View.VISIBLE);
        else noneLocalFile.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_local_file, container, false);
        initial(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void initialFileListRecyclerView() {
        // LOCAL_FILE_TYPE mode over the shared list, so in-place changes show after
        // notifyDataSetChanged.
        localFileListAdapter = new FileListAdapter(R.layout.file_inf_item, fileInfList, FileListAdapter.LOCAL_FILE_TYPE);
        localFileListAdapter.openLoadAnimation();
        localFileListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // If preOpen accepts the extension, the file opens in TBSFileActivity in local
                // mode. Otherwise it is handed to ShareUtils.openFile if it still exists on disk,
                // or else a toast is shown. Every entry comes from listFiles, so file_local_path
                // is set for each one.
                FileInf fileInf = fileInfList.get(position);
                if (mTbsReaderView.preOpen(fileInf.file_type, false)) {
                    Intent intent = new Intent(getActivity(), TBSFileActivity.class);
                    intent.putExtra("file_inf", fileInf);
                    intent.putExtra("file_view_type", TBSFileActivity.FILE_VIEW_LOCAL);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    if (new File(fileInf.file_local_path).exists())
                        ShareUtils.openFile(getContext(), fileInf.file_local_path);
                    else IToast.show("文件不存在");
                }

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        localFileListRecyclerView.setLayoutManager(linearLayoutManager);
        localFileListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same rule as the download list: pull-to-refresh is enabled only at the top of
                // the list while ShareFragment reports the app bar on top.
                if (!recyclerView.canScrollVertically(-1) && ShareFragment.isAppBarOnTop)
                    ShareFragment.swipeRefreshLayout.setEnabled(true);
                else ShareFragment.swipeRefreshLayout.setEnabled(false);
            }
        });
        localFileListRecyclerView.setAdapter(localFileListAdapter);
    }

    /**
     * listFiles runs only from the callback passed to PermissionUtils, so no scan starts until
     * that callback fires.
     */
    void getLocalFiles() {
        PermissionUtils.getStoragePermission(Objects.requireNonNull(getContext()), new PermissionUtils.OnRequestPermission() {
            @Override
            public void getPermission(List<String> permissions) {
                listFiles();
            }
        });
    }

    private void listFiles() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "/CrazyE/CrazyE_files");
        boolean can = true;
        // mkdirs is tried only when the folder is missing; a false result leaves can false and
        // skips the rebuild.
        if (!dir.exists()) {
            can = dir.mkdirs();
        }
        // If the folder cannot be created, or its listing cannot be read (null), the previous list
        // is kept but the UI is still refreshed below.
        File[] files = dir.listFiles();
        if (can && files != null) {
            fileInfList.clear();
            // Only regular files one level deep are kept; subfolders are not entered.
            for (File f : files) {
                if (f.isFile() && f.exists()) {
                    // A failure while reading one file is printed and skips only that file, and
                    // the loop goes on.
                    try {
                        FileInf fileInf = new FileInf();
                        fileInf.file_name = f.getName();
                        fileInf.file_size = f.length();
                        // The type is the text after the last dot, so "notes.pdf" gives "pdf". A
                        // name with no dot gives lastIndexOf -1, so the whole name becomes the
                        // type, which the dot check below then rejects.
                        fileInf.file_type = fileInf.file_name.substring(fileInf.file_name.lastIndexOf(".") + 1);
                        fileInf.file_local_path = f.getPath();
                        // The first test rejects any type that is a substring of "temp": "a.temp"
                        // and "a.mp" are dropped, while "a.tmp" is kept. A name ending in a dot
                        // gives an empty type, which is also rejected.
                        if (!"temp".contains(fileInf.file_type)
                                && !"".equals(fileInf.file_type)
                                && fileInf.file_name.contains("."))
                            fileInfList.add(fileInf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        localFileListAdapter.notifyDataSetChanged();
        hideOrShowNote();
        ShareFragment.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rescans each time the fragment is shown after being hidden, so files added in the
        // meantime appear.
        if (!hidden) {
            getLocalFiles();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws a RuntimeException if the host does not implement OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if onCreateView never ran.
        if (mTbsReaderView != null) mTbsReaderView.onStop();
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
