/*
 * Shows the result page of an AI beauty consultation: the user's photo from an intent extra, a
 * brand or default watermark, and a three-column grid of similar looks built from the response
 * held by AiBaUtils. onCreate sets the layout, binds the views and loads the data, then wires the
 * back button. The list of looks is built off the main thread, and the subscription is handed to
 * addDisposable. The adapter field is set only when the results arrive on the main thread, and
 * that is also when the default item is selected.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.AiBaUtils
import app.util.HangupListeners
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter.AiResultPageAdapter
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.pf.common.utility.Log
import io.reactivex.functions.Consumer
import java.io.File
import java.util.concurrent.Callable
import w.PfImageView
import io.reactivex.Single
class AiBaResultPageActivity : BaseFragmentActivity() {

    lateinit var backButton: View
    lateinit var userPhoto: PfImageView
    lateinit var defaultWatermark: View
    lateinit var brandWatermark: ImageView
    lateinit var similarResultRecyclerView: RecyclerView

    lateinit var aiResultPageAdapter: AiResultPageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_ba_result_page)
        bindViews()
        setupBackButton()
    }

    private fun bindViews() {
        backButton = findViewById(R.id.btnBack)
        userPhoto = findViewById(R.id.userPhoto)
        defaultWatermark = findViewById(R.id.consultation_watermark)
        brandWatermark = findViewById(R.id.consultation_watermark_with_brand)

        loadUserPhoto()
        updateWatermark()

        setupRecyclerView()

        // The callable runs on an io thread and its list is delivered on the main thread, so the
        // adapter is built and attached there.
        addDisposable(createResultsObservable()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { items ->
                    Log.debug(TAG, "prepare data success: $items")
                    items?.let {
                        showSimilarResults(it)
                        // This must follow showSimilarResults, since aiResultPageAdapter is
                        // lateinit and reading it earlier throws
                        // UninitializedPropertyAccessException.
                        selectDefaultItem()
                    }
                },
                PrepareDataErrorHandler()
            )
        )
    }

    private fun loadUserPhoto() {
        // The photo is set only when the extra names an existing file; otherwise the view keeps
        // whatever the layout gives it.
        if (intent != null) {
            val filePath = intent.getStringExtra("AI_BA_AVATAR_IMAGE_PATH")
            if (!filePath.isNullOrEmpty()) {
                val file = File(filePath)
                if (file.exists()) {
                    userPhoto.setImageURI(Uri.fromFile(file))
                }
            }
        }
    }

    private fun updateWatermark() {
        val watermarkPath = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandWatermarkPath()
        // Exactly one watermark is visible: a non-empty saved path shows the brand image, and a
        // null or empty path shows the default.
        if (!TextUtils.isEmpty(watermarkPath)) {
            brandWatermark.setImageURI(Uri.parse(watermarkPath))
            brandWatermark.visibility = View.VISIBLE
            defaultWatermark.visibility = View.GONE
        } else {
            brandWatermark.visibility = View.GONE
            defaultWatermark.visibility = View.VISIBLE
        }
    }

    private fun setupRecyclerView() {
        val spanCount = 3
        val layoutManager = GridLayoutManager(this, spanCount)
        // Similar looks take one column, every other row spans the full width.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // This reads aiResultPageAdapter, but the grid lays out items only once an adapter is
            // attached, which happens after the field is assigned. With 3 spans, each similar look
            // takes 1 column, so three fit a row, and every other view type takes all 3.
            override fun getSpanSize(position: Int): Int {
                val type = aiResultPageAdapter.getItemViewType(position)
                return if (type == AiResultPageAdapter.ViewType.SIMILAR_LOOK.ordinal) {
                    1
                } else {
                    spanCount
                }
            }
        }

        similarResultRecyclerView = findViewById(R.id.similarResultRecyclerView)
        // With no item animator, selection changes redraw the items without the default change
        // animation.
        similarResultRecyclerView.itemAnimator = null
        similarResultRecyclerView.layoutManager = layoutManager
    }

    private fun showSimilarResults(items: List<AiResultPageAdapter.SimilarLookItem>) {
        aiResultPageAdapter = AiResultPageAdapter(this, items)
        aiResultPageAdapter.setClickActionForAll { holder ->
            if (holder.adapterPosition != 0) {
                aiResultPageAdapter.setSelectedPosition(holder.adapterPosition)
            }
            true
        }
        similarResultRecyclerView.adapter = aiResultPageAdapter
    }

    private fun selectDefaultItem() {
        // Position 1 is chosen because clicks cannot select position 0.
        aiResultPageAdapter.setSelectedPosition(1)
    }

    private fun setupBackButton() {
        backButton.setOnClickListener {
            if (HangupListeners.activityAlive(this).isAlive) {
                finish()
            }
        }
    }

    private fun createResultsObservable(): Single<List<AiResultPageAdapter.SimilarLookItem>> {
        return Single.fromCallable(LoadSimilarResultsCallable())
    }

    private class LoadSimilarResultsCallable : Callable<List<AiResultPageAdapter.SimilarLookItem>> {
        override fun call(): List<AiResultPageAdapter.SimilarLookItem> {
            val list = mutableListOf<AiResultPageAdapter.SimilarLookItem>()
            // When the stored response equals the empty one, an empty list is returned and the
            // grid has no looks.
            if (AiBaUtils.getResponse() != AiBaUtils.getEmptyResponse()) {
                val response = AiBaUtils.getResponse()
                val basePath = response.basePath
                for (recommendation in response.recommendations) {
                    val makeupStyleId = recommendation.id.toString()
                    // The similarity becomes a whole percentage by truncation, for example 0.876
                    // becomes 87.6 and then 87.
                    val similarity = recommendation.similarity.toFloat().times(100).toInt()
                    // The thumbnail path is plain concatenation, and no separator is inserted
                    // between the two parts.
                    val smallThumbnail = basePath + recommendation.smallThumbnail
                    val postId = recommendation.postId
                    list.add(AiResultPageAdapter.SimilarLookItem(AiResultPageAdapter.SimilarLookInfo(makeupStyleId, similarity, smallThumbnail, postId)))
                }
            }
            return list
        }
    }

    private class PrepareDataErrorHandler : Consumer<Throwable> {
        /**
         * Errors are only logged, so no adapter is set and the grid stays empty.
         */
        override fun accept(throwable: Throwable?) {
            Log.errorThrowable(TAG, "prepare data error: ", throwable)
        }
    }

    companion object {
        private const val TAG = "AiBAResultPageActivity"
    }
}
