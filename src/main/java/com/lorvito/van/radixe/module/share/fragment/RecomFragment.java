/*
 * Shows the recommended-shares feed as a RecyclerView over ShareFragment's static item list, so
 * this fragment and ShareFragment share one list of share and ad rows. Taps, long presses and
 * child taps open detail, web, file-list or report screens, or copy text. Paging asks for shares
 * after the id of the last loaded share. A shimmer placeholder covers the list until
 * listDataChange runs. The scroll listener pauses Glide while scrolling and turns ShareFragment's
 * pull-to-refresh on or off. onCreateView must run before listDataChange, because the adapter,
 * skeleton and notice view are set only there.
 */
package com.lorvito.van.radixe.module.share.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.lorvito.van.radixe.http.callback.ResponseCallBack;
import com.lorvito.van.radixe.model.document.DocumentHomeInfBean;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.common.WebViewActivity;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.share.FileListActivity;
import com.lorvito.van.radixe.module.share.ShareDetailActivity;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareListAdapter;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareMultiItemEntity;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.loadmore.CustomLoadMoreView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class RecomFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is null while detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Bound in initial, then passed to the load-more listener so the adapter can watch this view's
     * scrolling.
     */
    RecyclerView recomRecyclerView;

    /**
     * Public, so other code can reach the adapter; it is null until onCreateView has run.
     */
    public ShareListAdapter recomShareListAdapter;
    /**
     * Hidden when the view is built and shown by listDataChange only when no recommended shares
     * are loaded.
     */
    private TextView noneRecomNotice;

    public RecomFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RecomFragment.
     */
    public static RecomFragment newInstance(String param1, String param2) {
        RecomFragment fragment = new RecomFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments go in a Bundle so that onCreate can read them back.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent when the fragment is built with the public constructor instead
        // of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private void initial(View view) {
        recomRecyclerView = view.findViewById(R.id.recom_recyclerView);

        noneRecomNotice = view.findViewById(R.id.none_recom);
        // Starts hidden, so the empty-state text does not show before the first data arrives.
        noneRecomNotice.setVisibility(View.GONE);
        initialRecomRecyclerView();
    }

    private void initialRecomRecyclerView() {
        // The adapter is built on ShareFragment.shareMultiItemEntityList, and the listeners below
        // use adapter positions as indexes into that same list.
        recomShareListAdapter = new ShareListAdapter(ShareFragment.shareMultiItemEntityList);
        recomShareListAdapter.openLoadAnimation();
        recomShareListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ad rows open their url in WebViewActivity and share rows open
                // ShareDetailActivity. Other item types do nothing.
                switch (ShareFragment.shareMultiItemEntityList.get(position).getItemType()) {
                    case ShareListAdapter.AD_ITEM:

                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", ShareFragment.shareMultiItemEntityList.get(position).adInf.url);
                        startActivity(intent);
                        // requireNonNull throws if the fragment is detached when the tap arrives.
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case ShareListAdapter.SHARE_ITEM:

                        Intent intent2 = new Intent(getActivity(), ShareDetailActivity.class);
                        intent2.putExtra("shareInf", ShareFragment.shareMultiItemEntityList.get(position).shareInf);
                        startActivity(intent2);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                }
            }
        });

        recomShareListAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Only share rows get the dialog. Ad rows do nothing, but the long press is still
                // consumed at the return below.
                switch (ShareFragment.shareMultiItemEntityList.get(position).getItemType()) {
                    case ShareListAdapter.SHARE_ITEM:
                        ShareInf shareInf = ShareFragment.shareMultiItemEntityList.get(position).shareInf;
                        MMaterialDialog.listDialogNoTileNoContent(getActivity(), new String[]{"复制", "举报"}, new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Option 0 puts the share's intro text on the clipboard and shows
                                // a toast. Option 1 opens ReportActivity with the share and the
                                // share feedback type.
                                switch (which) {
                                    case 0:
                                        // Both requireNonNull calls throw if the fragment is
                                        // detached or the clipboard service is missing.
                                        ClipboardManager cmb = (ClipboardManager) Objects.requireNonNull(Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE));
                                        ClipData mClipData = ClipData.newPlainText("share", shareInf.intro);
                                        cmb.setPrimaryClip(mClipData);
                                        IToast.show("已复制所有文字");
                                        break;
                                    case 1:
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
                // Returning true consumes the long press, so no click is sent for the same
                // gesture.
                return true;
            }
        });

        recomShareListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Hiding an ad first removes it from the shared list and then notifies that
                    // position, so the row animates out and the later rows move up.
                    case R.id.hide_ad:
                        ShareFragment.shareMultiItemEntityList.remove(position);
                        recomShareListAdapter.notifyItemRemoved(position);
                        break;
                    case R.id.files_view:
                        Intent intent = new Intent(getActivity(), FileListActivity.class);
                        intent.putExtra("shareInf", ShareFragment.shareMultiItemEntityList.get(position).shareInf);
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                }
            }
        });

        // CustomLoadMoreView draws the footer states that the calls to loadMoreComplete,
        // loadMoreEnd and loadMoreFail switch between.
        recomShareListAdapter.setLoadMoreView(new CustomLoadMoreView());

        recomShareListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The cursor is the share_id of the last entry in recomShareInfList, not the last
                // adapter row, so ad rows never act as the cursor. Each success appends to that
                // list, which moves the cursor forward.
                ShareInf shareInf = ShareFragment.recomShareInfList.get(ShareFragment.recomShareInfList.size() - 1);
                // after_id is put in the parameter map and also in the query string of the path.
                ParameterMap parameterMap = new ParameterMap() {{
                    put("after_id", String.valueOf(shareInf.share_id));
                }};
                OkHttpUtils.doGet("/v2/shares?after_id=" + shareInf.share_id, parameterMap, new ResponseCallBack() {
                    @Override
                    public void onRe(final String body, int code) throws IOException {
                        // The callback can arrive on a background thread, so adapter changes go to
                        // the UI thread. A late response is dropped once the fragment is detached.
                        if (getActivity() == null) {
                            return;
                        }
                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any status from 200 to 299 is parsed. Any other status puts the
                                // footer in its failed state.
                                if (code >= 200 & code < 300) {
                                    JsonRootBean<DocumentHomeInfBean> documentHomeInfBeanJsonRootBean = OkHttpUtils.gson.fromJson(body, new TypeToken<JsonRootBean<DocumentHomeInfBean>>() {
                                    }.getType());
                                    // An empty page means nothing is left, so it goes to
                                    // loadMoreEnd without adding rows.
                                    if (documentHomeInfBeanJsonRootBean.data.shares.size()>0) {
                                        List<ShareMultiItemEntity> shareMultiItemEntityList = new ArrayList<>();
                                        for (ShareInf shareInf1 : documentHomeInfBeanJsonRootBean.data.shares) {
                                            // Each fetched share becomes a SHARE_ITEM row, so
                                            // paged loads add no ad rows.
                                            ShareMultiItemEntity entity = new ShareMultiItemEntity("share_item", ShareListAdapter.SHARE_ITEM);
                                            entity.shareInf = shareInf1;
                                            shareMultiItemEntityList.add(entity);
                                        }
                                        recomShareListAdapter.addData(shareMultiItemEntityList);
                                        // The adapter rows and the cursor list are both extended,
                                        // so the next request continues after the newest share.
                                        ShareFragment.recomShareInfList.addAll(documentHomeInfBeanJsonRootBean.data.shares);
                                        // Example: a full page of 20 only completes, so the next
                                        // scroll to the end asks for more. A page of 7 completes
                                        // and then ends paging.
                                        recomShareListAdapter.loadMoreComplete();
                                        // A page shorter than 20 items is the last one
                                        if (documentHomeInfBeanJsonRootBean.data.shares.size() < 20) {
                                            recomShareListAdapter.loadMoreEnd();
                                        }
                                    } else {
                                        recomShareListAdapter.loadMoreEnd();
                                    }
                                } else {
                                    recomShareListAdapter.loadMoreFail();
                                }
                            }
                        });
                    }
                });
            }
        }, recomRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Children go back to the shared view pool when the RecyclerView is detached from its
        // window.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        recomRecyclerView.setHasFixedSize(true);
        // Up to 20 off-screen item views are kept without rebinding.
        recomRecyclerView.setItemViewCacheSize(20);
        recomRecyclerView.setDrawingCacheEnabled(true);
        recomRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recomRecyclerView.setLayoutManager(linearLayoutManager);
        recomRecyclerView.setAdapter(recomShareListAdapter);

        recomRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Image requests are paused while dragging or flinging and resumed once scrolling
                // stops, so images load only when the list is still.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(Objects.requireNonNull(getContext())).resumeRequests();
                } else {
                    Glide.with(Objects.requireNonNull(getContext())).pauseRequests();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pull-to-refresh is enabled only when the list cannot scroll further up and
                // ShareFragment reports its app bar at the top. Otherwise it is disabled, so a
                // downward drag scrolls the list instead of starting a refresh.
                if (!recyclerView.canScrollVertically(-1) && ShareFragment.isAppBarOnTop) {
                    ShareFragment.swipeRefreshLayout.setEnabled(true);
                } else {
                    ShareFragment.swipeRefreshLayout.setEnabled(false);
                }
            }
        });


        // Four shimmering placeholder rows from shimmer_share_item stand in for the real adapter
        // until listDataChange hides them.
        skeletonScreen =  Skeleton.bind(recomRecyclerView)
                .adapter(recomShareListAdapter)
                .load(R.layout.shimmer_share_item)
                .shimmer(true)
                .count(4)
                .color(R.color.hint_of_red)
                .angle(10)
                .duration(2000)
                .frozen(true)
                .show();
    }

    /**
     * Assigned only in initialRecomRecyclerView, so it is null before onCreateView.
     */
    private SkeletonScreen skeletonScreen;

    /**
     * Called after the shared lists change. It redraws every row, removes the placeholder, and
     * toggles the empty notice.
     */
    public void listDataChange() {
        recomShareListAdapter.notifyDataSetChanged();
        // Hiding the skeleton puts the real adapter back in place of the placeholder rows.
        skeletonScreen.hide();
        // Emptiness is judged by recomShareInfList, not by the row list, so ad rows alone still
        // show the empty notice.
        if (ShareFragment.recomShareInfList.size() == 0) {
            noneRecomNotice.setVisibility(View.VISIBLE);
        } else {
            noneRecomNotice.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recom, container, false);
        // The adapter, skeleton and scroll listeners are all set up here, before the view is
        // returned.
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
        // A host that does not implement the interface fails at attach time instead of on first
        // use.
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
        // Cleared so the fragment does not keep the detached activity, and onButtonPressed becomes
        // a no-op.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri while a host is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}
