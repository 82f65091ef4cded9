/*
 * Builds a full-screen start screen entirely in code: a looping Lottie animation, the app name, a
 * start button and a pro-version button over a background image. The two buttons share one flag,
 * clickkk, with two fade animations. onResume clears the flag and replays both fades. A click sets
 * the flag and replays its button's fade, and that fade's end listener then either starts billing
 * or opens LauncherActivity. Storage or media permissions are requested on creation, depending on
 * the Android version, and the back key opens an exit dialog instead of leaving.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

public class My_New_Splashing extends Activity {

    Meri_AddWali_Class_Loading meraAd;
    Button tv2, b1;
    TextView txtt;
    Animation aniSlideL;
    Animation aniSlideR;
    LottieAnimationView loot;
    ndx nndx;
    /**
     * Set by either button's click and cleared in onResume. The fade listeners act only while it
     * is true, so the fades played on resume just animate and trigger nothing.
     */
    boolean clickkk=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout wholeRelativeLayout = new RelativeLayout(this);
        // requestPermissions returns at once, so layout goes on while the system prompt is pending
        // and the screen may first show under it.
        checkAndRequestPermissions();

        // Both animations are loaded once and reused. Each later startAnimation call restarts the
        // same object, and its listener fires on every end.
        aniSlideL = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in);
        aniSlideR = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_out);

        aniSlideL.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                  // Reached when the pro button's fade-in ends after a click. If the billing
                  // client is ready, the purchase flow starts here; otherwise only the billing
                  // setup is rerun.
                  if (clickkk==true) {

                      if (BillingClass.billingClient.isReady()) {
                          BillingClass.initiatePurchase();
                      } else {
                          BillingClass.ReinitialiezeBilling();
                      }
                  }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        aniSlideR.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reached when the start button's fade-out ends after a click. LauncherActivity
                // opens on top, and this screen is not finished, so it stays in the back stack.
                if (clickkk==true) {
                    Intent i = new Intent(My_New_Splashing.this, LauncherActivity.class);
                    startActivity(i);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        RelativeLayout InnerRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        loot = new LottieAnimationView(this);
        b1 = new Button(this);
        tv2 = new Button(this);
        txtt = new TextView(this);
        tv2.setBackgroundResource(R.drawable.abc_ic_star_black_16dp);
        tv2.setTextSize(17);
        tv2.setTextColor(Color.parseColor("#ffffff"));
        tv2.setText("Get Pro Version");
        tv2.setId(18);
        txtt.setTextSize(30);
        txtt.setTextColor(Color.parseColor("#000000"));
        txtt.setText(getString(R.string.app_name));
        txtt.setId(22);
        b1.setBackgroundResource(R.drawable.abc_ic_star_black_36dp);
        b1.setTextSize(20);
        loot.setAnimation(R.raw.splash);
        loot.loop(true);
        loot.playAnimation();
        b1.setTextColor(Color.parseColor("#ffffff"));
        b1.setText("Let's Start");
        // setAllCaps exists only from API 14, hence the guard. It keeps "Let's Start" in mixed
        // case even under an all-caps button style.
        if (android.os.Build.VERSION.SDK_INT >= 14)
            b1.setAllCaps(false);



        b1.setId(1);

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Clivkeddddd", "vvvvvvvvvvv");


            }
        });


        nndx = new ndx(getApplicationContext());

        // The flag must be set before the animation starts, because the end listener reads it when
        // the fade finishes; without it, the click would only replay the fade.
        tv2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickkk=true;
                tv2.startAnimation(aniSlideL);


            }
        });

        // Same pattern as the pro button, but with the fade-out, whose end opens LauncherActivity.
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickkk=true;
                b1.startAnimation(aniSlideR);

            }
        });

        Resources r = getResources();

        int px280 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                280, r.getDisplayMetrics());
        // The 60dp row height used by both buttons. At density 2.0, 60 × 2.0 gives 120 pixels; at
        // density 2.625 it gives 157.5, which the int cast truncates to 157.
        int pxx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, r.getDisplayMetrics());
        int px80 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, r.getDisplayMetrics());
        int px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, r.getDisplayMetrics());
        int px30 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30, r.getDisplayMetrics());

        // lp fills the inner layout's width, and Irlp sizes the inner layout itself, so Irlp's
        // side margins set the start button's width.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pxx);
        RelativeLayout.LayoutParams lptv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pxx);
        lptv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lptv.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // setMargins takes raw pixels, not dp, so this 300-pixel right margin and the 100 and 200
        // margins below take a different share of the screen on each density.
        lptv.setMargins(0,0,300,0);

        RelativeLayout.LayoutParams Irlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pxx);
        Irlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Lifts the start button 200 pixels above the bottom edge, so it sits above the pro
        // button, which is flush with the bottom.
        Irlp.setMargins(100, 0, 100, 200);
        Irlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams lootParm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lootParm.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lootParm.setMargins(0, 0, 0, 0);

        RelativeLayout.LayoutParams txttParm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txttParm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // With no vertical rule, the title sits at the top of the parent, pushed 200 pixels down
        // by this top margin.
        txttParm.setMargins(0, 200, 0, 0);


        // add view to InnerRelativeLayout
        InnerRelativeLayout.addView(b1, lp);

        // add InnerRelativeLayout to wholeRelativeLayout
        wholeRelativeLayout.addView(InnerRelativeLayout, Irlp);

        // Children are drawn in the order they are added, so the title and pro button draw over
        // the animation where they overlap.
        wholeRelativeLayout.addView(loot,lootParm);
        wholeRelativeLayout.addView(txtt,txttParm);
        wholeRelativeLayout.addView(tv2, lptv);
        wholeRelativeLayout.setBackgroundResource(R.drawable.img_live_shows_bg);


        // Hides the status bar for this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(wholeRelativeLayout,rlp1);
        // Created last, after the content view is set. In this class it is used again only from
        // the exit dialog's No button.
        meraAd=new Meri_AddWali_Class_Loading(this, false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so that the fades replayed on every return to this screen end
        // without acting. This covers coming back from LauncherActivity or from the purchase flow.
        clickkk=false;
        tv2.startAnimation(aniSlideL);
        b1.startAnimation(aniSlideR);



    }
    @Override
    public void onBackPressed() {

        // super is not called, so back never finishes this activity directly; it only opens the
        // dialog.
        viewDialog();
    }
    void viewDialog() {


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Because the dialog is cancelable, back dismisses it without running either
                // button handler.
                builder.setCancelable(true);
                builder.setTitle("Do you want to exit?");
                builder.setPositiveButton(getString(R.string.bc_beauty_profile_skinsensitivity_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // finishAffinity closes this activity and every activity below it
                                // in the task that shares its affinity, so the whole stack closes,
                                // not just this screen.
                                finishAffinity();
                            }
                        });
                builder.setNegativeButton(getString(R.string.bc_beauty_profile_skinsensitivity_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the dialog, then hands off to the ad helper created in
                                // onCreate.
                                dialog.cancel();
                                meraAd.clickDelayInterstitial();

                            }
                        });


                AlertDialog alertDialog = builder.create();
                alertDialog.show();

    }
    private void checkAndRequestPermissions() {
        // From Android 13, broad storage reads are split into per-media permissions, so the
        // requested set depends on the running version. If any one permission in a set is missing,
        // the whole set is requested together, under code 18 here and code 9 below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ Runtime Permissions
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                // Request permissions if they are not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                android.Manifest.permission.READ_MEDIA_IMAGES,
                                android.Manifest.permission.READ_MEDIA_VIDEO,
                                android.Manifest.permission.READ_MEDIA_AUDIO
                        }, 18);
            }
        } else {
            // For versions below Android 13, use traditional permissions
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Request permissions if they are not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 9);
            }
        }
    }
    private void requestPermissions() {
        List<String> permissionListToRequest = getMissingPermissions(SMS_PERMISSIONS);
        if (!permissionListToRequest.isEmpty()) {
            needPermissionsRationale(permissionListToRequest);
            String[] permissionsToRequest = permissionListToRequest.toArray(new String[permissionListToRequest.size()]);
            androidx.core.app.ActivityCompat.requestPermissions(this, permissionsToRequest, 0);
        }
    }
    /**
     * Returns true as soon as one permission in the list needs a rationale, as reported by
     * shouldShowRequestPermissionRationale. An empty list gives false.
     */
    private boolean needPermissionsRationale(List<String> permissions) {
        for (String permission : permissions) {
            boolean showRationale = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (showRationale) {
                return true;
            }
        }
        return false;
    }
    private static final String[] SMS_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
    /**
     * Checks against the application context and keeps the input order. A permission listed twice
     * and not granted appears twice in the result.
     */
    private List<String> getMissingPermissions(String[] requiredPermissions) {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }
}
