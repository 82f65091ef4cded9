/*
 * Gson model of purchase offers. The reply's "result" array becomes PurchasePackage entries, each
 * with a package name, a highlight flag and a list of PurchaseOption entries. Fields get empty
 * defaults in the constructors, so keys absent from the JSON read as "", false or an empty list
 * rather than null.
 */
package app.response;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Gsonlizable
public class PurchaseResponse extends GsonBaseResponse {

    @Gsonlizable
    public final static class PurchaseOption {
        /**
         * Maps the JSON key "freeTrialday" onto this field; the other fields use their own names
         * as keys.
         */
        @SerializedName("freeTrialday")
        private final String freeTrialDay;
        private final String id;
        private final String expiredHours;
        private final boolean main;

        private PurchaseOption() {
            id = "";
            main = false;
            freeTrialDay = "";
            expiredHours = "";
        }

        public String getExpiredHours() {
            return expiredHours;
        }

        public String getFreeTrialDay() {
            return freeTrialDay;
        }

        public String getId() {
            return id;
        }

        public boolean isMain() {
            return main;
        }
    }

    @Gsonlizable
    public final static class PurchasePackage {
        /**
         * The JSON key is "package", which is a Java keyword, so the field is renamed here.
         */
        @SerializedName("package")
        private final String packageName;
        private final List<PurchaseOption> purchaseIds;
        private final boolean highlight;

        public PurchasePackage() {
            highlight = false;
            purchaseIds = new ArrayList<>();
            packageName = "";
        }

        public String getPackageName() {
            return packageName;
        }

        public List<PurchaseOption> getPurchaseIds() {
            return purchaseIds;
        }

        public boolean isHighlight() {
            return highlight;
        }
    }

    /**
     * Defaults to an immutable empty list; Gson puts a new list here when "result" is present.
     */
    private final List<PurchasePackage> result = Collections.emptyList();

    public PurchaseResponse() {
    }

    public List<PurchasePackage> getPurchases() {
        return result;
    }
}
