/*
 * Lists the shares returned by "/v2/shares/my" in a RecyclerView and pages in more of them, using
 * the id of the last loaded share as the cursor. onCreateView inflates the layout and calls
 * initial, which finds the views and builds the adapter with its listeners before refresh fetches
 * the first page, because the response handlers use that adapter. The fragment and the adapter
 * share one entity list: refresh clears and refills it, and load-more appends to it through the
 * adapter. Scroll callbacks pause Glide image loading while the list moves, and turn on
 * ShareFragment's static swipe-refresh layout only when the list is at its top.
 */
package com.lorvito.van.radixe.module.share.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.http.callback.ResponseCallBack;
import com.lorvito.van.radixe.model.document.DocumentHomeInfBean;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.share.FileListActivity;
import com.lorvito.van.radixe.module.share.ShareDetailActivity;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareListAdapter;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareMultiItemEntity;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.loadmore.CustomLoadMoreView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The hosting context must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class MyShareFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onCreate from the arguments; they stay null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Holds the host from onAttach until onDetach; onButtonPressed checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Backing list handed to the adapter; click callbacks use the adapter position as an index
     * into it.
     */
    private List<ShareMultiItemEntity> myShareMultiItemEntityList = new ArrayList<>();
    public RecyclerView myShareRecyclerView;
    private ShareListAdapter myShareListAdapter;
    private TextView noneShareNotice;
    private Handler handler = new Handler();

    public MyShareFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyShareFragment.
     */
    public static MyShareFragment newInstance(String param1, String param2) {
        // Values go through the arguments bundle rather than constructor fields, so they are still
        // there when the system recreates the fragment with the empty constructor.
        MyShareFragment fragment = new MyShareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was made with the constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The views must be found before initialRecyclerView uses myShareRecyclerView, and refresh
     * must come last because its callback calls the adapter.
     */
    private void initial(View view) {
        myShareRecyclerView = view.findViewById(R.id.my_share_recyclerView);
        noneShareNotice = view.findViewById(R.id.none_shares);
        initialRecyclerView();
        refresh();
    }

    /**
     * Replaces the whole list with the first page from the server and stops the parent's refresh
     * spinner; it is public so it can also be started from outside this fragment.
     */
    public void refresh() {
        OkHttpUtils.doGet("/v2/shares/my", new OkCallBack() {
            @Override
            public void onOK(String result) throws IOException {
                JsonRootBean<DocumentHomeInfBean> jsonRootBean = OkHttpUtils.gson.fromJson(result,
                        new TypeToken<JsonRootBean<DocumentHomeInfBean>>() {}.getType());
                // The list change and the view changes are posted to the handler created with the
                // fragment. They run on that thread's looper rather than in the network callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        myShareMultiItemEntityList.clear();
                        // Each share becomes one SHARE_ITEM entity, in the order the server sent
                        // them.
                        for (ShareInf shareInf : jsonRootBean.data.shares) {
                            ShareMultiItemEntity shareMultiItemEntity = new ShareMultiItemEntity("share_item", ShareListAdapter.SHARE_ITEM);
                            shareMultiItemEntity.shareInf = shareInf;
                            myShareMultiItemEntityList.add(shareMultiItemEntity);
                        }
                        // The adapter was built on this same list object, so a change notice is
                        // enough to show the new contents.
                        myShareListAdapter.notifyDataSetChanged();
                        ShareFragment.swipeRefreshLayout.setRefreshing(false);
                        // An empty first page shows the "no shares" notice instead of an empty
                        // list.
                        if (myShareMultiItemEntityList.size() == 0) {
                            noneShareNotice.setVisibility(View.VISIBLE);
                        } else {
                            noneShareNotice.setVisibility(View.GONE);
                        }
                        // 20 is the page size used here: fewer items means there is no next page,
                        // so load-more is ended (for example, 7 shares end it at once). A full
                        // page of 20 or more re-sets the data and turns load-more on.
                        if (myShareMultiItemEntityList.size() < 20) {
                            myShareListAdapter.loadMoreEnd(false);
                        } else {
                            myShareListAdapter.setNewData(myShareMultiItemEntityList);
                            myShareListAdapter.setEnableLoadMore(true);
                        }
                    }
                });
            }
        });
    }

    private void initialRecyclerView() {
        // The adapter is given the fragment's own list, which is why refresh can change the list
        // directly and load-more can append through addData.
        myShareListAdapter = new ShareListAdapter(myShareMultiItemEntityList);
        myShareListAdapter.openLoadAnimation();
        myShareListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only SHARE_ITEM entries react to a tap, and they open the detail screen for that
                // share.
                switch (myShareMultiItemEntityList.get(position).getItemType()) {
                    case ShareListAdapter.SHARE_ITEM :
                        Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                        intent.putExtra("shareInf", myShareMultiItemEntityList.get(position).shareInf);
                        startActivity(intent);
                        // The transition has to be set right after startActivity to apply to that
                        // launch.
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                }
            }
        });
        myShareListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a tap on the files_view child reacts; it opens the file list of the share
                // at that position.
                if (view.getId() == R.id.files_view) {
                    Intent intent = new Intent(getActivity(), FileListActivity.class);
                    intent.putExtra("shareInf", myShareMultiItemEntityList.get(position).shareInf);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
        myShareListAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press on a share opens a two-entry list dialog. Returning true consumes
                // the gesture, so the normal click handler does not also run.
                switch (myShareMultiItemEntityList.get(position).getItemType()) {
                    case ShareListAdapter.SHARE_ITEM :
                        // Captured once, so the dialog acts on the share that was long-pressed
                        // even if the list changes while the dialog is open.
                        final ShareInf shareInf = myShareMultiItemEntityList.get(position).shareInf;
                        MMaterialDialog.listDialogNoTileNoContent(getActivity(), new String[]{"复制", "举报"}, new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Entry 0 copies the share's intro to the clipboard as plain text.
                                // Entry 1 opens ReportActivity with the share and the share
                                // feedback type.
                                switch (which) {
                                    case 0 :
                                        ClipboardManager clipboardManager = (ClipboardManager) Objects.requireNonNull(Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE));
                                        ClipData share = ClipData.newPlainText("share", shareInf.intro);
                                        clipboardManager.setPrimaryClip(share);
                                        IToast.show("已复制所有文字");
                                        break;
                                    case 1 :
                                        Intent intent = new Intent(getContext(), ReportActivity.class);
                                        intent.putExtra("share_inf", shareInf);
                                        intent.putExtra("feed_back_type", ReportActivity.FEED_BACK_TYPE_SHARE);
                                        startActivity(intent);
                                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                        break;
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });
        myShareListAdapter.setLoadMoreView(new CustomLoadMoreView());
        myShareListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The cursor is the id of the last loaded share. For example, if the last one has
                // share_id 512, the request asks for shares after 512. This needs a non-empty
                // list.
                final ShareInf shareInf = myShareMultiItemEntityList.get(myShareMultiItemEntityList.size() - 1).shareInf;
                ParameterMap parameterMap = new ParameterMap() {{
                    put("after_id", String.valueOf(shareInf.share_id));
                }};
                // after_id is sent both in the path and in the parameter map.
                OkHttpUtils.doGet("/v2/shares/my?after_id=" + shareInf.share_id, parameterMap, new ResponseCallBack() {
                    @Override
                    public void onRe(final String result, final int code) throws IOException {
                        // The response is parsed and applied on the activity's UI thread. It is
                        // dropped when the fragment is no longer attached to an activity.
                        if (getActivity() == null) {
                            return;
                        }
                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only 2xx responses are parsed; any other code marks the load as
                                // failed, so the load-more view can offer a retry.
                                if (code >= 200 & code < 300) {
                                    JsonRootBean<DocumentHomeInfBean> jsonRootBean = OkHttpUtils.gson.fromJson(result,
                                            new TypeToken<JsonRootBean<DocumentHomeInfBean>>() {}.getType());
                                    if (jsonRootBean.data.shares.size() > 0) {
                                        List<ShareMultiItemEntity> listData = new ArrayList<>();
                                        for (ShareInf shareInf : jsonRootBean.data.shares) {
                                            ShareMultiItemEntity shareMultiItemEntity = new ShareMultiItemEntity("share_item", ShareListAdapter.SHARE_ITEM);
                                            shareMultiItemEntity.shareInf = shareInf;
                                            listData.add(shareMultiItemEntity);
                                        }
                                        // addData appends to the shared list, so the next
                                        // load-more cursor is the last share of this page.
                                        myShareListAdapter.addData(listData);
                                        myShareListAdapter.loadMoreComplete();
                                        // Paging is marked complete and then ended when the page
                                        // is short: 13 shares are added, and no further request
                                        // follows. An empty page below ends paging without adding
                                        // anything.
                                        if (jsonRootBean.data.shares.size() < 20) {
                                            myShareListAdapter.loadMoreEnd();
                                        }
                                    } else {
                                        myShareListAdapter.loadMoreEnd();
                                    }
                                } else {
                                    myShareListAdapter.loadMoreFail();
                                }
                            }
                        });
                    }
                });
            }
        }, myShareRecyclerView);
        // A vertical linear layout. Children are recycled when the RecyclerView is detached, so
        // their views go back to the pool.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        myShareRecyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views, the same as one page.
        myShareRecyclerView.setItemViewCacheSize(20);
        myShareRecyclerView.setDrawingCacheEnabled(true);
        myShareRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        myShareRecyclerView.setLayoutManager(linearLayoutManager);
        myShareRecyclerView.setAdapter(myShareListAdapter);
        myShareRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Image requests are paused while the list is dragged or flinging and resumed once
                // it is idle, so scrolling does not trigger loads for rows that pass by quickly.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(Objects.requireNonNull(getContext())).resumeRequests();
                } else {
                    Glide.with(Objects.requireNonNull(getContext())).pauseRequests();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only when the list cannot scroll further up and
                // ShareFragment reports its app bar at the top; otherwise a downward drag scrolls
                // the list instead of refreshing.
                if (!recyclerView.canScrollVertically(-1) & ShareFragment.isAppBarOnTop) {
                    ShareFragment.swipeRefreshLayout.setEnabled(true);
                } else {
                    ShareFragment.swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_share, container, false);
        // Runs on every view creation: a new adapter is built, but the entity list field keeps its
        // contents.
        initial(view);
        return view;
    }

    /**
     * Passes the uri to the host activity, and only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Failing at attach time surfaces a host without the interface right away, rather than at
        // the first callback.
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
        // Dropped so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
