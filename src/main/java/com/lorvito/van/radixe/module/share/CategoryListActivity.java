/*
 * Shows category groups in one list and the categories of the selected group in a second list,
 * using SharedData.categoryGroupInfList as a cache that "/v2/categories" fills. The parent adapter
 * is bound directly to that shared list, while the child adapter is bound to categoryInfList,
 * which is refilled from the chosen group. The "type" extra picks the mode. In SHOW_CATEGORY a
 * child tap opens CategoryDetailActivity. In CHOOSE_CATEGORY it returns the category to the caller
 * as the activity result.
 */
package com.lorvito.van.radixe.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.document.CategoryGroupInfRoot;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.module.share.adapter.CategoryChildAdapter;
import com.lorvito.van.radixe.module.share.adapter.CategoryParentAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoryListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView categoryParentRecycleView;

    private CategoryParentAdapter categoryParentAdapter;

    private RecyclerView categoryChildRecycleView;

    private CategoryChildAdapter categoryChildAdapter;

    private Handler handler = new Handler();

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Child rows, shared with categoryChildAdapter. It is refilled in place so the adapter keeps
     * the same list reference.
     */
    private List<CategoryInf> categoryInfList = new ArrayList<>();

    /**
     * Defaults to SHOW_CATEGORY when the extra is absent. Any value other than 0 or 1 leaves the
     * bar title unset and makes child taps do nothing.
     */
    private int type = SHOW_CATEGORY;

    /**
     * Kept so that CHOOSE_CATEGORY can hand the launching intent back as the result, with the
     * chosen category added.
     */
    private Intent intent;

    public static final int SHOW_CATEGORY = 0;

    public static final int CHOOSE_CATEGORY = 1;

    /**
     * Index of the selected group in SharedData.categoryGroupInfList. It starts at 0, which
     * matches the position the parent adapter is built with.
     */
    private int chooseCategoryType = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        intent = getIntent();
        type = intent.getIntExtra("type", SHOW_CATEGORY);
        initial();
        setStatusBarWhite();
    }

    private void initial() {
        findViewById(R.id.category_search).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        categoryParentRecycleView = findViewById(R.id.category_parent_list);
        categoryChildRecycleView = findViewById(R.id.category_child_list);
        swipeRefreshLayout = findViewById(R.id.swip_refresh);
        TextView barName = findViewById(R.id.bar_name);
        switch (type) {
            case SHOW_CATEGORY:
                barName.setText("全部分类");
                break;
            case CHOOSE_CATEGORY:
                barName.setText("选择分类");
                break;
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCategoryInf(true);
            }
        });
        initialCategoryParentRecycleView();
        initialCategoryChildRecycleView();
        // The spinner is shown before the first load, and both branches of getCategoryInf turn it
        // off.
        swipeRefreshLayout.setRefreshing(true);
        getCategoryInf(false);
    }

    /**
     * isRefresh forces a network fetch. Otherwise the cached groups are reused when present: a
     * second visit after a successful fetch sends no request and fills the child list at once.
     */
    private void getCategoryInf(boolean isRefresh) {
        if (isRefresh || SharedData.categoryGroupInfList.size() <= 0) {
            OkHttpUtils.doGet("/v2/categories",
                new OkCallBack() {
                    @Override
                    public void onOK(String jsonData) throws IOException {
                        JsonRootBean<CategoryGroupInfRoot> rootBean = OkHttpUtils.gson.fromJson(jsonData,
                            new TypeToken<JsonRootBean<CategoryGroupInfRoot>>() {
                            }.getType());
                        // The Handler is created with the activity on the main thread, so this
                        // post runs the list, adapter and spinner updates there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The shared cache is replaced rather than merged. The parent
                                // adapter holds this same list, so it shows the new groups after
                                // notifyDataSetChanged.
                                SharedData.categoryGroupInfList.clear();
                                SharedData.categoryGroupInfList.addAll(rootBean.data.category_groups);
                                categoryInfList.clear();
                                if (chooseCategoryType < SharedData.categoryGroupInfList.size()) {
                                    // After a fetch, the children of the currently selected group
                                    // are shown, which is group 0 until a parent item is clicked.
                                    // A selected group beyond a shorter fetched list shows none.
                                    categoryInfList.addAll(SharedData.categoryGroupInfList.get(chooseCategoryType).categories);
                                }
                                categoryParentAdapter.notifyDataSetChanged();
                                categoryChildAdapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
        } else {
            // The bounds check keeps an out-of-range index from throwing. The child list is not
            // cleared first because this branch runs only from initial, when the list is still
            // empty.
            if (0 <= chooseCategoryType && chooseCategoryType < SharedData.categoryGroupInfList.size()) {
                categoryInfList.addAll(SharedData.categoryGroupInfList.get(chooseCategoryType).categories);
            }
            categoryParentAdapter.notifyDataSetChanged();
            categoryChildAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void initialCategoryChildRecycleView() {
        categoryChildAdapter = new CategoryChildAdapter(R.layout.category_child_item, categoryInfList);
        categoryChildAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes categoryInfList, the list the child adapter was built with.
                CategoryInf categoryInf = categoryInfList.get(position);
                switch (type) {
                    case SHOW_CATEGORY:
                         {
                            Intent intent = new Intent(getApplication(), CategoryDetailActivity.class);
                            intent.putExtra("category_inf", categoryInf);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            break;
                        }
                    case CHOOSE_CATEGORY:
                         {
                            // The category goes onto the incoming intent under "category_inf", the
                            // same key the detail screen reads, and is returned with RESULT_OK.
                            intent.putExtra("category_inf", categoryInf);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        }
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        categoryChildRecycleView.setLayoutManager(layoutManager);
        categoryChildRecycleView.setAdapter(categoryChildAdapter);
    }

    private void initialCategoryParentRecycleView() {
        // Built over the shared SharedData list, with 0 as the initially chosen position.
        categoryParentAdapter = new CategoryParentAdapter(R.layout.category_parent_item, SharedData.categoryGroupInfList, 0);
        categoryParentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The selection is stored here for later fetches and in the adapter's
                // choosePosition. The full notify redraws both the old and the new chosen rows.
                chooseCategoryType = position;
                categoryParentAdapter.choosePosition = position;
                categoryParentAdapter.notifyDataSetChanged();
                // 刷新出学科
                categoryInfList.clear();
                categoryInfList.addAll(SharedData.categoryGroupInfList.get(position).categories);
                categoryChildAdapter.notifyDataSetChanged();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        categoryParentRecycleView.setLayoutManager(layoutManager);
        categoryParentRecycleView.setAdapter(categoryParentAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.category_search:
                // Search opens only in SHOW_CATEGORY mode. In CHOOSE_CATEGORY mode the button does
                // nothing.
                if (type == SHOW_CATEGORY) {
                    startActivity(new Intent(this, ShareSearchActivity.class));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
        }
    }
}
