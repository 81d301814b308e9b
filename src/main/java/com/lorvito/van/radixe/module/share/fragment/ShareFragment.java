/*
 * Builds a share home screen: a horizontal category strip with a shimmer placeholder, four tabbed
 * child lists in a ViewPager, and one pull-to-refresh that reloads whichever tab is showing.
 * onCreateView inflates the layout and calls initial, which binds views, creates the child
 * fragments, then sets up tabs, then the category strip, then starts the first network load, in
 * that order. The home data arrives through an OkHttpUtils.doGet callback and is applied in a
 * runnable posted to the handler, which refills static lists that RecomFragment reads.
 * Pull-to-refresh is allowed only while the app bar is fully expanded and the current tab's list
 * is at its top. The host activity must implement OnFragmentInteractionListener, or onAttach
 * throws.
 */
package com.lorvito.van.radixe.module.share.fragment;

import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.document.AdInf;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.lorvito.van.radixe.model.document.DocumentHomeInfBean;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.share.CategoryDetailActivity;
import com.lorvito.van.radixe.module.share.CategoryListActivity;
import com.lorvito.van.radixe.module.share.GoShareActivity;
import com.lorvito.van.radixe.module.share.ShareSearchActivity;
import com.lorvito.van.radixe.module.share.fragment.adapter.CategoryHomeAdapter;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareListAdapter;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareMultiItemEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ShareFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ShareFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShareFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static and public, so the child fragments and other classes reach this same layout; each new
     * instance overwrites it in initial.
     */
    public static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list instance is handed to categoryHomeAdapter, so clearing and refilling it, then
     * calling notifyDataSetChanged, is how new categories appear in the strip.
     */
    private static List<CategoryInf> categoryHomeInfList = new ArrayList<>();
    /**
     * Static lists filled by getDoucumentHomeInf: the raw recommended shares and the mixed
     * share/ad entries built from them, which are shared with RecomFragment.
     */
    public static List<ShareInf> recomShareInfList = new ArrayList<>();
    public static List<ShareMultiItemEntity> shareMultiItemEntityList = new ArrayList<>();
    /**
     * Written by the app bar offset listener: true while the offset is zero or above, meaning the
     * bar is fully expanded.
     */
    public static boolean isAppBarOnTop = true;
    /**
     * Order must match mTitles and the indexes 0 to 3 used in refresh, isTop and onPageSelected.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Index of the selected page, updated in onPageSelected; refresh and isTop branch on it.
     */
    private int currentTabIndex;
    private SlidingTabLayout slidingTabLayout;
    private final String[] mTitles = {
            "分享推荐", "我的分享",
            "本地文件", "下载历史"
    };
    private ViewPager viewPager;
    private RecomFragment recomFragment;
    private MyShareFragment myShareFragment;
    private LocalFileFragment localFileFragment;
    private FileDownloadHistoryFragment fileDownloadHistoryFragment;
    /**
     * Created when the fragment is constructed, so it posts to the looper of the thread that
     * constructs the fragment; the network callback uses it to apply results there.
     */
    public Handler handler = new Handler();
    private CategoryHomeAdapter categoryHomeAdapter;
    private SkeletonScreen skeletonScreen;
    private RecyclerView categoryRecyclerView;
    /**
     * Last decision made by the app bar listener; page-scroll handling only re-enables refresh
     * when this is still true.
     */
    private boolean isSwipRefreshEnabled = true;
    private OnFragmentInteractionListener mListener;
    private String mParam1;


    private String mParam2;

    public ShareFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ShareFragment.
     */
    public static ShareFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields so the framework can hand them back when
        // it recreates the fragment; onCreate reads them again.
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initial(View view) {
        //绑定控件
        viewPager = view.findViewById(R.id.viewpager);
        slidingTabLayout = view.findViewById(R.id.share_tablayout);
        categoryRecyclerView = view.findViewById(R.id.category_dis_view);
        swipeRefreshLayout = view.findViewById(R.id.swip_refresh);
        view.findViewById(R.id.share_search).setOnClickListener(this);

        recomFragment = new RecomFragment();
        myShareFragment = new MyShareFragment();
        localFileFragment = new LocalFileFragment();
        fileDownloadHistoryFragment = new FileDownloadHistoryFragment();

        view.findViewById(R.id.go_share).setOnClickListener(this);

        //设置search_bar阴影
        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onOffsetChanged(@NonNull AppBarLayout layout, int verticalOffset) {
                // Refresh is allowed only when both hold: the app bar shows no collapse (offset
                // zero or above) and the current tab's list cannot scroll further up.
                if (verticalOffset >= 0 && isTop()) {
                    swipeRefreshLayout.setEnabled(true);
                    isSwipRefreshEnabled = true;
                } else {
                    swipeRefreshLayout.setEnabled(false);
                    isSwipRefreshEnabled = false;
                }
                isAppBarOnTop = verticalOffset >= 0;
                // Elevation is applied only when the offset equals exactly -120 dp converted to
                // pixels, for example density 3.0 gives -360 px; every other offset, including
                // partial collapse, loads the no-elevation animator.
                if (verticalOffset == (int) (MainActivity.density * -120.0F)) {
                    layout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.appbar_elevation));
                } else {
                    layout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.appbar_elevation_none));
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Tabs are set up before the category strip and the network load because the posted
        // runnable in getDoucumentHomeInf reaches recomFragment's adapter, categoryHomeAdapter and
        // skeletonScreen.
        initialTabLayout();

        initialCategoryView();

        getDoucumentHomeInf();
    }

    /**
     * Loads the home data: categories, recommended shares and ads. The callback parses the
     * response; the lists are refilled and the views changed in the runnable posted through the
     * handler.
     */
    private void getDoucumentHomeInf() {
        //获取推荐分类和分享
        OkHttpUtils.doGet("/v2/functions/documents", new OkCallBack() {
            @Override
            public void onOK(String jsonRootBeanString) throws IOException {
                // A TypeToken is needed because the generic JsonRootBean<DocumentHomeInfBean> type
                // would otherwise be lost to erasure and Gson could not build the nested data.
                JsonRootBean<DocumentHomeInfBean> jsonRootBean = OkHttpUtils.gson.fromJson(jsonRootBeanString, new TypeToken<JsonRootBean<DocumentHomeInfBean>>() {
                }.getType());
                // Parsing happens in the callback, but every list change and view update happens
                // inside this runnable on the handler's looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        categoryHomeInfList.clear();
                        recomShareInfList.clear();
                        categoryHomeInfList.addAll(jsonRootBean.data.categories);
                        recomShareInfList.addAll(jsonRootBean.data.shares);
                        //初始化推荐分享列表
                        buildShareItemList(jsonRootBean.data.shares, jsonRootBean.data.ads);
                        swipeRefreshLayout.setRefreshing(false);
                        categoryHomeAdapter.notifyDataSetChanged();
                        // Removes the five shimmer placeholders shown by initialCategoryView,
                        // revealing the real categories.
                        skeletonScreen.hide();
                        //刷新推荐分享列表
                        recomFragment.listDataChange();
                        //设置加载更多
                        if (recomShareInfList.size() < 20) {
                            recomFragment.recomShareListAdapter.loadMoreEnd();
                        } else {
                            recomFragment.recomShareListAdapter.loadMoreEnd(false);
                        }
                        if (recomShareInfList.size() < 20) {
                            recomFragment.recomShareListAdapter.loadMoreEnd(false);
                        } else {
                            recomFragment.recomShareListAdapter.setNewData(shareMultiItemEntityList);
                            recomFragment.recomShareListAdapter.setEnableLoadMore(true);
                        }

                    }
                });
            }
        });
    }

    private void refresh() {
        // Only tab 0 reloads through this fragment's own network call; the other tabs delegate to
        // their child fragment, and an index outside 0 to 3 does nothing.
        switch (currentTabIndex) {
            case 0: {
                getDoucumentHomeInf();
                break;
            }
            case 1: {
                myShareFragment.refresh();
                break;
            }
            case 2: {
                localFileFragment.getLocalFiles();
                break;
            }
            case 3: {
                fileDownloadHistoryFragment.refresh();
                break;
            }
        }
    }

    /**
     * Shares are appended in server order first, then each ad is inserted at its insert_before
     * index in the list as it stands at that moment. Example: shares s0, s1, s2 and one ad with
     * insert_before 1 give s0, ad, s1, s2; a second ad with insert_before 3 would then land before
     * s2. An index larger than the current size throws, and the catch leaves the list as far as it
     * was built.
     */
    private void buildShareItemList(List<ShareInf> shareInfList, List<AdInf> adInfList) {
        try {
            shareMultiItemEntityList.clear();
            for (ShareInf shareInf : shareInfList) {
                ShareMultiItemEntity shareMultiItemEntity = new ShareMultiItemEntity("share_item", ShareListAdapter.SHARE_ITEM);
                shareMultiItemEntity.shareInf = shareInf;
                shareMultiItemEntityList.add(shareMultiItemEntity);
            }
            // ads are inserted at the position given by the server
            for (AdInf adInf : adInfList) {
                ShareMultiItemEntity shareMultiItemEntity = new ShareMultiItemEntity("ad_item", ShareListAdapter.AD_ITEM);
                shareMultiItemEntity.adInf = adInf;
                shareMultiItemEntityList.add(adInf.insert_before, shareMultiItemEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialTabLayout() {

        mFragments.add(recomFragment);
        mFragments.add(myShareFragment);
        mFragments.add(localFileFragment);
        mFragments.add(fileDownloadHistoryFragment);
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(Objects.requireNonNull(getActivity()).getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Fragment getItem(int position) {
                return null;
            }
        };

        /*
        监听手势滑动，达到viewpager滑动当前fragment子view时关闭fragment中的swiperefreshlayout
         */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Disables refresh while the user drags between pages so a sideways swipe cannot
                // start a pull; on settling it comes back only if the app bar listener last
                // allowed it. The idle state changes nothing.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    swipeRefreshLayout.setEnabled(false);
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (isSwipRefreshEnabled)
                        swipeRefreshLayout.setEnabled(true);
                }
            }
        });
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        // A second, separate listener: it records the new page index and recomputes refresh from
        // that page's own list position, still gated by isSwipRefreshEnabled.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTabIndex = position;
                switch (position) {
                    case 0: {
                        // canScrollVertically(-1) is false when the list is already at its top, so
                        // the negation means "at top, refresh may start".
                        isShouldEnableSwipRefresh(!recomFragment.recomRecyclerView.canScrollVertically(-1));
                        break;
                    }
                    case 1: {
                        isShouldEnableSwipRefresh(!myShareFragment.myShareRecyclerView.canScrollVertically(-1));
                        break;
                    }
                    case 2: {
                        isShouldEnableSwipRefresh(!localFileFragment.localFileListRecyclerView.canScrollVertically(-1));
                        break;
                    }
                    case 3: {
                        isShouldEnableSwipRefresh(!fileDownloadHistoryFragment.fileDownloadHistoryRecyclerView.canScrollVertically(-1));
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // SlidingTabLayout's four-argument setViewPager receives the titles and fragment list
        // together, so both arrays must stay the same length and order.
        slidingTabLayout.setViewPager(viewPager, mTitles, Objects.requireNonNull(getActivity()), mFragments);
    }

    /**
     * True when the current tab's list cannot scroll further up.
     */
    private boolean isTop() {
        // Same index mapping as onPageSelected; an index outside 0 to 3 counts as at the top.
        switch (currentTabIndex) {
            case 0: {
                return !recomFragment.recomRecyclerView.canScrollVertically(-1);
            }
            case 1: {
                return !myShareFragment.myShareRecyclerView.canScrollVertically(-1);
            }
            case 2: {
                return !localFileFragment.localFileListRecyclerView.canScrollVertically(-1);
            }
            case 3: {
                return !fileDownloadHistoryFragment.fileDownloadHistoryRecyclerView.canScrollVertically(-1);
            }
        }
        return true;
    }

    /**
     * Combines the app bar state with the caller's at-top check, so refresh is enabled only if
     * both agree.
     */
    private void isShouldEnableSwipRefresh(boolean b) {
        swipeRefreshLayout.setEnabled(isSwipRefreshEnabled && b);
    }

    private void initialCategoryView() {
        //填充推荐分类和分享
        categoryHomeAdapter = new CategoryHomeAdapter(R.layout.share_category_item, categoryHomeInfList);
        categoryHomeAdapter.openLoadAnimation();
        categoryHomeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CategoryInf categoryInf = categoryHomeInfList.get(position);
                Intent intent;
                // A category_id of 0 opens the full category list; any other id opens that
                // category's detail, passing the whole CategoryInf, which this putExtra overload
                // accepts only if CategoryInf is Serializable or Parcelable.
                if (categoryInf.category_id != 0) {
                    intent = new Intent(getActivity(), CategoryDetailActivity.class);
                    intent.putExtra("category_inf", categoryInf);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    intent = new Intent(getActivity(), CategoryListActivity.class);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);
        categoryRecyclerView.setAdapter(categoryHomeAdapter);
        // Shows five shimmer placeholder items in place of the adapter's rows; they stay until
        // getDoucumentHomeInf calls skeletonScreen.hide().
        skeletonScreen = Skeleton.bind(categoryRecyclerView)
                .adapter(categoryHomeAdapter)
                .load(R.layout.shimmer_share_category_item)
                .shimmer(true)
                .count(5)
                .color(R.color.hint_of_red)
                .angle(10)
                .duration(2000)
                .frozen(true)
                .show();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        // initial must run here because it needs the inflated views; the layout is inflated with
        // attachToRoot false so the fragment manager attaches it.
        initial(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        // After onDetach the listener is null, so presses made then are dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast at attach time rather than later when a button is pressed.
        if (context instanceof ShareFragment.OnFragmentInteractionListener) {
            mListener = (ShareFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so this fragment does not keep it after detaching.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Both buttons open a new activity with the same slide-in animation; any other view id is
        // ignored.
        switch (view.getId()) {
            case R.id.go_share: {
                Intent intent = new Intent(getContext(), GoShareActivity.class);
                Objects.requireNonNull(getActivity()).startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            }
            case R.id.share_search: {
                Intent intent = new Intent(getContext(), ShareSearchActivity.class);
                Objects.requireNonNull(getActivity()).startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
