package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;

/**
 * The try-it screen of a sponsored SKU (GenericItemAction: a feature room's "more info" without an
 * app link). Transparent: it opens the photo editor on the SKU's try-it link (URL_CONTENT, a
 * SkuTryItUrl) the way a SKU deep link does (CameraRedirectPageUnit), then closes.
 */
public class SponsorConsultActivity extends BaseFragmentActivity {
    public static final String EXTRA_URL_CONTENT = "URL_CONTENT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);

        Serializable content = getIntent().getSerializableExtra(EXTRA_URL_CONTENT);
        if (content instanceof SkuTemplateUtils.SkuTryItUrl) {
            // A SKU try-it starts from no makeup mode, as the deep link does.
            StatusManager.getDefault().setMakeupMode(MakeupMode.UNDEFINED, false);
            startActivity(new Intent(this, EditViewActivity.class)
                    .putExtras(getIntent())
                    .putExtra(SkuTemplateUtils.EXTRA_SKU_TRY_IT_URL, content));
        }
        finish();
    }
}
