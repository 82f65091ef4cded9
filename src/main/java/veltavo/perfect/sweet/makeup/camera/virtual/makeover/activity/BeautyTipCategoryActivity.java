/*
 * Fetches up to 50 tip categories on the io scheduler, builds one tab per category on the main
 * thread, and gives the chosen category id to a new BeautyCategoryAdapter that fills the film
 * grid. categoryId is the shared state: -1 means no category is shown yet, so the first usable tab
 * opens automatically and a retry fetches the category list again instead of the films.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;

import app.galtara.BeautyCategoryAdapter;
import app.metadata.Category;
import app.response.CategoryListResponse2;

import network.NetworkTaskProvider;

/**
 * The beauty tips: the tip categories as tabs over the films of the chosen one (the first at
 * start). A failed page shows the retry row, and a tap on it loads the category again.
 */
public class BeautyTipCategoryActivity extends BaseFragmentActivity {
    private static final String TAG = "BeautyTipCategoryActivity";
    private static final int CATEGORY_LIMIT = 50;

    public LinearLayout categoryTabs;
    public GridView filmGrid;
    public View retryView;
    public BeautyCategoryAdapter adapter;
    public long categoryId = -1L;

    /**
     * Used by the retry row and passed to every adapter. A negative categoryId means the category
     * request itself failed, so the row is hidden and the list is fetched again; otherwise the
     * current category's films reload with the cache skipped.
     */
    public final View.OnClickListener retryClick = v -> {
        if (categoryId < 0) {
            retryView.setVisibility(View.GONE);
            loadCategories();
        } else {
            showCategory(categoryId, true);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_tip_category);
        findViewById(R.id.beauty_tip_back).setOnClickListener(v -> finish());
        categoryTabs = findViewById(R.id.beauty_tip_categories);
        filmGrid = findViewById(R.id.beauty_tip_films);
        retryView = findViewById(R.id.videoPlaybackRetryDialogContainer);
        retryView.setOnClickListener(retryClick);

        loadCategories();
    }

    private void loadCategories() {
        // Registered through addDisposable. Results and errors are observed on the main thread
        // because both handlers touch views.
        addDisposable(RequestBuilderHelper.fetchPagedItems(0, CATEGORY_LIMIT)
                .submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showCategories, e -> {
                    Log.warnThrowable(TAG, "categories not loaded", e);
                    retryView.setVisibility(View.VISIBLE);
                }));
    }

    public final void showCategories(CategoryListResponse2 response) {
        // Old tabs are removed first, so a second successful load does not duplicate them. A null
        // category list leaves the tab strip empty.
        categoryTabs.removeAllViews();
        if (response.getCategories() == null) {
            return;
        }
        for (final Category category : response.getCategories()) {
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_beauty_tip_category, categoryTabs, false);
            tab.setText(category.getName());
            tab.setOnClickListener(v -> showCategory(category.getId(), false));
            categoryTabs.addView(tab);
            // Only the first category with a non-negative id passes this test, because
            // showCategory then sets categoryId. For example, ids 7 and 9 open 7 only.
            if (categoryId < 0) {
                showCategory(category.getId(), false);
            }
        }
    }

    /** Lists the category's films; reload skips the cache (after a failure). */
    public final void showCategory(long id, boolean reload) {
        // Rejecting a negative id keeps -1 meaning that nothing is shown.
        if (id < 0) {
            return;
        }
        categoryId = id;
        retryView.setVisibility(View.GONE);
        if (adapter != null) {
            // The replaced adapter is released before the new one is set.
            adapter.release();
        }
        // The adapter also gets retryClick, the same listener the retry row uses.
        adapter = new BeautyCategoryAdapter(this, id, null, retryClick, reload);
        filmGrid.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
}
