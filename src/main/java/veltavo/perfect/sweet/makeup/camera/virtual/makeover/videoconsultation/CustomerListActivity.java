/*
 * Shows the customer list fragment inside the calling-history layout, retitled for customers, and
 * sends back presses to that fragment.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import app.bridatix.CustomerListFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;

public class CustomerListActivity extends BaseFragmentActivity {

    public CustomerListFragment customerListFragment;

    @Override
    public void handleBackPress() {
        // The fragment is created in onCreate; without it, back starts the launcher and closes
        // this page.
        if (customerListFragment != null) {
            customerListFragment.goBack();
        } else {
            Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the calling history layout, so this page shares its back button and fragment
        // container ids with CallingHistoryActivity.
        setContentView(R.layout.activity_calling_history);
        ((TextView) findViewById(R.id.title)).setText(R.string.consultation_customer_list);
        findViewById(R.id.history_back_button).setOnClickListener(this::onBackClicked);

        showCustomerList();
    }

    public final void showCustomerList() {
        // Each call replaces whatever fragment is in the container with a new instance.
        customerListFragment = new CustomerListFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, customerListFragment)
                .commit();
    }

    private void onBackClicked(View v) {
        handleBackPress();
    }

    @Override
    public void onPause() {
        // Tags the pause with this activity's name for Globals before the base onPause runs.
        Globals.getInstance().onActivityPaused("CUSTOMER_LIST_ACTIVITY");
        super.onPause();
    }

}
