/*
 * Shows the signed-in user's customers as one header section in a flexible list, loads them page
 * by page from the network, and opens a customer's calling history on tap. requestData checks the
 * account and can reset the list to a fresh header. fetchCustomers then turns the paged network
 * call into a future, and its callback adds each customer under the header and refreshes the
 * adapter. The paging cursor lastItemId is shared by these two methods. A failure shows one error
 * dialog, guarded by loading2. goBack chooses where to go when the screen is left.
 */
package app.bridatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CallingHistoryActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CustomerListActivity;

import app.appinfo.PfCommons;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.history.HistoryHeaderItem;
import intents.ActivityLauncher;
import app.ids.SenderIntentHelper;
import app.util.HangupListeners;
import app.util.LocaleUtils2;

import com.google.gson.Gson;

import com.torletro.beautycircle.controller.fragment.BaseFlexibleFragment;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import checks.Preconditions2;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.viewholders.FlexibleViewHolder;

import app.adapter.items.BeautyCircleItem;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import w.PfImageView;
import w.dialogs.AlertDialog;

public class CustomerListFragment
        extends BaseFlexibleFragment
        implements FlexibleAdapter.OnItemClickListener {

    /**
     * Section header that every loaded customer is added under. It is recreated on each reset, so
     * requestData must run once with resetData true before a page can arrive.
     */
    public HistoryHeaderItem header;
    /**
     * True while an error dialog is showing. showErrorDialog sets it and dismissing that dialog
     * clears it, so overlapping failures produce only one dialog. It is volatile so the value is
     * visible across threads.
     */
    public volatile boolean loading2;

    /**
     * Holds the avatar and name views of one row, looked up once when the row is created.
     */
    public class CustomerViewHolder extends FlexibleViewHolder {

        public final PfImageView avatarImage;
        public final TextView nameText;

        public CustomerViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            avatarImage = (PfImageView) view.findViewById(R.id.customer_avatar);
            nameText = (TextView) view.findViewById(R.id.customer_name_text);
        }
    }

    /**
     * List row for one customer. Filtering matches on the display name, and identity is the
     * customer id, so two items built separately for the same customer compare equal.
     */
    public class CustomerItem extends BeautyCircleItem<CustomerViewHolder> implements IFilterable<Serializable> {

        public final DoNetworkUser.CustomerInfo customerInfo;

        public CustomerItem(DoNetworkUser.CustomerInfo customerInfo) {
            this.customerInfo = customerInfo;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.view_item_customer;
        }

        @Override
        public CustomerViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new CustomerViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, CustomerViewHolder holder, int position, List list) {
            // Load avatar image
            if (getCustomerInfo() != null && !TextUtils.isEmpty(getCustomerInfo().getProfile().getAvatarUrl())) {
                holder.avatarImage.setImageURI(Uri.parse(getCustomerInfo().getProfile().getAvatarUrl()));
            } else {
                holder.avatarImage.setImageResource(R.drawable.bc_avatar_mugshot);
            }

            // Load name text
            if (getCustomerInfo() != null && !TextUtils.isEmpty(getCustomerInfo().getProfile().getDisplayName())) {
                holder.nameText.setText(getCustomerInfo().getProfile().getDisplayName());
            } else {
                holder.nameText.setText("");
            }
        }

        @Override
        public boolean filter(Serializable serializable) {
            return getCustomerInfo() != null
                    && !TextUtils.isEmpty(getCustomerInfo().getProfile().getDisplayName())
                    && getCustomerInfo().getProfile().getDisplayName().trim().toLowerCase(LocaleUtils2.getEffectiveLocale())
                    .contains((serializable.toString()));
        }

        public DoNetworkUser.CustomerInfo getCustomerInfo() {
            return customerInfo;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof CustomerItem &&
                    ((CustomerItem) object).getCustomerInfo().getId() == getCustomerInfo().getId();
        }

        @Override
        public int hashCode() {
            return Preconditions2.hashCode(getCustomerInfo().getId());
        }
    }

    /**
     * Runs however the error dialog was closed. It reopens the dialog guard and, when asked,
     * leaves the screen through goBack.
     */
    private void onDialogDismiss(boolean goBack, DialogInterface di) {
        loading2 = false;
        if (goBack) {
            goBack();
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        if (adapter.getItem(position) instanceof CustomerItem) {
            CustomerItem customerItem = (CustomerItem) adapter.getItem(position);
            // Skips the launch when the hosting activity is no longer alive.
            if (customerItem != null && customerItem.getCustomerInfo() != null && HangupListeners.isActivityAlive(getActivity())) {
                final Intent intent = new Intent(getActivity(), CallingHistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    String customerInfoJson = URLEncoder.encode(new Gson().toJson(customerItem.getCustomerInfo()), "UTF-8");
                    ActivityLauncher.putStringIfNotEmpty(intent, "CustomerInfo", customerInfoJson);
                    intent.putExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_CLASS), CustomerListActivity.class);
                    getActivity().startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    Log.debugThrowable("CustomerListFragment", "", e);
                }
            }
        }
        return false;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void requestData(boolean resetData, boolean fromAPI) {
        final UserInfo myAccount = AccountManager.getUserInfo();
        if (myAccount == null) {
            Log.warnThrowable("CustomerListFragment", "getAccountInfo is null", new IllegalArgumentException());
            setLoading(false);
            return;
        }

        if (resetData) {
            lastItemId = -1;
            items = new ArrayList<>();
            header = new HistoryHeaderItem(PfCommons.getAppContext().getString(R.string.consultation_customers));
            header.setEmptyText(PfCommons.getAppContext().getString(R.string.bc_error_empty_data));
            items.add(header);
        }

        // A cursor of -1 means the first page and is sent as null. Otherwise the id saved by the
        // previous fetch is sent; for example, 42 after a page whose next id was 42.
        ListenableFuture<List<DoNetworkUser.CustomerInfo>> doFuture = fetchCustomers(myAccount.id, lastItemId == -1 ? null : lastItemId, fromAPI);
        FutureCallbacks.addCallback(doFuture, new DefaultFutureCallback<List<DoNetworkUser.CustomerInfo>>() {

            // Ends the load-more indicator, the loading flag and the pull-to-refresh spinner
            // together.
            @Override
            public void cleanup() {
                adapter.onLoadMoreComplete(null);
                setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(List<DoNetworkUser.CustomerInfo> customers) {
                for (DoNetworkUser.CustomerInfo entry : customers) {
                    DoNetworkUser.CustomerInfo customerInfo = entry;
                    CustomerItem CustomerItem = new CustomerItem(customerInfo);
                    header.addSubItem(CustomerItem);
                }
                adapter.updateDataSet(items, false);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                showErrorDialog(R.string.check_connection_prompt, false);
            }
        });
    }

    /**
     * Requests up to 10 customers after lastItemId (null for the first page) and turns the
     * callback-based PromisedTask into a ListenableFuture. A result stores the next cursor and
     * completes the future. Cancellation fails it with CancellationException, and a task error
     * fails it with an IOException that wraps the error. This method turns the loading state on;
     * the cleanup in requestData's callback turns it off.
     */
    public final ListenableFuture<List<DoNetworkUser.CustomerInfo>> fetchCustomers(long userId, @Nullable Long lastItemId, final boolean fromAPI) {
        setLoading(true);
        final SettableFuture<List<DoNetworkUser.CustomerInfo>> future = SettableFuture.create();
        DoNetworkUser.listCustomers(userId, 10, lastItemId, fromAPI)
                .chainTo(new PromisedTask.ResultTask<DoNetworkUser.Result<List<DoNetworkUser.CustomerInfo>>>() {

                    @Override
                    public void onResult(DoNetworkUser.Result<List<DoNetworkUser.CustomerInfo>> result) {
                        // -2 marks that there is no further page
                        CustomerListFragment.this.lastItemId = result.getNextId() == null ? -2 : result.getNextId();
                        future.set(result.getResults());
                    }

                    @Override
                    public void cancel() {
                        super.cancel();
                        future.setException(new CancellationException());
                    }

                    @Override
                    public void onError(PromisedTask.TaskError taskError) {
                        super.onError(taskError);
                        future.setException(new IOException(taskError));
                    }
                });
        return future;
    }

    /**
     * Picks the exit in this order. If the intent asks only to finish, it finishes. Otherwise, if
     * the intent names a back target class, it starts that class and finishes. Otherwise it lets
     * ActivityLauncher handle a back target. Failing all of these, it returns to the sender intent
     * if there is one, or else to the launcher activity, and then finishes. It does nothing when
     * the activity is not alive.
     */
    public void goBack() {
        final Activity currentActivity = this.getActivity();
        if (HangupListeners.isActivityAlive(currentActivity)) {
            final Intent intent = currentActivity.getIntent();
            if (intent != null) {
                if (intent.getBooleanExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
                    currentActivity.finish();
                    return;
                }
                final Class<? extends Activity> backTargetClass
                        = (Class<? extends Activity>) intent.getSerializableExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_CLASS));
                if (backTargetClass != null) {
                    startActivity(new Intent(currentActivity, backTargetClass));
                    currentActivity.finish();
                    return;
                }

                if (ActivityLauncher.finishAndStartBackTarget(currentActivity)) {
                    return;
                }
            }
            // Also reached when the activity has no intent at all.
            if (SenderIntentHelper.hasSenderIntent(currentActivity)) {
                startActivity(SenderIntentHelper.createReturnIntent(currentActivity));
            } else {
                startActivity(new Intent(currentActivity, LauncherActivity.class));
            }
            currentActivity.finish();
        }
    }

    /**
     * Shows a one-button alert with the given message, unless the activity is gone or a dialog is
     * already up; a second failure while the first dialog is open is dropped. OK dismisses the
     * dialog, and the dismiss listener then passes goBack on to onDialogDismiss.
     */
    public final void showErrorDialog(@StringRes int stringId, final boolean goBack) {
        if (HangupListeners.isActivityAlive(getActivity()) && !loading2) {
            loading2 = true;
            AlertDialog dialog = new AlertDialog.StyledBuilder(getActivity()).setNoTitle().setPositiveButtonRes(R.string.dialog_Ok,
                    (dialog1, which) -> dialog1.dismiss()
            ).setMessageRes(stringId).create();
            dialog.setOnDismissListener((dialog1) -> onDialogDismiss(goBack, dialog1));
            dialog.show();
        }
    }
}
