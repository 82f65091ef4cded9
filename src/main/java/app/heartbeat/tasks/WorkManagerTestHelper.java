/*
 * Provides a debug dialog that lists every PfWorkManager work status. showTestDialog shows a
 * TestDialog. Its onCreate looks up the RecyclerView, then loadWorkInfo wires the close button and
 * subscribes to the status list. Each WorkStatus is wrapped in a WorkStatusItem, and a
 * FlexibleAdapter over those items is installed. Each item binds into a StatusViewHolder as one
 * text block holding the name, running flag, and last and next run times.
 */
package app.heartbeat.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.heartbeat.PfWorkManager;
import com.pf.heartbeat.WorkStatus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import ad.dialog.BaseDialog;
import io.reactivex.functions.Consumer;
import app.adapter.items.BeautyCircleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import rx.ErrorConsumers;
import schedulers.SchedulerProvider;
import selection.SelectableViewHolder;
import checks.Preconditions2;

public final class WorkManagerTestHelper {

    public static void showTestDialog(Activity activity) {
        new TestDialog(activity).show();
    }

    public static class TestDialog extends BaseDialog {
        public RecyclerView recyclerView;
        /**
         * Created only once the status list arrives; null until then.
         */
        public FlexibleAdapter<BeautyCircleItem> adapter;
        /**
         * Items are appended on each emission and never cleared in this class.
         */
        public List<BeautyCircleItem> items = new ArrayList<>();

        public TestDialog(Activity activity) {
            super(activity, R.layout.dialog_test_pf_work_manager);
        }

        public final void loadWorkInfo() {
            findViewById(R.id.close_pf_work_testing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Errors from the status stream are passed to ERROR_LOGGER instead of propagating.
            PfWorkManager.getInstance().getWorkStatusList()
                    .subscribeOn(SchedulerProvider.io())
                    .subscribe(new Consumer<List<WorkStatus>>() {
                        @Override
                        public void accept(List<WorkStatus> statusList) throws Exception {
                            for (WorkStatus workStatus : statusList) {
                                items.add(new WorkStatusItem(workStatus));
                            }
                            // A new adapter is built on each emission from the whole accumulated
                            // items list.
                            adapter = new FlexibleAdapter<>(items);
                            adapter.addListener(this).setStickyHeaders(true)
                                    .expandItemsAtStartUp()
                                    .setAutoCollapseOnExpand(false)
                                    .setAutoScrollOnExpand(true)
                                    .setAnimateToLimit(Integer.MAX_VALUE)
                                    .setNotifyMoveOfFilteredItems(true)
                                    .setAnimationOnForwardScrolling(true)
                                    .setAnimationOnReverseScrolling(true)
                                    .setAnimationDuration(200L);

                            recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity2()));
                            recyclerView.setAdapter(adapter);
                        }
                    }, ErrorConsumers.ERROR_LOGGER);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The view is looked up before loadWorkInfo, whose consumer sets its layout manager
            // and adapter; calling loadWorkInfo first would hit a null field.
            recyclerView = (RecyclerView) getContentView().findViewById(R.id.work_info_recyclerview);
            loadWorkInfo();
        }
    }

    public static class WorkStatusItem extends BeautyCircleItem<StatusViewHolder> {
        public final WorkStatus workInfo;

        public WorkStatusItem(WorkStatus workStatus) {
            this.workInfo = workStatus;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.view_item_work_status;
        }

        @Override
        public StatusViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new StatusViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, StatusViewHolder holder, int position, List<Object> payloads) {
            WorkStatus status = getWorkInfo();
            // The isEnable label shows isRunning(), and the times are printed exactly as
            // getLastRun and getNextRun return them, without formatting.
            holder.statusText.setText("Action: " + status.getName() + "\n" +
                    "isEnable: " + status.isRunning() + "\n" +
                    "LastSuccessTime: " + status.getLastRun() + "\n" +
                    "NextWakeupTime: " + status.getNextRun());
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is by identity, so two items wrapping the same WorkStatus are unequal even
            // though their hashCode, derived from workInfo, matches; the equals/hashCode contract
            // still holds.
            return this == obj;
        }

        @Override
        public int hashCode() {
            return Preconditions2.hash(workInfo);
        }

        public WorkStatus getWorkInfo() {
            return workInfo;
        }
    }

    public static class StatusViewHolder extends SelectableViewHolder {
        public final TextView statusText;

        public StatusViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // The text view is looked up with the text id from an imported library R class, not
            // this app's R, so the item layout must contain a view with that id.
            statusText = (TextView) view.findViewById(com.applovin.sdk.R.id.text);
        }
    }
}
