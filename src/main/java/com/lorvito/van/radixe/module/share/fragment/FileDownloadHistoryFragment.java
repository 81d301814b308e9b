/*
 * Shows the user's download records fetched from the server in a paged list, and routes each tap
 * to an in-app viewer, a local opener or a download screen. onCreateView calls initial, which
 * binds the views, builds the TbsReaderView whose preOpen check picks the viewer, wires the
 * adapter through initialRecyclerView and then calls refresh for the first page. refresh replaces
 * the contents of fileInfList, the one list shared by the adapter and every click handler. The
 * load-more listener appends later pages keyed by the last record's file_id. The pull-to-refresh
 * control and the app bar state are statics on ShareFragment, which both refresh and the scroll
 * listener touch.
 */
package com.lorvito.van.radixe.module.share.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.commonutils.MMaterialDialog;
import com.lorvito.van.radixe.commonutils.ShareUtils;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.http.callback.ResponseCallBack;
import com.lorvito.van.radixe.model.document.RecordInfRoot;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.fileview.FileDownloadActivity;
import com.lorvito.van.radixe.module.fileview.TBSFileActivity;
import com.lorvito.van.radixe.module.share.adapter.FileListAdapter;
import com.lorvito.van.radixe.overridemodule.loadmore.CustomLoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FileDownloadHistoryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FileDownloadHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FileDownloadHistoryFragment extends Fragment implements TbsReaderView.ReaderCallback {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host activity callback, set in onAttach and cleared in onDetach; onButtonPressed forwards to
     * it only while it is set.
     */
    private OnFragmentInteractionListener mListener;

    public RecyclerView fileDownloadHistoryRecyclerView;
    /**
     * Backing list handed to the adapter by reference, so refresh changes this same instance
     * instead of replacing it, and click positions index straight into it.
     */
    private List<FileInf> fileInfList = new ArrayList<>();
    private FileListAdapter fileDownloadListAdapter;
    private TextView noneDownloadNotice;
    /**
     * Created in initial against the fragment's context; its preOpen result picks between the
     * in-app viewer and the other openers, and onDestroy stops it.
     */
    private TbsReaderView mTbsReaderView;
    private Handler handler = new Handler();


    public FileDownloadHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FileDownloadHistoryFragment.
     */
    public static FileDownloadHistoryFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle so they survive the framework recreating the fragment
        // through the empty constructor.
        FileDownloadHistoryFragment fragment = new FileDownloadHistoryFragment();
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

    /**
     * Order matters: the views must be found before initialRecyclerView attaches to them, and the
     * adapter must exist before the runnable posted by refresh calls notifyDataSetChanged on it.
     */
    private void initial(View view) {
        fileDownloadHistoryRecyclerView = view.findViewById(R.id.file_download_recyclerview);
        noneDownloadNotice = view.findViewById(R.id.none_download);
        mTbsReaderView = new TbsReaderView(Objects.requireNonNull(getContext()), this);
        initialRecyclerView();
        refresh();
    }

    /**
     * Fetches the first page of records without an after_id and replaces the whole list, so
     * calling it again reloads from the start. For example, a reply with 12 records shows 12 rows
     * and ends paging, while a reply with exactly 20 leaves load more on so the next page starts
     * after the 20th record's file_id.
     */
    public void refresh() {
        OkHttpUtils.doGet("/v2/downloadRecords", new OkCallBack() {
            @Override
            public void onOK(String body) throws IOException {
                // Runs on the HTTP callback thread, which only parses. The adapter wraps
                // fileInfList itself, so the runnable below clears and refills it in place.
                JsonRootBean<RecordInfRoot> root = OkHttpUtils.gson.fromJson(body, new TypeToken<JsonRootBean<RecordInfRoot>>() {
                }.getType());
                // The Handler was created when the fragment was constructed, so the list change
                // and the UI work are posted to that thread's looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileInfList.clear();
                        fileInfList.addAll(root.data.records);
                        fileDownloadListAdapter.notifyDataSetChanged();
                        // Stops the shared pull-to-refresh spinner whether or not any records came
                        // back.
                        ShareFragment.swipeRefreshLayout.setRefreshing(false);
                        if (fileInfList.size() == 0) noneDownloadNotice.setVisibility(View.VISIBLE);
                        else noneDownloadNotice.setVisibility(View.GONE);
                        // A reply of 20 is treated as a full page; fewer means there is nothing
                        // more to fetch, so the load-more footer is closed.
                        if (fileInfList.size() < 20) {
                            fileDownloadListAdapter.loadMoreEnd(false);
                        } else {
                            // setNewData receives the same list the adapter already wraps, then
                            // load more is switched on again, so paging can resume after an
                            // earlier short page had ended it.
                            fileDownloadListAdapter.setNewData(fileInfList);
                            fileDownloadListAdapter.setEnableLoadMore(true);
                        }
                    }
                });

            }
        });

    }

    private void initialRecyclerView() {
        // The adapter is given fileInfList itself in SHARE_FILE_TYPE mode, so later in-place
        // changes to the list show once a notify call is made.
        fileDownloadListAdapter = new FileListAdapter(R.layout.file_inf_item, fileInfList, FileListAdapter.SHARE_FILE_TYPE);
        fileDownloadListAdapter.openLoadAnimation();
        fileDownloadListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Three-way choice: if preOpen accepts the file_type, the record opens online in
                // TBSFileActivity. Otherwise an existing local copy is opened directly, and
                // failing that FileDownloadActivity is started to fetch it. A null file_local_path
                // is checked first so that new File is never built from null.
                FileInf fileInf = fileInfList.get(position);
                if (mTbsReaderView.preOpen(fileInf.file_type, false)) {
                    Intent intent = new Intent(getActivity(), TBSFileActivity.class);
                    intent.putExtra("file_inf", fileInf);
                    intent.putExtra("file_view_type", TBSFileActivity.FILE_VIEW_ONLINE);
                    startActivity(intent);
                    // The slide animation is set right after startActivity so it applies to that
                    // transition; requireNonNull throws if the fragment is no longer attached.
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    if (fileInf.file_local_path != null && new File(fileInf.file_local_path).exists()) {
                        ShareUtils.openFile(getContext(), fileInf.file_local_path);
                    } else {
                        Intent intent = new Intent(getContext(), FileDownloadActivity.class);
                        intent.putExtra("file_inf", fileInf);
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }
        });

        fileDownloadListAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Captures the record at press time and shows a one-entry list dialog; entry 0
                // opens ReportActivity with the record and the file feedback type. Returning true
                // consumes the long press, so it is not also handled as a click.
                FileInf fileInf = fileInfList.get(position);
                MMaterialDialog.listDialogNoTileNoContent(getActivity(), new String[]{"举报"}, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            //举报
                            Intent intent = new Intent(getContext(), ReportActivity.class);
                            intent.putExtra("file_inf", fileInf);
                            intent.putExtra("feed_back_type", ReportActivity.FEED_BACK_TYPE_FILE);
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    }
                });
                return true;
            }
        });
        fileDownloadListAdapter.setLoadMoreView(new CustomLoadMoreView());
        fileDownloadListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Pages by cursor: the last loaded record's file_id becomes after_id, sent both in
                // the query string and in the parameter map. For example, if the list ends with
                // file_id 57, the request asks for the records after 57.
                FileInf fileInf = fileInfList.get(fileInfList.size() - 1);
                ParameterMap p = new ParameterMap() {{
                    put("after_id", String.valueOf(fileInf.file_id));
                }};
                OkHttpUtils.doGet("/v2/downloadRecords?after_id=" + fileInf.file_id, p, new ResponseCallBack() {
                    @Override
                    public void onRe(final String body, final int code) throws IOException {
                        // The reply may arrive after the fragment has left its activity; with no
                        // activity there is no UI thread to post to, so the page is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A 2xx reply with records appends them and completes this load,
                                // and a short page of, say, 5 records also ends paging. An empty
                                // page ends paging outright. Any other status marks this load as
                                // failed.
                                if (code >= 200 & code < 300) {
                                    JsonRootBean<RecordInfRoot> root = OkHttpUtils.gson.fromJson(body, new TypeToken<JsonRootBean<RecordInfRoot>>() {
                                    }.getType());
                                    if (root.data.records.size() > 0) {
                                        fileDownloadListAdapter.addData(root.data.records);
                                        fileDownloadListAdapter.loadMoreComplete();
                                        if (root.data.records.size() < 20)
                                            fileDownloadListAdapter.loadMoreEnd();
                                    } else fileDownloadListAdapter.loadMoreEnd();
                                } else fileDownloadListAdapter.loadMoreFail();
                            }
                        });
                    }
                });

            }
        }, fileDownloadHistoryRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        fileDownloadHistoryRecyclerView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh is enabled only while the list cannot scroll further up and
        // ShareFragment reports the app bar at the top; any other scroll position disables it, so
        // a downward drag scrolls the list instead.
        fileDownloadHistoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(-1) && ShareFragment.isAppBarOnTop)
                    ShareFragment.swipeRefreshLayout.setEnabled(true);
                else ShareFragment.swipeRefreshLayout.setEnabled(false);
            }
        });
        fileDownloadHistoryRecyclerView.setAdapter(fileDownloadListAdapter);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_file_download_history, container, false);
        // The whole setup, including the first network fetch, runs each time the view is created.
        initial(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OnFragmentInteractionListener fails at once
        // with a RuntimeException.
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
        // The reader view exists only after onCreateView has run, hence the null check.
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
