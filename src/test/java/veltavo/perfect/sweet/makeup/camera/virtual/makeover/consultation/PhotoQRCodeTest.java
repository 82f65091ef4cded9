package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import localserver.LocalServer;
import localserver.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PhotoQRCodeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPhoto_QrcodeEvent;

/**
 * The kiosk's "get photo" page (PhotoQRCodeActivity, opened by the collage share dialog's
 * qrCodeClickListener with the saved collage): the photo is uploaded, the QR code of its link is
 * fetched from the community's qrCode service, and the page shows the photo with that QR code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoQRCodeTest {

    @After
    public void leaveTheMode() {
        QuickLaunchPreferenceHelper.clearAll();
        ConsultationModeUnit.clearBrandSettings();
    }

    @Test
    public void theSavedPhotoIsUploadedAndItsQrCodeShown() throws Exception {
        LocalServer server = CommunityServer.start();
        ConsultationModeUnit.requestBrandActivation("DEMO_STORE").blockingGet();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collage.jpg");
        Bitmap collage = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        collage.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            collage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As SaveMyLookCollageShareDialog.openQrCode opens the page.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoQRCodeActivity.class)
                .putExtra("KEY_IMAGE_URI", Uri.parse("file://" + photo.getPath()));
        YMKPhoto_QrcodeEvent.Source.B_A_CARD.putInto(open);

        PhotoQRCodeActivity page = Robolectric.buildActivity(PhotoQRCodeActivity.class, open).setup().get();
        CommunityServer.waitFor(() -> page.findViewById(R.id.photoQRCodeLoadingLayout).getVisibility() == View.GONE);

        List<Request> uploads = server.received().stream().filter(r -> "PUT".equals(r.method) && r.path.startsWith("/bc/upload/")).collect(Collectors.toList());
        assertEquals(1, uploads.size());
        assertEquals(photo.length(), uploads.get(0).body.length);
        Request qrCode = server.received("/bc/api/misc/qrCode").get(0);
        assertEquals(server.baseUrl() + uploads.get(0).path, qrCode.param("url"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.photoQRCodeContentLayout).getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.photoQRCodeContentImage)).getDrawable());
        assertTrue(PhotoQRCodeActivity.qrCodeCache.containsKey(Uri.parse("file://" + photo.getPath())));
    }
}
