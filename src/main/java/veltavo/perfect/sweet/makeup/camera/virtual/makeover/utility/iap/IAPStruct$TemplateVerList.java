package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    public final class IAPStruct$TemplateVerList extends Model {
        public String type;
        public float ver;
        public float categoryVer;

        /**
         * The two-argument form leaves categoryVer at 0.0f, which cannot be told apart from an
         * explicit zero.
         */
        public IAPStruct$TemplateVerList(String type, float ver) {
            this.type = type;
            this.ver = ver;
        }

        public IAPStruct$TemplateVerList(String type, float ver, float categoryVer) {
            this.type = type;
            this.ver = ver;
            this.categoryVer = categoryVer;
        }
    }
