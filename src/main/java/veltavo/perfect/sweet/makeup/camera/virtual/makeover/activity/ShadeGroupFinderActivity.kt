/*
 * A shade-search screen takes a hex color, an optional distance threshold and a makeup feature,
 * then lists matching palette shades ordered by closeness. onCreate wires the inputs: the hex
 * field previews its color as you type, Done on the threshold field presses the execute button,
 * and the spinner is filled from the Feature display names. searchShades clears old results and
 * loads the feature's beauty groups on the io scheduler. It flattens and sorts them on the
 * computation scheduler, filters by distance, then shows the count and a palette adapter on the
 * main thread. A VenusLiveHolder reference is taken in onCreate and released in onDestroy.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import app.shade.palette.PaletteAdapter
import w.RoundedColorView

@SuppressLint("SetTextI18n")
class ShadeGroupFinderActivity : BaseFragmentActivity() {

    private val venus by lazy { VenusLiveHolder.getInstance() }

    private val colorCodeEditText: EditText by lazy { findViewById<EditText>(R.id.colorCodeEditText) }
    private val hexColorView: RoundedColorView by lazy { findViewById<RoundedColorView>(R.id.hexColorView) }
    private val distanceThresholdEditText: EditText by lazy { findViewById<EditText>(R.id.distanceThresholdEditText) }
    private val featureSpinner: Spinner by lazy { findViewById<Spinner>(R.id.featureSpinner) }
    private val executeButton: Button by lazy { findViewById<Button>(R.id.executeButton) }
    private val resultTextView: TextView by lazy { findViewById<TextView>(R.id.resultTextView) }
    private val paletteRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.paletteRecyclerView) }
    private val backButton: ImageView by lazy { findViewById<ImageView>(R.id.backButton) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shade_group_finder)

        // Taken before any search can run and balanced by release in onDestroy, so the two calls
        // must stay paired.
        venus.addRef()

        // Inside the anonymous TextWatcher, this refers to the watcher, so the activity is
        // captured here.
        val that = this
        val hexKeyListener = HexKeyListener()
        colorCodeEditText.apply {
            // The hex listener also acts as a filter, so pasted non-hex characters are dropped.
            // LengthFilter(6) caps input at RRGGBB, so the parsed value always fits in 24 bits of
            // an Int.
            filters = arrayOf(hexKeyListener, InputFilter.LengthFilter(6))
            keyListener = hexKeyListener
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = Unit

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Preview the typed hex code as an opaque color
                    that
                            .hexColorView
                            .setColor(
                                    text
                                            ?.toString()
                                            ?.toIntOrNull(16)
                                            ?.let {
                                                // Forces full alpha. For example, "ff8800" becomes
                                                // 0xffff8800, while a short entry such as "f" is
                                                // taken as 0x0f and shows 0xff00000f. Empty text
                                                // parses to null and falls back to black.
                                                0xff000000.toInt() or it
                                            }
                                            ?: Color.BLACK
                            )
                }
            })
        }
        // Matches the preview to the field's initial empty state, which the watcher would also
        // show as black.
        this.hexColorView.setColor(Color.BLACK)

        // Pressing Done hides the keyboard, then clicks execute, so the search runs exactly as if
        // the button were tapped; returning true consumes the action, while any other action is
        // left to the default handling.
        distanceThresholdEditText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val inputMethodManager = PfCommons
                        .getAppContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                executeButton.performClick()
                true
            } else {
                false
            }
        }

        // Entries appear in enum declaration order, and fromDisplayName maps the selected string
        // back to its constant.
        featureSpinner.adapter = ArrayAdapter(
                this,
                R.layout.item_spinner_shade_group_finder,
                Feature.values().map(Feature::displayName).toTypedArray()
        )
        executeButton.setOnClickListener {
            // Moves focus to the result list before the search starts.
            paletteRecyclerView.requestFocus()
            searchShades()
        }
        paletteRecyclerView.addItemDecoration(PaletteAdapter.DividerDecoration())

        backButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Every call starts a fresh search, replacing the previous results. The session from
     * createEmptyAction is closed in doFinally, whether the search succeeds, fails or is disposed.
     */
    private fun searchShades() {
        val session = createEmptyAction()
        resultTextView.text = ""
        paletteRecyclerView.adapter = null

        val colorCode = colorCodeEditText.text.toString()
        // An empty or unparseable code falls back to Color.BLACK; only the foundation branch uses
        // this integer, and the other features use the raw colorCode string.
        val colorValue = colorCode.toIntOrNull(16) ?: Color.BLACK
        // An empty threshold becomes Float.MAX_VALUE, so the filter keeps every shade.
        val distanceThreshold = distanceThresholdEditText.text.toString().toFloatOrNull() ?: Float.MAX_VALUE
        // This throws IllegalArgumentException on an unknown name, but the spinner items come from
        // the same display names.
        val feature = Feature.fromDisplayName(featureSpinner.selectedItem as String)

        // Palette lookup runs on io, while flattening, sorting and filtering run on computation;
        // only the final list reaches the main thread.
        val disposable = io.reactivex.Single
                .fromCallable {
                    feature
                            .paletteIds()
                            .map {
                                PanelDataCenter.getBeautyGroup(it)
                            }
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map {
                    ShadeFinderUtils.flattenPalettes(it)
                }
                .map {
                    when (feature) {
                        Feature.FOUNDATION -> {
                            ShadeFinderUtils.sortPaletteDatas(colorValue, it)
                        }

                        else -> {
                            ShadeFinderUtils.sortByColorDistance(colorCode, it)
                        }
                    }
                }
                .flattenAsObservable<app.shade.palette.PaletteData> { it }
                .filter {
                    // The comparison is inclusive, so with a threshold of 10 a shade at distance
                    // 10.0 is kept. Filtering runs after sorting, so the surviving items keep
                    // their sorted order.
                    it.distance <= distanceThreshold
                }
                .map {
                    PaletteAdapter.PaletteItem(it.palette, it.index, it.distance)
                }
                .toList()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally { session.close() }
                .subscribe({
                    // Shows the match count, or "No data." when the filter removed everything; the
                    // adapter stays null in that case.
                    if (it.isNotEmpty()) {
                        resultTextView.text = it.size.toString()
                        paletteRecyclerView.adapter = PaletteAdapter(this, it)
                    } else {
                        resultTextView.text = "No data."
                    }
                }) { e ->
                    resultTextView.text = "Get data failed."
                    Log.errorThrowable(TAG, "Get data failed.", e)
                }
        // Registered with the activity's disposables, so a search still running can be disposed
        // along with the screen.
        addDisposable(disposable)
    }

    override fun onDestroy() {
        // Releases the reference taken in onCreate before the base class tears down.
        venus.release()

        super.onDestroy()
    }

    /**
     * Each constant supplies the palette IDs for one feature. Eye shadow gathers IDs for 1 through
     * 5 and hair color for 1 and 2, flattening each into one list. Lipstick appends the two-color
     * lipstick palettes to its single lookup.
     */
    private enum class Feature(
            val displayName: String,
    ) {
        LIPSTICK("Lipstick") {
            override fun paletteIds() = PanelDataCenter.getFeatureSpecifiedPaletteIDs(BeautyMode.LIP_STICK, 1) + PanelDataCenter.getAllPerfectStyleTwoColorLipstickPalettes(0)
        },
        FOUNDATION("Foundation") {
            override fun paletteIds() = PanelDataCenter.getFeatureSpecifiedPaletteIDs(BeautyMode.SKIN_TONER, 1)
        },
        BLUSH("Blush") {
            override fun paletteIds() = PanelDataCenter.getFeatureSpecifiedPaletteIDs(BeautyMode.BLUSH, 1)
        },
        EYE_SHADOW("Eye shadow") {
            override fun paletteIds() = (1..5).map { PanelDataCenter.getFeatureSpecifiedPaletteIDs(BeautyMode.EYE_SHADOW, it) }.flatten()
        },
        EYELASHES("Eyelashes") {
            override fun paletteIds() = PanelDataCenter.getFeatureSpecifiedPaletteIDs(BeautyMode.EYE_LASHES, 1)
        },
        EYELINER("Eyeliner") {
            override fun paletteIds() = PanelDataCenter.getFeatureSpecifiedPaletteIDs(BeautyMode.EYE_LINES, 1)
        },
        HAIR_COLOR("Hair color") {
            override fun paletteIds() = (1..2).map { PanelDataCenter.getFeatureSpecifiedPaletteIDs(BeautyMode.HAIR_DYE, it) }.flatten()
        },
        ;

        abstract fun paletteIds(): List<String>

        companion object {
            // Does a linear scan over the constants, so duplicate display names would always
            // resolve to the first one declared.
            fun fromDisplayName(displayName: String) = values().firstOrNull { it.displayName == displayName }
                    ?: throw IllegalArgumentException("No enum constant for display name=$displayName.")
        }
    }

    private companion object {
        private const val TAG = "ShadeGroupFinderActivity"
    }
}
