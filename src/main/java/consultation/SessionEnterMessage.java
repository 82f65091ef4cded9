/*
 * Carries a consultation session's state, which is a look, per-mode makeups, a skin-care product
 * and a tool, in both directions. withErrorCode builds the ack. For ENTER it snapshots the live
 * state from LiveSettings into that ack. applyState does the reverse on a worker thread, writing a
 * received look or makeup list and skin care into LiveSettings and BeautyEffectBuilder.
 * liveMakeups and applyState map colours the same way, so makeups written by one read back through
 * the other.
 */
package consultation;

import app.beauty.settings.BeautyEffectBuilder;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.skincare.ProductList;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SessionEnterMessage extends ConsultationMessage {
    public String type;
    public String skuGuid;
    public String lookGuid;
    private List<MakeupControlMessage.MakeupItem> makeups;
    public ProductControlMessage.ProductInfo skinCare;
    public ToolControlMessage.ToolInfo tool;

    @Override
    public ConsultationMessage withErrorCode(int code) {
        // The ack action is looked up from this message's own action, so ENTER and other session
        // actions each get their matching ack.
        MessageHelper.Action action = MessageHelper.Action.fromValue(this.action);
        SessionEnterMessage copy = new SessionEnterMessage();
        copy.action = action.ack;
        copy.type = this.type;
        copy.skuGuid = this.skuGuid;
        // Acks other than ENTER go out with an empty look and no makeups, and skinCare and tool
        // stay null. Only the ENTER branch below fills them from the live state.
        copy.lookGuid = "";
        copy.makeups = Collections.emptyList();

        if (action == MessageHelper.Action.ENTER) {
            Set<BeautyMode> beautyModes = LiveSettings.getInstance().getActiveModes();
            YMKPrimitiveData.LookData look = LiveSettings.getInstance().getLookType();
            // A look counts only when it isn't NONE and has a guid. Otherwise the active modes are
            // reported one by one, and with no active modes the makeup list stays empty.
            if (look == YMKPrimitiveData.LookData.NONE || TextUtils.isEmpty(look.getGuid())) {
                if (!beautyModes.isEmpty()) {
                    copy.makeups = liveMakeups(beautyModes);
                }
            } else {
                String lookName = LiveSettings.getInstance().getLookName();
                // lookGuid carries the look's name, which applyState passes back to setLookName.
                copy.lookGuid = lookName;
            }

            String skinCareId = LiveSettings.getInstance().getEffectId();
            String skinCareName = LiveSettings.getInstance().getEffectName();
            // Skin care and tool are reported whichever look branch ran, each only when its id is
            // non-empty.
            if (!TextUtils.isEmpty(skinCareId)) {
                ProductControlMessage.ProductInfo productInfo = new ProductControlMessage.ProductInfo();
                productInfo.brandId = skinCareName;
                productInfo.prodId = skinCareId;
                copy.skinCare = productInfo;
            }

            String toolId = LiveSettings.getInstance().getEyeId();
            String toolName = LiveSettings.getInstance().getLipId();
            if (!TextUtils.isEmpty(toolId)) {
                ToolControlMessage.ToolInfo toolInfo = new ToolControlMessage.ToolInfo();
                toolInfo.guid = toolId;
                toolInfo.categoryId = toolName;
                copy.tool = toolInfo;
            }
        }
        return copy;
    }

    /** The makeups of the given live modes, as the ENTER ack and the advisor's try-SKU message list them. */
    public static List<MakeupControlMessage.MakeupItem> liveMakeups(Set<BeautyMode> beautyModes) {
        List<MakeupControlMessage.MakeupItem> makeups = new ArrayList<>();
        for (BeautyMode mode : beautyModes) {
            String path = LiveSettings.getInstance().getPrimaryColor(mode);
            String colorName = LiveSettings.getInstance().getSecondaryColor(mode);
            // Pattern-only modes report the primary value as the item colour too. For example, a
            // pattern-only mode with primary "p" yields patternGuid "p" and skuItemGuid "p".
            colorName = SkuTemplateUtils.usesPatternOnly(mode) ? path : colorName;
            String featureType = mode.getFeatureType().toString();
            SkuMetadata sku = BeautyEffectBuilder.getDefaultSku(mode);
            // Modes with no colour or no default SKU are left out, so the list can be shorter than
            // the set. Its order follows the set's iteration.
            if (!TextUtils.isEmpty(colorName) && null != sku) {
                MakeupControlMessage.MakeupItem item = new MakeupControlMessage.MakeupItem();
                item.patternGuid = path;
                item.type = featureType;
                item.skuItemGuid = colorName;
                item.subtype = sku.getSubType();
                item.skuGuid = sku.getSkuGuid();


                makeups.add(item);
            }
        }
        return makeups;
    }

    @WorkerThread
    public void applyState() {
        // Enforces at run time the worker-thread rule that the annotation only declares.
        ThreadChecks.checkWorkerThread();
        // A look wins over makeups: when lookGuid is set, the makeup list is ignored. Either
        // branch resets the current effect state first.
        if (!TextUtils.isEmpty(lookGuid)) {
            BeautyEffectBuilder.resetCurrentState();
            LiveSettings.getInstance().setLookName(lookGuid);
            LiveSettings.getInstance().setEnabled(false);
        } else if (!CollectionUtils.isEmpty(makeups)) {
            BeautyEffectBuilder.resetCurrentState();
            for (MakeupControlMessage.MakeupItem item : makeups) {
                // Items missing a SKU guid or SKU item guid are skipped. The rest activate their
                // mode and set its default SKU before the colours.
                if (!TextUtils.isEmpty(item.skuGuid) && !TextUtils.isEmpty(item.skuItemGuid)) {
                    BeautyMode mode = BeautyMode.valueOfDeepLinkType(item.type);
                    LiveSettings.getInstance().activateMode(mode);
                    BeautyEffectBuilder.putDefaultSku(mode, SkuManager2.getSkuDao().getSkuMetadata(item.skuGuid, true));
                    // Mirrors liveMakeups: pattern-only modes take the SKU item as primary colour,
                    // and other modes get the pattern as primary and the SKU item as secondary.
                    if (SkuTemplateUtils.usesPatternOnly(mode)) {
                        LiveSettings.getInstance().putPrimaryColor(mode, item.skuItemGuid);
                    } else {
                        LiveSettings.getInstance().putPrimaryColor(mode, item.patternGuid);
                        LiveSettings.getInstance().putSecondaryColor(mode, item.skuItemGuid);
                    }
                }
            }
        }
        // Skin care is applied whichever branch ran above. The product is looked up by id to get
        // its name for setEffectNames.
        if (null != skinCare && !TextUtils.isEmpty(skinCare.prodId)) {
            ProductList.ProductWrapper productWrapper = VideoConsultationUtility.getCurrentInstance().getSkinCareProduct(skinCare.prodId);
            LiveSettings.getInstance().setEffectNames(productWrapper.getPayload().getProductName(), skinCare.prodId);
        }
    }
}
