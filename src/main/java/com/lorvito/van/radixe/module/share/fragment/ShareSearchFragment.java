/*
 * Shows share search results for the query typed into the static ShareSearchActivity instance.
 * refresh sends a GET to /v2/search, and on a 2xx reply it replaces the shared list on the main
 * thread, toggles the empty-state text, hides the activity's progress bar and decides whether
 * load-more stays open. The load-more listener set up in initialRecyclerView asks for the next
 * page, using the current list size as offset, and appends what comes back. Item clicks open the
 * detail or file list screens, and a long click offers copy or report. onCreateView must have run
 * before refresh, because the callback uses the adapter and views that initial creates, and the
 * host context must implement OnFragmentInteractionListener or onAttach throws.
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
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.share.FileListActivity;
import com.lorvito.van.radixe.module.share.ShareDetailActivity;
import com.lorvito.van.radixe.module.share.ShareSearchActivity;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareListAdapter;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareMultiItemEntity;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.loadmore.CustomLoadMoreView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShareSearchFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Last query read by refresh. Load-more reuses it, so later pages follow the query of the last
     * refresh even if the input text has changed since. While it is empty, refresh sends nothing.
     */
    private String searchText = "";
    private RecyclerView recyclerView;
    private ShareListAdapter shareListAdapter;
    private TextView noneShares;
    /**
     * Backing list the adapter is built with. refresh clears and refills it in place and then
     * notifies the adapter, and load-more uses its size as the paging offset, so it is mutated
     * rather than reassigned.
     */
    private List<ShareMultiItemEntity> shareMultiItemEntityList = new ArrayList<>();

    public ShareSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments Bundle, which Android restores when it recreates the
     * fragment, unlike plain constructor fields.
     */
    public static ShareSearchFragment newInstance(String param1, String param2) {
        ShareSearchFragment fragment = new ShareSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was created with the bare constructor, and then
        // both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Finds the list and empty-state views in the inflated layout and hides the empty text until a
     * search returns zero shares. recyclerView must be assigned before initialRecyclerView, which
     * binds load-more and the scroll listener to it.
     */
    private void initial(View fileFragmentView) {
        recyclerView = fileFragmentView.findViewById(R.id.recycler_view);
        noneShares = fileFragmentView.findViewById(R.id.none_shares);
        noneShares.setVisibility(View.GONE);
        initialRecyclerView();
    }

    /**
     * Runs a fresh search from the first page. If the input is empty, no request is made and the
     * list and progress bar are left as they are.
     */
    public void refresh(){
        // Depends on ShareSearchActivity.shareSearchActivity having been set, and reads its input
        // field at call time.
        searchText = ShareSearchActivity.shareSearchActivity.inputEditText.getText().toString();
        if (!"".equals(searchText)) {
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below is there
                // only because encode declares the checked exception.
                String encoded = URLEncoder.encode(searchText, "UTF-8");
                final ParameterMap parameterMap = new ParameterMap() {
                    {
                        put("q", searchText);
                    }
                };
                OkHttpUtils.doGet("/v2/search?q=" + encoded, parameterMap, new ResponseCallBack() {
                    @Override
                    public void onRe(String response, int responseCode) throws IOException {
                        // The body is parsed before the status check, so the error branch can also
                        // show the server's msg field.
                        final JsonRootBean<DocumentHomeInfBean> jsonRootBean = OkHttpUtils.gson.fromJson(response, new TypeToken<JsonRootBean<DocumentHomeInfBean>>() {}.getType());
                        // Success means 200 to 299 inclusive; for example, 204 takes this branch
                        // and 404 goes to the toast branch.
                        if (responseCode < 300 && responseCode >= 200){
                            // The list change and the UI changes are posted to the main thread
                            // because this callback is not assumed to run there. A response that
                            // arrives after the fragment has left its activity is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing first makes a new search replace the old results
                                    // instead of appending to them. Each ShareInf is wrapped as a
                                    // SHARE_ITEM entity, the type the click handlers switch on.
                                    shareMultiItemEntityList.clear();
                                    for (ShareInf shareInf : jsonRootBean.data.shares) {
                                        ShareMultiItemEntity shareMultiItemEntity = new ShareMultiItemEntity("share", ShareListAdapter.SHARE_ITEM);
                                        shareMultiItemEntity.shareInf = shareInf;
                                        shareMultiItemEntityList.add(shareMultiItemEntity);
                                    }
                                    // The empty-state text appears only when this page brought no
                                    // shares.
                                    if (shareMultiItemEntityList.size() == 0){
                                        noneShares.setVisibility(View.VISIBLE);
                                    }else{
                                        noneShares.setVisibility(View.GONE);
                                    }
                                    shareListAdapter.notifyDataSetChanged();
                                    // The progress bar lives in the activity, so it is hidden here
                                    // once results are shown.
                                    ShareSearchActivity.shareSearchActivity.loadingProgressBar.setVisibility(View.GONE);
                                    // A page of fewer than 20 shares means there is nothing more
                                    // to load, so load-more is closed straight away. For example,
                                    // 7 results end paging after the first page; a full page
                                    // turns it back on after such a search.
                                    if (jsonRootBean.data.shares.size() < 20){
                                        shareListAdapter.loadMoreEnd();
                                    }else{
                                        shareListAdapter.setEnableLoadMore(true);
                                    }
                                }
                            });
                        }else{
                            if (getActivity() == null) {
                                return;
                            }
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On an error status, the previous results stay on screen and
                                    // only the message and the hidden progress bar change.
                                    IToast.show(jsonRootBean.msg);
                                    ShareSearchActivity.shareSearchActivity.loadingProgressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void initialRecyclerView(){
        // The adapter wraps the shared list, so the changes refresh makes become visible through
        // notifyDataSetChanged.
        shareListAdapter = new ShareListAdapter(shareMultiItemEntityList);
        shareListAdapter.openLoadAnimation();
        shareListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only SHARE_ITEM rows react to a tap; any other item type does nothing.
                switch (shareMultiItemEntityList.get(position).getItemType()){
                    case ShareListAdapter.SHARE_ITEM:{
                        Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                        intent.putExtra("shareInf",shareMultiItemEntityList.get(position).shareInf);
                        startActivity(intent);
                        // Called right after startActivity, so the slide animation applies to this
                        // transition.
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                        break;
                    }
                }
            }
        });
        shareListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    // A tap on the files_view child opens the file list for that share instead of
                    // the detail screen.
                    case R.id.files_view:{
                        Intent intent = new Intent(getActivity(), FileListActivity.class);
                        intent.putExtra("shareInf",shareMultiItemEntityList.get(position).shareInf);
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                        break;
                    }
                }
            }
        });
        shareListAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                switch (shareMultiItemEntityList.get(position).getItemType()){
                    case ShareListAdapter.SHARE_ITEM:{
                        final ShareInf shareInf = shareMultiItemEntityList.get(position).shareInf;
                        // The order of these labels matters, because onSelection below switches on
                        // the chosen index: 0 copies, 1 reports.
                        String[] items = new String[]{"复制","举报"};
                        MMaterialDialog.listDialogNoTileNoContent(getActivity(), items, new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                switch (which){
                                    case 0:{//复制所有文字
                                        ClipboardManager cmb = (ClipboardManager) Objects.requireNonNull(Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE));
                                        // Only the share's intro field goes to the clipboard.
                                        cmb.setPrimaryClip(ClipData.newPlainText("share", shareInf.intro));
                                        IToast.show("已复制所有文字");
                                        break;
                                    }
                                    case 1:{//举报
                                        Intent intent = new Intent(getContext(), ReportActivity.class);
                                        // ReportActivity receives the share itself, tagged with
                                        // the share feedback type.
                                        intent.putExtra("share_inf",shareInf);
                                        intent.putExtra("feed_back_type", ReportActivity.FEED_BACK_TYPE_SHARE);
                                        startActivity(intent);
                                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                                        break;
                                    }
                                }
                            }
                        });
                        break;
                    }
                }
                // Returning true marks the long click as handled for every row type.
                return true;
            }
        });
        CustomLoadMoreView customLoadMoreView = new CustomLoadMoreView();
        shareListAdapter.setLoadMoreView(customLoadMoreView);
        // The adapter calls this when the list is scrolled to its end while load-more is enabled.
        // It is bound to recyclerView, which initial has already assigned.
        shareListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                try {
                    String encoded = URLEncoder.encode(searchText, "UTF-8");
                    final ParameterMap parameterMap = new ParameterMap() {
                        {
                            put("q", searchText);
                            // The offset is the number of rows already shown; for example, after a
                            // first page of 20 and one more page of 20, the next request asks from
                            // offset 40.
                            put("offset", String.valueOf(shareMultiItemEntityList.size()));
                        }
                    };
                    // The URL carries the same query and offset as the parameter map.
                    OkHttpUtils.doGet("/v2/search?q=" + encoded + "&offset=" + String.valueOf(shareMultiItemEntityList.size()), parameterMap, new ResponseCallBack() {
                        @Override
                        public void onRe(String response, int responseCode) throws IOException {
                            // The adapter is changed on the main thread, as the first page's callback does.
                            if (getActivity() == null) {
                                return;
                            }
                            Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                            if (responseCode < 300 & responseCode >= 200){
                                // Unlike refresh, this parses the body only when the status is in
                                // the 2xx range.
                                final JsonRootBean<DocumentHomeInfBean> jsonRootBean = OkHttpUtils.gson.fromJson(response, new TypeToken<JsonRootBean<DocumentHomeInfBean>>() {
                                }.getType());
                                // A non-empty page is appended and the footer is reset for the
                                // next request; a page under 20 then ends paging. For example, 5
                                // results are appended and loading stops. An empty page ends
                                // paging at once.
                                if (jsonRootBean.data.shares.size() > 0){
                                    List<ShareMultiItemEntity> newShareMultiItemEntityList = new ArrayList<>();
                                    for (ShareInf shareInf : jsonRootBean.data.shares) {
                                        ShareMultiItemEntity shareMultiItemEntity = new ShareMultiItemEntity("share_item", ShareListAdapter.SHARE_ITEM);
                                        shareMultiItemEntity.shareInf = shareInf;
                                        newShareMultiItemEntityList.add(shareMultiItemEntity);
                                    }
                                    shareListAdapter.addData(newShareMultiItemEntityList);
                                    shareListAdapter.loadMoreComplete();
                                    if (jsonRootBean.data.shares.size() < 20){
                                        shareListAdapter.loadMoreEnd();
                                    }
                                }else{
                                    shareListAdapter.loadMoreEnd();
                                }
                            }else{
                                // A non-2xx reply leaves the list unchanged and shows the failure
                                // state in the load-more footer.
                                shareListAdapter.loadMoreFail();
                            }
                            });
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Both dragging and settling count as scrolling here, so image requests stay
                // paused until the list fully stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // resume image loading once scrolling stops
                    Glide.with(Objects.requireNonNull(getContext())).resumeRequests();
                }else{
                    // pause image loading while scrolling
                    Glide.with(Objects.requireNonNull(getContext())).pauseRequests();
                }
            }
        });

        // A vertical linear layout; the adapter is attached only after all its listeners and the
        // load-more view are configured.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(shareListAdapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fileFragmentView = inflater.inflate(R.layout.fragment_share_search, container, false);
        // initial runs on every view creation and builds a new adapter over the same list field,
        // so results kept in the fragment show again when its view is recreated.
        initial(fileFragmentView);
        return fileFragmentView;
    }

    /**
     * Forwards the uri to the host if one is attached; between onDetach and the next onAttach the
     * call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails at once with a
        // RuntimeException instead of later at use.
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
        // Cleared so a detached fragment makes no further calls into its former host.
        mListener = null;
    }

    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback the host activity must implement to receive uris from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
