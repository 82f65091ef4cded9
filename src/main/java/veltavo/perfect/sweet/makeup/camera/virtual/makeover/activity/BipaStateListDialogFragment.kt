/*
 * Lets the user pick a US state from a searchable list and, on confirm, asks for BIPA data for
 * that state before closing. State names and ANSI codes come from two parallel string arrays that
 * are paired by index. Typing filters the names and resubmits them to the adapter. A tap, reported
 * through StateSelectListener, maps the name to its code, saves it off the main thread and enables
 * confirm. Confirm shows a busy indicator, asks the view model to prepare data and watches its
 * status LiveData until it reaches SUCCESS or FAIL.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import aging.BipaInfoViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feedback.StateListAdapter
import app.feedback.StateSelectListener
import app.ids.BaseDialogFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel.BipaInfoViewModel
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.pf.common.utility.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import w.dialogs.BusyIndicatorDialog

/**
 * Non-cancelable dialog for picking a US state. It stores the state's ANSI code and runs
 * completeAction once the BIPA data status reaches SUCCESS or FAIL. A copy the system recreates
 * (after a rotation) has no action; LauncherFragment, recreated with it, shows its own again.
 */
class BipaStateListDialogFragment(private val completeAction: Runnable = Runnable {}) : BaseDialogFragment(), StateSelectListener {
    private lateinit var rootView : View
    // ANSI code of the last tapped state, sent with the BIPA request; it stays empty until a tap.
    private var stateCode = ""

    private val searchEditText by lazy {
        rootView.findViewById<EditText>(R.id.searchEditText)
    }

    private val stateListRecyclerView by lazy {
        rootView.findViewById<RecyclerView>(R.id.stateListRecyclerView)
    }

    private val confirmButton by lazy {
        rootView.findViewById<Button>(R.id.confirmButton)
    }

    private val busyIndicatorDialog: BusyIndicatorDialog by lazy {
        BusyIndicatorDialog.Builder(requireActivity()).build()
    }

    private val allStateList by lazy {
        resources.getStringArray(R.array.states_of_us).toList()
    }

    // Pairs each name with the code at the same index; if the arrays differ in length, zip stops
    // at the shorter one.
    private val allStateAnsiMap by lazy {
        allStateList
            .zip(
                resources.getStringArray(R.array.us_states_ansi).toList()
            ).toMap()
    }

    private val stateListAdapter by lazy {
        StateListAdapter(mutableListOf(), this)
    }


    private val searchTextWatcher by lazy {
        object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            /**
             * Case-insensitive substring match, so "new" keeps every state containing "New"; an
             * empty query keeps the full list.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                allStateList
                    .filter { state ->
                        StringUtils.containsIgnoreCase(state, s)
                    }.let { filteredList ->
                        stateListAdapter.submitList(filteredList)
                    }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
    }

    // Scoped to this fragment, so the view model lives only as long as the dialog does.
    private val viewModel : BipaInfoViewModel by lazy {
        ViewModelProvider(this, BipaInfoViewModelFactory(Globals.getInstance())).get(BipaInfoViewModel::class.java)
    }

    // A name missing from the map yields an empty code, which is still saved and sent.
    override fun onStateSelected(string: String) {
        stateCode = allStateAnsiMap[string] ?: ""
        if (!StringUtils.isEmpty(string))
        confirmButton.isEnabled = true
        // Saving runs on Dispatchers.Default so the tap handler does not block the UI thread.
        lifecycleScope.launch(Dispatchers.Default) {
            ConsultationBipaDataModel.saveSelectedState(stateCode)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_bipa_state_list_dialog, container, false)
        setupRecyclerView()
        setupListeners()
        // Without this, back or an outside tap could close the dialog before completeAction runs.
        isCancelable = false
        return rootView
    }

    private fun setupRecyclerView() = with(stateListRecyclerView) {
        adapter = stateListAdapter
        layoutManager = LinearLayoutManager(context)
        // Starts with every state shown, before any text is typed.
        stateListAdapter.submitList(allStateList)
    }

    private fun setupListeners(){
        searchEditText.addTextChangedListener(searchTextWatcher)
        confirmButton.setOnClickListener {
            // Shown before the request so the user cannot act while BIPA data is loading.
            busyIndicatorDialog.show()
            viewModel.prepareBipaData(
                QuickLaunchPreferenceHelper.getInitResponseCountryCode(), stateCode,
                ConsultationModeUnit.getBrandSetting().brandId,
            )
            viewModel.bipaDataStatus.observe(viewLifecycleOwner){ status ->
                when (status) {
                    // A failure closes the dialog too, so a failed fetch never leaves the user
                    // stuck on this screen.
                    BIPADataStatus.SUCCESS, BIPADataStatus.FAIL -> {
                        busyIndicatorDialog.dismiss()
                        dismiss()
                        // Recorded as shown on both outcomes, before completeAction continues the
                        // caller's flow.
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setUsStateShown(true)
                        completeAction.run()
                    }
                    else -> {
                        // Any other status only logs, and the busy indicator stays up until a
                        // terminal status arrives.
                        Log.debug("BipaStateListDialogFragment", "status = $status")
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
