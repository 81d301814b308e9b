/*
 * Searches document categories by name, using the text typed into ShareSearchActivity's input
 * field. refresh reads that text and ignores an empty string. If the shared category cache in
 * SharedData is empty, it first fetches /v2/categories and fills the cache; otherwise it filters
 * the cache directly. searchCategory rebuilds categoryInfList on the UI thread; that list backs
 * the CategoryChildAdapter. It then toggles the empty label and hides the activity's progress bar.
 * Tapping a result opens CategoryDetailActivity with that category. The host activity must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.lorvito.van.radixe.module.share.fragment;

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

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.document.CategoryGroupInf;
import com.lorvito.van.radixe.model.document.CategoryGroupInfRoot;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.module.share.CategoryDetailActivity;
import com.lorvito.van.radixe.module.share.ShareSearchActivity;
import com.lorvito.van.radixe.module.share.adapter.CategoryChildAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CategorySearchFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CategorySearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CategorySearchFragment extends Fragment {
    /**
     * Bundle keys used by newInstance to store the two string arguments and by onCreate to read
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RecyclerView recyclerView;
    private TextView noneCategory;

    private CategoryChildAdapter categoryChildAdapter;
    /**
     * Passed by reference to the adapter, so it is cleared and refilled in place, never replaced,
     * to keep the adapter and the click handler pointing at the same data.
     */
    private List<CategoryInf> categoryInfList = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    public CategorySearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CategorySearchFragment.
     */
    public static CategorySearchFragment newInstance(String param1, String param2) {
        CategorySearchFragment fragment = new CategorySearchFragment();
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
     * Looks up the views and hides the empty label before any search has run. It then builds the
     * list, so it must run before refresh is called.
     */
    private void initial(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        noneCategory = view.findViewById(R.id.none_category);

        noneCategory.setVisibility(View.GONE);

        this.initialRecycleView();
    }

    /**
     * Only valid after onCreateView, because searchCategory uses categoryChildAdapter and
     * noneCategory. It also reads the activity through the static
     * ShareSearchActivity.shareSearchActivity field.
     */
    public void refresh() {
        // Read once and kept final for the callback, so a response filters by the text as it was
        // when refresh was called, even if the input changes before the reply arrives.
        final String searchText = ShareSearchActivity.shareSearchActivity.inputEditText.getText().toString();

        // With empty text nothing changes: the previous results and the progress bar stay as they
        // are.
        if (!"".equals(searchText)) {
            // The cache counts as loaded whenever it is non-empty, so after any one successful
            // fetch every later refresh skips the network.
            if (SharedData.categoryGroupInfList.size() == 0) {
                OkHttpUtils.doGet("/v2/categories", new OkCallBack() {
                    @Override
                    public void onOK(String responseBodyString) throws IOException {
                        // The generic type is rebuilt through TypeToken so that Gson can parse
                        // data as a CategoryGroupInfRoot; the raw JsonRootBean then needs the
                        // cast.
                        JsonRootBean jsonRootBean = OkHttpUtils.gson.fromJson(responseBodyString, new TypeToken<JsonRootBean<CategoryGroupInfRoot>>(){}.getType());
                        CategoryGroupInfRoot categoryGroupInfRoot = (CategoryGroupInfRoot)jsonRootBean.data;

                        // Cleared before addAll so a second response cannot duplicate groups in
                        // the shared cache.
                        SharedData.categoryGroupInfList.clear();
                        SharedData.categoryGroupInfList.addAll(categoryGroupInfRoot.category_groups);

                        CategorySearchFragment.this.searchCategory(searchText);
                    }
                });
            } else {
                this.searchCategory(searchText);
            }
        }
    }

    private void searchCategory(String searchText) {
        // The list change and the view updates are posted with runOnUiThread, because this method
        // is also called from the request callback. Nothing is done once the fragment is no longer
        // attached to an activity.
        if (getActivity() == null) {
            return;
        }
        Objects.requireNonNull(this.getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                categoryInfList.clear();

                // Scans every category of every cached group. A category listed in two groups is
                // added twice.
                for (CategoryGroupInf categoryGroupInf : SharedData.categoryGroupInfList) {
                    for (CategoryInf categoryInf: categoryGroupInf.categories){
                        // Case-insensitive substring match. For example, "Math" matches
                        // "mathematics" and "Applied MATH".
                        if (categoryInf.category_name.toLowerCase().contains(searchText.toLowerCase())) {
                            categoryInfList.add(categoryInf);
                        }
                    }
                }

                if (categoryInfList.size() == 0) {
                    noneCategory.setVisibility(View.VISIBLE);
                } else {
                    noneCategory.setVisibility(View.GONE);
                }
                // A full notify, since the list is rebuilt from scratch on every search.
                categoryChildAdapter.notifyDataSetChanged();

                // Hidden whether or not anything matched. It is not touched on the empty-text path
                // or when the fragment has no activity.
                ShareSearchActivity.shareSearchActivity.loadingProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initialRecycleView() {
        categoryChildAdapter = new CategoryChildAdapter(R.layout.category_child_item, categoryInfList);
        categoryChildAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes categoryInfList directly, which is safe only because it is
                // the same list the adapter draws from.
                CategoryInf categoryInf = categoryInfList.get(position);
                Intent intent = new Intent(CategorySearchFragment.this.getActivity(), CategoryDetailActivity.class);
                // The category travels as an intent extra, so CategoryInf must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("category_inf", categoryInf);
                CategorySearchFragment.this.startActivity(intent);
                // Called after startActivity so that the slide animation applies to this
                // transition.
                Objects.requireNonNull(CategorySearchFragment.this.getActivity()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryChildAdapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category_search, container, false);
        this.initial(view);
        return view;
    }

    /**
     * Forwards to the host activity only while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast at attach time, so any host activity without the interface crashes right
            // away instead of on a later call.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached activity is not referenced, which also turns
        // onButtonPressed into a no-op.
        mListener = null;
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
