package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui.GdprManager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter.AiResultPageAdapter;

/** AI beauty advisor: the link opens the sample photos; the one picked is scanned and the looks most like the face are shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiBeautyAdvisorTest {

    private static Intent next(Activity activity, long timeoutMs) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMs;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return intent;
    }

    @Test
    public void pickedSamplePhotoIsScannedIntoLookRecommendations() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        LocalServerSetup.start();

        // The sample photos of the promotion page, as its download leaves them (thumbnail "s.jpg" beside each photo).
        File samples = new File(AiBaPhotoPickerActivity.Companion.getPhotoDirectory());
        samples.mkdirs();
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        for (String name : new String[]{"01.jpg", "01s.jpg"}) {
            try (OutputStream out = new FileOutputStream(new File(samples, name))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/tryAiBa?pickphoto=true"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Intent pick = next(deepLink, 5_000);
        assertEquals(AiBaPhotoPickerActivity.class.getName(), pick.getComponent().getClassName());

        AiBaPhotoPickerActivity picker = Robolectric.buildActivity(AiBaPhotoPickerActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photosDisplayRecyclerView);
        grid.measure(600, 800);
        grid.layout(0, 0, 600, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent scan = next(picker, 1_000);
        assertEquals(AiBaPhotoScanActivity.class.getName(), scan.getComponent().getClassName());

        ActivityController<AiBaPhotoScanActivity> scanning = Robolectric.buildActivity(AiBaPhotoScanActivity.class, scan).create();
        AiBaPhotoScanActivity scanner = scanning.get();
        // The scan animation loops (lottie_loop) until the advisor answers; Robolectric cuts a
        // looping animator to one repeat, so the loop gets a count that outlasts the upload.
        ((LottieAnimationView) scanner.findViewById(R.id.scanFaceAnimation)).setRepeatCount(1000);
        scanning.start().postCreate(null).resume().visible();
        Intent result = next(scanner, 20_000);
        assertNotNull(result);
        assertEquals(AiBaResultPageActivity.class.getName(), result.getComponent().getClassName());

        AiBaResultPageActivity page = Robolectric.buildActivity(AiBaResultPageActivity.class, result).setup().get();
        next(page, 1_000);
        // The title, then the looks the advisor found most like the face, best first, with their likeness.
        AiResultPageAdapter looks = (AiResultPageAdapter) ((RecyclerView) page.findViewById(R.id.similarResultRecyclerView)).getAdapter();
        assertEquals(3, looks.getItemCount());
        assertEquals("101", looks.getItem(1).getSimilarLookInfo().getLookId());
        assertEquals(87, looks.getItem(1).getSimilarLookInfo().getSimilarPercentage());
        assertEquals(1, looks.getSelectedPosition());

        // Try it: the sample photo opens in the advisor's editor on the selected look.
        RecyclerView rows = page.findViewById(R.id.similarResultRecyclerView);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tryIt).performClick();
        Intent tryIt = next(page, 1_000);
        assertEquals(AiBaEditViewActivity.class.getName(), tryIt.getComponent().getClassName());
        assertEquals("101", tryIt.getStringExtra("AI_BA_TRY_LOOK_ID"));
        AiBaEditViewActivity editor = Robolectric.buildActivity(AiBaEditViewActivity.class, tryIt).setup().get();
        next(editor, 2_000);
        assertFalse(editor.isFinishing());
    }
}
