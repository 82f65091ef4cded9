/*
 * Builds a fixed catalog of five effect packs and their effects in code, and looks packs and
 * effects up by GUID. EffectPacks builds one EffectPackInfo per pack from a shared builder preset.
 * EffectCatalog builds each pack's list of items through newEffectBuilder, which copies the pack's
 * GUID and root folder into every item, so a pack must exist before its items are built. Class
 * initialization handles that ordering, because the catalog lists read the pack fields.
 * findPackAndEffect maps a pack GUID to its pack, scans only that pack's list for the effect GUID
 * and returns both in a Pair. isEastAsianRegion separately tests the effective locale's country
 * against six region codes.
 */
package app.effects;

import android.text.TextUtils;
import android.util.Pair;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;

import app.effect.EffectPackInfo;
import app.effect.EffectPackItemInfo;
import app.util.LocaleUtils2;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JsonUtils;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Groups static lookups over the built-in packs. It declares no instance fields, so every member
 * is reached through the class itself, and all catalog data lives in the static fields of the two
 * nested classes below.
 */
public final class EffectPackHelper {

    /**
     * Resolves a pack GUID and an effect GUID to the matching built-in objects. The pack comes
     * from the switch alone, and the effect is searched for only in that pack's own list, so an
     * effect GUID that belongs to a different pack is not found. An unknown pack GUID leaves both
     * Pair members null. A known pack with an unknown effect GUID sets the pack and leaves the
     * effect null. A null packGuid throws NullPointerException, because a switch on a String calls
     * hashCode on it. Example: the food GUID with e6bb8d3b-d1ee-4816-b683-87df3e3da9fd gives
     * foodPack and the item whose def name is Cake.
     */
    public static Pair<EffectPackInfo, EffectPackItemInfo> findPackAndEffect(String packGuid, String effectGuid) {
        // Both results start null and stay null when no case or no item matches, so callers must
        // check each Pair member separately rather than the Pair itself.
        EffectPackInfo pack = null;
        EffectPackItemInfo effect = null;
        // Case labels must be compile-time constants, and the GUID fields qualify only because
        // they are static final Strings initialized with literals. Matching uses String.equals, so
        // it is exact and case-sensitive. With no default branch, an unrecognized pack GUID falls
        // out of the switch and leaves both locals null.
        switch (packGuid) {
            // Portrait pack. Example: effectGuid A180F594-6461-4139-BAB6-19FE381915F8 matches the
            // first portrait item, whose engine identifier is PORTRAIT_CANDY. The same GUID in
            // lowercase matches nothing, because neither the switch nor TextUtils.equals ignores
            // case. The portrait GUIDs mix upper- and lowercase letters, so callers must pass them
            // exactly as written.
            case EffectPacks.portraitGuid:
                // Reading this field on the first call triggers EffectPacks' static initialization
                // if nothing has triggered it yet, so the first lookup can take longer than later
                // ones.
                pack = EffectPacks.portraitPack;
                // Reading a catalog list here triggers EffectCatalog's static initialization on
                // first use. That builds all five lists at once, not only the one being read.
                for (EffectPackItemInfo info : EffectCatalog.portraitEffects) {
                    // TextUtils.equals treats two nulls as equal and a null against a non-null as
                    // unequal. A null effectGuid therefore matches only an item whose guid is
                    // null.
                    if (TextUtils.equals(info.guid, effectGuid)) {
                        // The loop has no break, so it visits every item and keeps the last match.
                        // If a list ever held two items with the same GUID, the later one would be
                        // returned.
                        effect = info;
                    }
                }
                // Without this break, control would fall into the mood case and overwrite pack
                // with moodPack. It would then scan the mood list with a portrait effect GUID, and
                // effect would end up null unless the GUID happened to appear there too.
                break;
            // Mood pack. Its items carry raw uiData and engineData JSON strings instead of
            // pre-parsed objects. The lookup compares only guid, so those items are found the same
            // way as the others.
            case EffectPacks.moodGuid:
                pack = EffectPacks.moodPack;
                // Four mood items are scanned. A miss still returns moodPack as the first Pair
                // member.
                for (EffectPackItemInfo info : EffectCatalog.moodEffects) {
                    if (TextUtils.equals(info.guid, effectGuid)) {
                        effect = info;
                    }
                }
                break;
            // Food pack. Its GUID is all lowercase, so an uppercase copy of it falls through the
            // switch entirely. The twelve food items are scanned in the order they are declared.
            case EffectPacks.foodGuid:
                pack = EffectPacks.foodPack;
                for (EffectPackItemInfo info : EffectCatalog.foodEffects) {
                    if (TextUtils.equals(info.guid, effectGuid)) {
                        effect = info;
                    }
                }
                break;
            // The constant and the pack are spelled scenryGuid and scenryPack, while the list is
            // sceneryEffects. These three names are paired only by this case, so renaming one
            // means updating the others here by hand.
            case EffectPacks.scenryGuid:
                pack = EffectPacks.scenryPack;
                for (EffectPackItemInfo info : EffectCatalog.sceneryEffects) {
                    if (TextUtils.equals(info.guid, effectGuid)) {
                        effect = info;
                    }
                }
                break;
            // Artistic pack, the last case. A new pack needs its own case here as well as its
            // constant, pack and list. Without the case, its GUID falls through and both results
            // come back null.
            case EffectPacks.artisticGuid:
                pack = EffectPacks.artisticPack;
                for (EffectPackItemInfo info : EffectCatalog.artisticEffects) {
                    if (TextUtils.equals(info.guid, effectGuid)) {
                        effect = info;
                    }
                }
                break;
        }
        // A new Pair is created on every call. android.util.Pair holds whatever references it is
        // given, so the returned Pair is never null even when both of its members are.
        return new Pair<>(pack, effect);
    }

    /**
     * Reports whether the effective locale's country is one of six two-letter region codes: CN,
     * HK, TW, SG, JP or KR. The comparison ignores case, so a country of jp or JP gives true,
     * while US or DE gives false. Only the country field counts, not the language, so a locale
     * whose language is Chinese but whose country is US gives false.
     */
    public static boolean isEastAsianRegion() {
        // The region comes from the locale returned by LocaleUtils2.getEffectiveLocale, so this
        // result changes whenever that locale changes. Nothing is cached between calls.
        String countryCode = LocaleUtils2.getEffectiveLocale().getCountry();
        // A null country returns false before any comparison runs, so a null is treated as outside
        // the listed regions.
        if (null == countryCode) {
            return false;
        }
        // Each equalsIgnoreCase call is made on the literal and receives countryCode as its
        // argument. The OR chain stops at the first code that matches, so the order of the codes
        // affects only how many comparisons run, never the result.
        if ("CN".equalsIgnoreCase(countryCode)
                || "HK".equalsIgnoreCase(countryCode)
                || "TW".equalsIgnoreCase(countryCode)
                || "SG".equalsIgnoreCase(countryCode)
                || "JP".equalsIgnoreCase(countryCode)
                || "KR".equalsIgnoreCase(countryCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Declares the five built-in packs. Each pack pairs a GUID constant with an EffectPackInfo
     * built from newPackBuilder, adding its own GUID, asset root folder and UI JSON. The GUID
     * constants have package access, which is enough for the switch in findPackAndEffect, while
     * the pack objects are public.
     */
    public static final class EffectPacks {
        /**
         * The literal initializer makes this a compile-time constant that can serve as a case
         * label. Computing the value at run time would stop the switch in findPackAndEffect from
         * compiling.
         */
        static final String portraitGuid = "6dbc84cd-2f68-4f57-90e0-3a620835a667";
        public static final EffectPackInfo portraitPack = newPackBuilder()
                .setGuid(portraitGuid)
                .setRootFolder("assets://effect_pack/portrait")
                .setUiData("{" +
                        "\"thumbnail\":\"pack_thumb.jpg\"," +
                        "\"name\":{" +
                        "\"def\":\"Portrait\",\"chs\":\"肖像\",\"cht\":\"肖像\"," +
                        "\"deu\":\"Porträt\",\"enu\":\"Portrait\",\"esp\":\"Retrato\"," +
                        "\"fra\":\"Portrait\",\"ita\":\"Ritratto\",\"jpn\":\"人物\"," +
                        "\"kor\":\"인물\",\"nld\":\"Verticaal\",\"rus\":\"Портрет\"," +
                        "\"ind\":\"Potret\",\"msl\":\"Potret\",\"ptb\":\"Retrato\"," +
                        "\"tha\":\"ภาพบุคคล\",\"trk\":\"Portre\"" +
                        "}" +
                        "}")
                .build();

        /**
         * The five GUID constants must all differ. Two equal values would become duplicate case
         * labels in findPackAndEffect and fail to compile.
         */
        static final String moodGuid = "5dd6d1ae-bd1a-4c92-9107-c571572a0585";
        /**
         * Mood pack. Its folder is mood_moments even though the constant is named mood, so take
         * asset paths from these setRootFolder strings rather than from field names. Each mood
         * item's folder is this path plus a slash plus the item GUID.
         */
        public static final EffectPackInfo moodPack = newPackBuilder()
                .setGuid(moodGuid)
                .setRootFolder("assets://effect_pack/mood_moments")
                .setUiData("{" +
                        "\"thumbnail\":\"pack_thumb.jpg\"," +
                        "\"name\":{" +
                        "\"def\":\"Mood Moments\",\"chs\":\"心情日志\",\"cht\":\"心情日誌\"," +
                        "\"deu\":\"Mood Moments\",\"enu\":\"Mood Moments\",\"esp\":\"Emociones\"," +
                        "\"fra\":\"Humeurs\",\"ita\":\"Momenty Volubili\",\"jpn\":\"ムードモーメント\"," +
                        "\"kor\":\"무드 모먼트\",\"nld\":\"Mood Moments\",\"rus\":\"Настроение\"," +
                        "\"ind\":\"Mood Moments\",\"msl\":\"Detik Mood\",\"ptb\":\"Momento Humor\"," +
                        "\"tha\":\"สีสันอารมณ์\",\"trk\":\"Mizaç Anları\"" +
                        "}" +
                        "}")
                .build();

        /**
         * This GUID is lowercase. findPackAndEffect compares exactly, so callers must pass it in
         * this same form.
         */
        static final String foodGuid = "f664950e-fb02-435d-b020-4a5802bf87e4";
        /**
         * Food pack. Its UI JSON has the same thumbnail-plus-name shape as the other packs and the
         * same seventeen name keys. The item name maps in EffectCatalog add an eighteenth key,
         * fas, which the pack-level names do not have.
         */
        public static final EffectPackInfo foodPack = newPackBuilder()
                .setGuid(foodGuid)
                .setRootFolder("assets://effect_pack/food")
                .setUiData("{" +
                        "\"thumbnail\":\"pack_thumb.jpg\"," +
                        "\"name\":{" +
                        "\"def\":\"Food\",\"chs\":\"食物\",\"cht\":\"食物\"," +
                        "\"deu\":\"Kochen\",\"enu\":\"Food\",\"esp\":\"Comida\"," +
                        "\"fra\":\"Nourriture\",\"ita\":\"Cibo\",\"jpn\":\"料理\"," +
                        "\"kor\":\"음식\",\"nld\":\"Voeding\",\"rus\":\"Еда\"," +
                        "\"ind\":\"Makanan\",\"msl\":\"Makanan\",\"ptb\":\"Comida\"," +
                        "\"tha\":\"อาหาร\",\"trk\":\"Yiyecek\"" +
                        "}" +
                        "}")
                .build();

        /**
         * Kept as a literal so it stays usable as the scenery case label in findPackAndEffect.
         */
        static final String scenryGuid = "c772069b-c9b6-4bff-acb3-89ef271eb5fe";
        /**
         * Scenery pack. The folder is spelled scenery even though the field names drop a letter.
         * The folder string, not the field name, becomes the prefix of every scenery item's root
         * folder.
         */
        public static final EffectPackInfo scenryPack = newPackBuilder()
                .setGuid(scenryGuid)
                .setRootFolder("assets://effect_pack/scenery")
                .setUiData("{" +
                        "\"thumbnail\":\"pack_thumb.jpg\"," +
                        "\"name\":{" +
                        "\"def\":\"Scenery\",\"chs\":\"风景\",\"cht\":\"風景\"," +
                        "\"deu\":\"Szenerie\",\"enu\":\"Scenery\",\"esp\":\"Paisajes\"," +
                        "\"fra\":\"Paysage\",\"ita\":\"Scenario\",\"jpn\":\"風景\"," +
                        "\"kor\":\"풍경\",\"nld\":\"Omgeving\",\"rus\":\"Пейзаж\"," +
                        "\"ind\":\"Pemandangan\",\"msl\":\"Pemandangan\",\"ptb\":\"Cenário\"," +
                        "\"tha\":\"ทิวทัศน์\",\"trk\":\"Manzara\"" +
                        "}" +
                        "}")
                .build();

        /**
         * Last of the five pack GUID constants, and the last case in findPackAndEffect.
         */
        static final String artisticGuid = "88b51126-a7e6-4caa-87d8-998d56a60776";
        /**
         * Artistic pack, built the same way as the others. Every pack here shares the thumbnail
         * file name pack_thumb.jpg, so the root folder is what tells the thumbnails apart.
         */
        public static final EffectPackInfo artisticPack = newPackBuilder()
                .setGuid(artisticGuid)
                .setRootFolder("assets://effect_pack/artistic")
                .setUiData("{" +
                        "\"thumbnail\":\"pack_thumb.jpg\"," +
                        "\"name\":{" +
                        "\"def\":\"Artistic\",\"chs\":\"艺术\",\"cht\":\"藝術\"," +
                        "\"deu\":\"Künstlerisch\",\"enu\":\"Artistic\",\"esp\":\"Artístico\"," +
                        "\"fra\":\"Artistique\",\"ita\":\"Artistico\",\"jpn\":\"アート\"," +
                        "\"kor\":\"예술\",\"nld\":\"Artistiek\",\"rus\":\"Художественный\"," +
                        "\"ind\":\"Artistik\",\"msl\":\"Artistik\",\"ptb\":\"Artístico\"," +
                        "\"tha\":\"แนวศิลป์\",\"trk\":\"Sanatsal\"" +
                        "}" +
                        "}")
                .build();

        /**
         * Shared starting point for every pack. It sets the usage type to FREE, the
         * supported-types value to 7 and the publish, promotion-end and expiry dates to empty
         * strings, and the pack initializers above then add guid, root folder and UI data before
         * calling build(). It runs while EffectPacks is still initializing. That works because it
         * reads none of this class's static fields. It is public, so code elsewhere can start a
         * pack from the same preset.
         */
        public static EffectPackInfo.EffectPackInfoBuilder newPackBuilder() {
            return EffectPackInfo.builder()
                    .setUsageType(EffectUsageType.FREE)
                    .setSupportedTypes(7)
                    .setPublishDate("")
                    .setPromotionEndDate("")
                    .setExpiredDate("");
        }

    }

    /**
     * Holds one immutable list per pack, declared in the same order as the packs above. Building
     * these lists reads the EffectPacks pack fields, which makes EffectPacks finish initializing
     * first. EffectPacks never reads this class, so no initialization cycle can hand
     * newEffectBuilder a null pack. Any exception thrown while these lists are built surfaces as
     * an initialization error on the first access to EffectCatalog, which makes the class unusable
     * from then on.
     */
    public static final class EffectCatalog {
        /**
         * Fourteen portrait items. Each item runs a bare name map, without a thumbnail key,
         * through JsonUtils.parsePortraitUiData and sets an EffectPackEngineData that holds one
         * PORTRAIT_ identifier; the template format stays at the 1 set by newEffectBuilder. In the
         * black-and-white entry, the doubled backslashes keep Java from applying its own Unicode
         * escape, so the text reaches the parser as a JSON Unicode escape. ImmutableList.of
         * rejects null elements, so every build() here must return an object.
         */
        public static final List<EffectPackItemInfo> portraitEffects = ImmutableList.of(
                newEffectBuilder(EffectPacks.portraitPack, "A180F594-6461-4139-BAB6-19FE381915F8")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"糖果\",\"cht\":\"糖果\",\"def\":\"Candy\",\"deu\":\"Bonbon\",\"enu\":\"Candy\"," +
                                "\"esp\":\"Caramelo\",\"fas\":\"آبنبات\",\"fra\":\"Bonbon\",\"ind\":\"Permen\"," +
                                "\"ita\":\"Caramella\",\"jpn\":\"キャンディー\",\"kor\":\"캔디\",\"msl\":\"Manisan\"," +
                                "\"nld\":\"Snoep\",\"ptb\":\"Docinho\",\"rus\":\"Конфетка\"," +
                                "\"tha\":\"ลูกกวาด\",\"trk\":\"Şekerleme\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_CANDY"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "B8BC891C-5287-4ce0-9B91-3C8D6A8A6428")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"唯美\",\"cht\":\"唯美\",\"def\":\"Aesthetic\",\"deu\":\"Ästhetik\",\"enu\":\"Aesthetic\"," +
                                "\"esp\":\"Estética\",\"fas\":\"ظریف\",\"fra\":\"Esthétique\",\"ind\":\"Estetis\"," +
                                "\"ita\":\"Estetica\",\"jpn\":\"エステティック\",\"kor\":\"아름 다운\",\"msl\":\"Estetik\"," +
                                "\"nld\":\"Esthetisch\",\"ptb\":\"Estética\",\"rus\":\"Эстетичный\"," +
                                "\"tha\":\"สุนทรีย์\",\"trk\":\"Estetik\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_AESTHETIC"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "598288F7-684B-488c-B230-1CB4170F1B1C")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"温和\",\"cht\":\"溫和\",\"def\":\"Gentle\",\"deu\":\"Weich\",\"enu\":\"Gentle\"," +
                                "\"esp\":\"Suave\",\"fas\":\"ملایم\",\"fra\":\"Doux\",\"ind\":\"Lembut\"," +
                                "\"ita\":\"Gentile\",\"jpn\":\"ジェントル\",\"kor\":\"부드럽게\",\"msl\":\"Lembut\"," +
                                "\"nld\":\"Zacht\",\"ptb\":\"Meiga\",\"rus\":\"Тонкий\"," +
                                "\"tha\":\"สุภาพ\",\"trk\":\"Nazik\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_GENTLE"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "F3514695-91BE-4f7a-91EC-860961C20F3D")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"清凉\",\"cht\":\"清涼\",\"def\":\"Cool\",\"deu\":\"Kalt\",\"enu\":\"Cool\"," +
                                "\"esp\":\"Fría\",\"fas\":\"جذاب\",\"fra\":\"Froid\",\"ind\":\"Keren\"," +
                                "\"ita\":\"Freddo\",\"jpn\":\"クール\",\"kor\":\"차가움\",\"msl\":\"Dingin\"," +
                                "\"nld\":\"Koel\",\"ptb\":\"Descolada\",\"rus\":\"Холодный\"," +
                                "\"tha\":\"เย็นตา\",\"trk\":\"Havalı\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_COOL"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "71B4A145-EE8A-40BC-B832-0CCAD6A143E8")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"怀旧\",\"cht\":\"懷舊\",\"def\":\"Retro\",\"deu\":\"Retro\",\"enu\":\"Retro\"," +
                                "\"esp\":\"Retro\",\"fas\":\"قدیمی\",\"fra\":\"Rétro\",\"ind\":\"Retro\"," +
                                "\"ita\":\"Retro\",\"jpn\":\"レトロ\",\"kor\":\"레트로\",\"msl\":\"Retro\"," +
                                "\"nld\":\"Retro\",\"ptb\":\"Retrô\",\"rus\":\"Ретро\"," +
                                "\"tha\":\"เรโทร\",\"trk\":\"Retro\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_RETRO"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "D20BA3C6-3825-4f01-A51D-17FB285A5462")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"森林\",\"cht\":\"森林\",\"def\":\"Forest\",\"deu\":\"Wald\",\"enu\":\"Forest\"," +
                                "\"esp\":\"Bosque\",\"fas\":\"جنگل\",\"fra\":\"Forêt\",\"ind\":\"Hutan\"," +
                                "\"ita\":\"Foresta\",\"jpn\":\"フォレスト\",\"kor\":\"숲\",\"msl\":\"Hutan\"," +
                                "\"nld\":\"Bos\",\"ptb\":\"Floresta\",\"rus\":\"Лес\"," +
                                "\"tha\":\"ป่าไม้\",\"trk\":\"Orman\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_FOREST"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "F0E63CDE-0CE1-43F1-A446-5635537620BF")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"清新\",\"cht\":\"清新\",\"def\":\"Fresh\",\"deu\":\"Frisch\",\"enu\":\"Fresh\"," +
                                "\"esp\":\"Fresco\",\"fas\":\"تازه\",\"fra\":\"Frais\",\"ind\":\"Segar\"," +
                                "\"ita\":\"Fresco\",\"jpn\":\"フレッシュ\",\"kor\":\"신선\",\"msl\":\"Segar\"," +
                                "\"nld\":\"Fris\",\"ptb\":\"Refrescante\",\"rus\":\"Свежий\"," +
                                "\"tha\":\"สดใส\",\"trk\":\"Taze\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_FRESH"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "BA023A64-1B98-416A-8666-04B4A29BE7D1")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"典雅\",\"cht\":\"淡雅\",\"def\":\"Elegant\",\"deu\":\"Elegant\",\"enu\":\"Elegant\"," +
                                "\"esp\":\"Elegante\",\"fas\":\"بی نظیر\",\"fra\":\"Élégant\",\"ind\":\"Elegant\"," +
                                "\"ita\":\"Elegante\",\"jpn\":\"エレガント\",\"kor\":\"우아함\",\"msl\":\"Anggun\"," +
                                "\"nld\":\"Elegant\",\"ptb\":\"Elegante\",\"rus\":\"Элегантный\"," +
                                "\"tha\":\"หรูหรา\",\"trk\":\"Zarif\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_ELEGANT"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "64434D4B-3917-457F-824C-8A05B2116ECF")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"柔光\",\"cht\":\"柔光\",\"def\":\"Soft Light\",\"deu\":\"Weiches Licht\",\"enu\":\"Soft Light\"," +
                                "\"esp\":\"Luz suave\",\"fas\":\"کم نور\",\"fra\":\"Lumière douce\",\"ind\":\"Cahaya Lembut\"," +
                                "\"ita\":\"Luce tenue\",\"jpn\":\"ソフト ライト\",\"kor\":\"소프트 라이트\",\"msl\":\"Cahaya Lembut\"," +
                                "\"nld\":\"Zacht licht\",\"ptb\":\"Luz suave\",\"rus\":\"Мягкий свет\"," +
                                "\"tha\":\"แสงนวล\",\"trk\":\"Yumuşak Işık\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_SOFTLIGHT"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "1FD15BC9-C146-43ac-8E64-C85C81422A4E")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"复古\",\"cht\":\"復古\",\"def\":\"Vintage\",\"deu\":\"Antik\",\"enu\":\"Vintage\"," +
                                "\"esp\":\"Paso del tiempo\",\"fas\":\"انگور\",\"fra\":\"Ancien\",\"ind\":\"Antik\"," +
                                "\"ita\":\"Antico\",\"jpn\":\"ビンテージ\",\"kor\":\"고전풍\",\"msl\":\"Vintaj\"," +
                                "\"nld\":\"Vintage\",\"ptb\":\"Vintage\",\"rus\":\"Виньетка\"," +
                                "\"tha\":\"วินเทจ\",\"trk\":\"Klasik\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_VINTAGE"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "F7BF4CB4-9580-4746-BC70-C22CAFD56BC1")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"黑白\",\"cht\":\"黑白\",\"def\":\"B\\u0026W\",\"deu\":\"Schwarzweiß\",\"enu\":\"B\\u0026W\"," +
                                "\"esp\":\"Blanco y negro\",\"fas\":\"سیاه و سفید\",\"fra\":\"Noir et blanc\",\"ind\":\"Hitam \\u0026 Putih\"," +
                                "\"ita\":\"Bianco e Nero\",\"jpn\":\"白黒\",\"kor\":\"흑백\",\"msl\":\"Hitam \\u0026 Putih\"," +
                                "\"nld\":\"Zwart-wit\",\"ptb\":\"Preto e branco\",\"rus\":\"Черно- Белый\"," +
                                "\"tha\":\"ขาวดำ\",\"trk\":\"Siyah - Beyaz\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_BLACK_WHITE"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "05938031-CBBC-4431-A32E-8AB1EB1AA035")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"复古红\",\"cht\":\"復古紅\",\"def\":\"Red\",\"deu\":\"Rosenholz\",\"enu\":\"Red\"," +
                                "\"esp\":\"Marrón rosáceo\",\"fas\":\"قرمز\",\"fra\":\"Brun rosé\",\"ind\":\"Merah\"," +
                                "\"ita\":\"Rosa marrone\",\"jpn\":\"レッド\",\"kor\":\"장밋빛 밤색\",\"msl\":\"Merah\"," +
                                "\"nld\":\"Rood\",\"ptb\":\"Vermelho\",\"rus\":\"Красный\"," +
                                "\"tha\":\"สีแดง\",\"trk\":\"Kırmızı\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_RED"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "E3B9D5DB-41D2-4E86-B8AA-A28F95D02A07")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"暖调\",\"cht\":\"溫暖\",\"def\":\"Warm\",\"deu\":\"Warm\",\"enu\":\"Warm\"," +
                                "\"esp\":\"Cálido\",\"fas\":\"گرم\",\"fra\":\"Chaud\",\"ind\":\"Hangat\"," +
                                "\"ita\":\"Caldo\",\"jpn\":\"ウォーム\",\"kor\":\"따뜻함\",\"msl\":\"Panas\"," +
                                "\"nld\":\"Warm\",\"ptb\":\"Quente\",\"rus\":\"Теплый\"," +
                                "\"tha\":\"อบอุ่น\",\"trk\":\"Sıcak\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_WARM"))
                        .build(),
                newEffectBuilder(EffectPacks.portraitPack, "C0C2330E-BAFF-48B1-BE69-86676E2DA5BE")
                        .setParsedUiData(JsonUtils.parsePortraitUiData("{" +
                                "\"chs\":\"亮\",\"cht\":\"淺色調\",\"def\":\"Light\",\"deu\":\"Hell\",\"enu\":\"Light\"," +
                                "\"esp\":\"Claro\",\"fas\":\"روشن\",\"fra\":\"Clair\",\"ind\":\"Muda\"," +
                                "\"ita\":\"Colori chiari\",\"jpn\":\"ライト\",\"kor\":\"밝게\",\"msl\":\"Cahaya\"," +
                                "\"nld\":\"Licht\",\"ptb\":\"Luz\",\"rus\":\"Лёгкий\"," +
                                "\"tha\":\"สว่าง\",\"trk\":\"Işık\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_LIGHT"))
                        .build()
        );

        public static final List<EffectPackItemInfo> moodEffects = ImmutableList.of(
                newEffectBuilder(EffectPacks.moodPack, "52e6bee8-1483-48ed-a631-5032b10c3feb")
                        .setUiData("{\"thumbnail\":\"Thumbnail.jpg\",\"name\":{\"def\":\"Mood Moments 01\",\"chs\":\"心情日志 01\",\"cht\":\"心情日誌 01\",\"deu\":\"Mood Moments 01\",\"enu\":\"Mood Moments 01\",\"esp\":\"Emociones 01\",\"fra\":\"Humeurs 01\",\"ita\":\"Momenty Volubili 01\",\"jpn\":\"ムードモーメント 01\",\"kor\":\"무드 모먼트 01\",\"nld\":\"Mood Moments 01\",\"rus\":\"Настроение 01\",\"ind\":\"Mood Moments 01\",\"msl\":\"Detik Mood 01\",\"ptb\":\"Momento Humor 01\",\"tha\":\"สีสันอารมณ์ 01\",\"trk\":\"Mizaç Anları 01\"}}")
                        .setEngineData("{\"colorTable\":\"advance_01\",\"postOutOfFaceBlend\":[{\"image\":\"1_filter_Screen.png\",\"mode\":\"Screen\"}]}")
                        .setTemplateFormat(2)
                        .build(),
                newEffectBuilder(EffectPacks.moodPack, "f2f28dcb-faf2-427e-8c4f-050421616436")
                        .setUiData("{\"thumbnail\":\"Thumbnail.jpg\",\"name\":{\"def\":\"Mood Moments 02\",\"chs\":\"心情日志 02\",\"cht\":\"心情日誌 02\",\"deu\":\"Mood Moments 02\",\"enu\":\"Mood Moments 02\",\"esp\":\"Emociones 02\",\"fra\":\"Humeurs 02\",\"ita\":\"Momenty Volubili 02\",\"jpn\":\"ムードモーメント 02\",\"kor\":\"무드 모먼트 02\",\"nld\":\"Mood Moments 02\",\"rus\":\"Настроение 02\",\"ind\":\"Mood Moments 02\",\"msl\":\"Detik Mood 02\",\"ptb\":\"Momento Humor 02\",\"tha\":\"สีสันอารมณ์ 02\",\"trk\":\"Mizaç Anları 02\"}}")
                        .setEngineData("{\"colorTable\":\"advance_02\"}")
                        .setTemplateFormat(2)
                        .build(),
                newEffectBuilder(EffectPacks.moodPack, "2f5851d8-5f82-4f0d-85a0-78676305d696")
                        .setUiData("{\"thumbnail\":\"Thumbnail.jpg\",\"name\":{\"def\":\"Mood Moments 03\",\"chs\":\"心情日志 03\",\"cht\":\"心情日誌 03\",\"deu\":\"Mood Moments 03\",\"enu\":\"Mood Moments 03\",\"esp\":\"Emociones 03\",\"fra\":\"Humeurs 03\",\"ita\":\"Momenty Volubili 03\",\"jpn\":\"ムードモーメント 03\",\"kor\":\"무드 모먼트 03\",\"nld\":\"Mood Moments 03\",\"rus\":\"Настроение 03\",\"ind\":\"Mood Moments 03\",\"msl\":\"Detik Mood 03\",\"ptb\":\"Momento Humor 03\",\"tha\":\"สีสันอารมณ์ 03\",\"trk\":\"Mizaç Anları 03\"}}")
                        .setEngineData("{\"colorTable\":\"advance_03\"}")
                        .setTemplateFormat(2)
                        .build(),
                newEffectBuilder(EffectPacks.moodPack, "182a37c3-9f4b-42d0-a188-03a58514c265")
                        .setUiData("{\"thumbnail\":\"Thumbnail.jpg\",\"name\":{\"def\":\"Mood Moments 04\",\"chs\":\"心情日志 04\",\"cht\":\"心情日誌 04\",\"deu\":\"Mood Moments 04\",\"enu\":\"Mood Moments 04\",\"esp\":\"Emociones 04\",\"fra\":\"Humeurs 04\",\"ita\":\"Momenty Volubili 04\",\"jpn\":\"ムードモーメント 04\",\"kor\":\"무드 모먼트 04\",\"nld\":\"Mood Moments 04\",\"rus\":\"Настроение 04\",\"ind\":\"Mood Moments 04\",\"msl\":\"Detik Mood 04\",\"ptb\":\"Momento Humor 04\",\"tha\":\"สีสันอารมณ์ 04\",\"trk\":\"Mizaç Anları 04\"}}")
                        .setEngineData("{\"colorTable\":\"advance_04\"}")
                        .setTemplateFormat(2)
                        .build()
        );

        public static final List<EffectPackItemInfo> foodEffects = ImmutableList.of(
                newEffectBuilder(EffectPacks.foodPack, "e6bb8d3b-d1ee-4816-b683-87df3e3da9fd")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"蛋糕\",\"cht\":\"蛋糕\",\"def\":\"Cake\",\"deu\":\"Kuchen\",\"enu\":\"Cake\"," +
                                "\"esp\":\"Pastel\",\"fas\":\"کیک\",\"fra\":\"Gâteau\",\"ind\":\"Kue\"," +
                                "\"ita\":\"Torta\",\"jpn\":\"ケーキ\",\"kor\":\"케이크\",\"msl\":\"Kek\"," +
                                "\"nld\":\"Cake\",\"ptb\":\"Bolo\",\"rus\":\"Торт\"," +
                                "\"tha\":\"เค้ก\",\"trk\":\"Kek\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_CAKE"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "08ed44fa-b57e-4649-8720-16e257468ea5")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"美味\",\"cht\":\"風味\",\"def\":\"Flavorful\",\"deu\":\"Geschmackvoll\",\"enu\":\"Flavorful\"," +
                                "\"esp\":\"Sabroso\",\"fas\":\"خوشمزه\",\"fra\":\"Goûteux\",\"ind\":\"Beraroma\",\"ita\":\"Gustoso\"," +
                                "\"jpn\":\"フレーバーフル\",\"kor\":\"맛좋은\",\"msl\":\"Berperisa\",\"nld\":\"Smaakvol\",\"ptb\":\"Saboroso\"," +
                                "\"rus\":\"Вкусный\",\"tha\":\"มีรสชาติ\",\"trk\":\"Leziz\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_FLAVORFUL"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "315fe151-1021-41b6-b451-6160a09c9e44")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"诱人\",\"cht\":\"誘人\",\"def\":\"Tempting\",\"deu\":\"Versuchung\",\"enu\":\"Tempting\"," +
                                "\"esp\":\"Tentador\",\"fas\":\"وسوسه انگیز\",\"fra\":\"Tentant\",\"ind\":\"Menggoda\"," +
                                "\"ita\":\"Tentazione\",\"jpn\":\"テンプティング\",\"kor\":\"템팅\",\"msl\":\"Menggoda\"," +
                                "\"nld\":\"Uitdagend\",\"ptb\":\"Tentação\",\"rus\":\"Соблазн\"," +
                                "\"tha\":\"ดึงดูดใจ\",\"trk\":\"Çekici\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_TEMPTING"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "6d1268f9-5e80-47eb-95ba-568b07903283")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"过往\",\"cht\":\"昔日\",\"def\":\"Past\",\"deu\":\"Vergangenheit\",\"enu\":\"Past\"," +
                                "\"esp\":\"Pasado\",\"fas\":\"گذشته\",\"fra\":\"Passé\",\"ind\":\"Masa Lalu\"," +
                                "\"ita\":\"Passato\",\"jpn\":\"パスト\",\"kor\":\"과거\",\"msl\":\"Lampau\"," +
                                "\"nld\":\"Verleden\",\"ptb\":\"Passado\",\"rus\":\"Прошлое\"," +
                                "\"tha\":\"อดีต\",\"trk\":\"Geçmiş\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_PAST"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "9c36d8a6-2e88-4164-bbf2-f2ff9b5d2b28")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"红茶\",\"cht\":\"紅茶\",\"def\":\"Black Tea\",\"deu\":\"Schwarzer Tee\",\"enu\":\"Black Tea\"," +
                                "\"esp\":\"Té negro\",\"fas\":\"چای سیاه\",\"fra\":\"Thé noir\",\"ind\":\"Teh\"," +
                                "\"ita\":\"Tè nero\",\"jpn\":\"紅茶\",\"kor\":\"블랙티\",\"msl\":\"Teh\"," +
                                "\"nld\":\"Zwarte thee\",\"ptb\":\"Chá\",\"rus\":\"Черный чай\"," +
                                "\"tha\":\"ชา\",\"trk\":\"Çay\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_REDSCALE"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "1ffcc212-f573-4411-b589-a27b07b96b5a")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"烟灰色\",\"cht\":\"煙燻\",\"def\":\"Smoked\",\"deu\":\"Geräuchert\",\"enu\":\"Smoked\"," +
                                "\"esp\":\"Ahumado\",\"fas\":\"دودی\",\"fra\":\"Fumé\",\"ind\":\"Berasap\",\"ita\":\"Fumo\"," +
                                "\"jpn\":\"スモークド\",\"kor\":\"스모크\",\"msl\":\"Berasap\",\"nld\":\"Gerookt\",\"ptb\":\"Enfumaçado\"," +
                                "\"rus\":\"Дым\",\"tha\":\"รมควัน\",\"trk\":\"Dumanlı\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_SMOKED"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "fd91c633-ae4b-4d83-871b-56fa302fa2ec")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"极致\",\"cht\":\"極致\",\"def\":\"Divine\",\"deu\":\"Göttlich\",\"enu\":\"Divine\"," +
                                "\"esp\":\"Divino\",\"fas\":\"بزرگ\",\"fra\":\"Divine\",\"ind\":\"Ketuhanan\"," +
                                "\"ita\":\"Divino\",\"jpn\":\"ディバイン\",\"kor\":\"디바인\",\"msl\":\"Agung\"," +
                                "\"nld\":\"Goddelijk\",\"ptb\":\"Divino\",\"rus\":\"Божественно\"," +
                                "\"tha\":\"ศักดิ์สิทธิ์\",\"trk\":\"Kutsal\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_DIVINE"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "00be1397-0b3c-4d31-8568-417f9d4b4a82")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"盛宴\",\"cht\":\"盛宴\",\"def\":\"Feast\",\"deu\":\"Fest\",\"enu\":\"Feast\"," +
                                "\"esp\":\"Banquete\",\"fas\":\"جشن\",\"fra\":\"Fête\",\"ind\":\"Pesta\"," +
                                "\"ita\":\"Banchetto\",\"jpn\":\"フィースト\",\"kor\":\"피스트\",\"msl\":\"Fiesta\"," +
                                "\"nld\":\"Feest\",\"ptb\":\"Banquete\",\"rus\":\"Пир\"," +
                                "\"tha\":\"งานเลี้ยง\",\"trk\":\"Eğlence\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_FEAST"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "f40fe1ff-065f-40a5-8824-9b01b9245ebc")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"下午茶\",\"cht\":\"下午茶\",\"def\":\"Teatime\",\"deu\":\"Teezeit\",\"enu\":\"Teatime\"," +
                                "\"esp\":\"Hora del té\",\"fas\":\"زمان چای\",\"fra\":\"Heure du thé\",\"ind\":\"Saat Minum Teh\"," +
                                "\"ita\":\"Ora del tea\",\"jpn\":\"ティータイム\",\"kor\":\"티타임\",\"msl\":\"Minum petang\"," +
                                "\"nld\":\"Theetijd\",\"ptb\":\"Hora do chá\",\"rus\":\"Чаепитие\"," +
                                "\"tha\":\"ยามบ่าย\",\"trk\":\"Çay saati\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_TEATIME"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "147739d0-01ac-42e7-a4b8-165b438e9e21")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"淡褐色\",\"cht\":\"榛果\",\"def\":\"Hazel\",\"deu\":\"Haselnuss\",\"enu\":\"Hazel\"," +
                                "\"esp\":\"Castaño\",\"fas\":\"فندق\",\"fra\":\"Noisette\",\"ind\":\"Kecokelatan\"," +
                                "\"ita\":\"Nocciole\",\"jpn\":\"ヘーゼル\",\"kor\":\"적갈색\",\"msl\":\"Hazel\"," +
                                "\"nld\":\"Hazelnoot\",\"ptb\":\"Avelã\",\"rus\":\"Карий\"," +
                                "\"tha\":\"สีน้ำตาลแดง\",\"trk\":\"Ela\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_HAZEL"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "97cba1c3-4bf1-44e2-ae79-2d003ed752fd")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"烹饪\",\"cht\":\"料理\",\"def\":\"Cuisine\",\"deu\":\"Cuisine\",\"enu\":\"Cuisine\"," +
                                "\"esp\":\"Cocina\",\"fas\":\"غذا\",\"fra\":\"Cuisine\",\"ind\":\"Masakan\"," +
                                "\"ita\":\"Cuisine\",\"jpn\":\"クイジン\",\"kor\":\"큐진\",\"msl\":\"Hidangan\"," +
                                "\"nld\":\"Keuken\",\"ptb\":\"Cuisine\",\"rus\":\"Кухня\"," +
                                "\"tha\":\"การทำอาหาร\",\"trk\":\"Mutfak\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_CUISINE"))
                        .build(),
                newEffectBuilder(EffectPacks.foodPack, "84efa8ea-0d8b-4a36-8cea-82c47101aee5")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"愉悅\",\"cht\":\"愉悅\",\"def\":\"Savory\",\"deu\":\"Pikant\",\"enu\":\"Savory\"," +
                                "\"esp\":\"Sabroso\",\"fas\":\"دلچسب\",\"fra\":\"Savoureux\",\"ind\":\"Lezat\"," +
                                "\"ita\":\"Saporito\",\"jpn\":\"サボリ\",\"kor\":\"세이버리\",\"msl\":\"Savuri\"," +
                                "\"nld\":\"Smaakvol\",\"ptb\":\"Delicioso\",\"rus\":\"Пикантный\"," +
                                "\"tha\":\"รสอร่อย\",\"trk\":\"Lezzetli\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_SAVORY"))
                        .build()
        );

        public static final List<EffectPackItemInfo> sceneryEffects = ImmutableList.of(
                newEffectBuilder(EffectPacks.scenryPack, "52b3fc36-962d-4b58-811d-085bd75052bc")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"胶片\",\"cht\":\"電影\",\"def\":\"Film\",\"deu\":\"Film\",\"enu\":\"Film\"," +
                                "\"esp\":\"Película\",\"fas\":\"فیلم\",\"fra\":\"Film\",\"ind\":\"Film\"," +
                                "\"ita\":\"Film\",\"jpn\":\"フィルム\",\"kor\":\"필름\",\"msl\":\"Filem\"," +
                                "\"nld\":\"Film\",\"ptb\":\"Filme\",\"rus\":\"Пленка\"," +
                                "\"tha\":\"ฟิล์ม\",\"trk\":\"Film\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_FILM"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "cc1ff313-e6ef-4f4a-a4d5-4ab9f65e11b4")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"伦敦\",\"cht\":\"倫敦\",\"def\":\"London\",\"deu\":\"London\",\"enu\":\"London\"," +
                                "\"esp\":\"Londres\",\"fas\":\"لندن\",\"fra\":\"Londres\",\"ind\":\"London\"," +
                                "\"ita\":\"Londra\",\"jpn\":\"ロンドン\",\"kor\":\"런던\",\"msl\":\"London\"," +
                                "\"nld\":\"Londen\",\"ptb\":\"Londres\",\"rus\":\"Лондон\"," +
                                "\"tha\":\"ลอนดอน\",\"trk\":\"Londra\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_LONDON"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "7e629a5c-5dba-4cc9-a4e3-45ff5c4c05e2")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"春天\",\"cht\":\"春天\",\"def\":\"Spring\",\"deu\":\"Frühjahr\",\"enu\":\"Spring\"," +
                                "\"esp\":\"Primavera\",\"fas\":\"بهار\",\"fra\":\"Printemps\",\"ind\":\"Musim Semi\"," +
                                "\"ita\":\"Primavera\",\"jpn\":\"スプリング\",\"kor\":\"봄\",\"msl\":\"Musim Bunga\"," +
                                "\"nld\":\"Lente\",\"ptb\":\"Primavera\",\"rus\":\"Весна\"," +
                                "\"tha\":\"ฤดูใบไม้ผลิ\",\"trk\":\"İlkbahar\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_SPRING"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "3743781c-69d4-41e0-a175-5861deac3b66")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"秋天\",\"cht\":\"秋天\",\"def\":\"Autumn\",\"deu\":\"Herbst\",\"enu\":\"Autumn\"," +
                                "\"esp\":\"Otoño\",\"fas\":\"پاییز\",\"fra\":\"Automne\",\"ind\":\"Musim Gugur\"," +
                                "\"ita\":\"Autunno\",\"jpn\":\"オータム\",\"kor\":\"가을\",\"msl\":\"Musim Luruh\"," +
                                "\"nld\":\"Herfst\",\"ptb\":\"Outono\",\"rus\":\"Осень\"," +
                                "\"tha\":\"ฤดูใบไม้ร่วง\",\"trk\":\"Sonbahar\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_AUTUMN"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "4bf69ecc-4e33-42d9-837b-c2bdbc43ae3b")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"微风\",\"cht\":\"微風\",\"def\":\"Zephyr\",\"deu\":\"Zephir\",\"enu\":\"Zephyr\"," +
                                "\"esp\":\"Céfiro\",\"fas\":\"نسیم\",\"fra\":\"Zéphyr\",\"ind\":\"Angin Sepoi\"," +
                                "\"ita\":\"Zefiro\",\"jpn\":\"ゼファー\",\"kor\":\"제퍼\",\"msl\":\"Zefir\"," +
                                "\"nld\":\"Zefier\",\"ptb\":\"Zéfiro\",\"rus\":\"Зефир\"," +
                                "\"tha\":\"ลมตะวันตก\",\"trk\":\"Meltem\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_ZEPHYR"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "af7d481a-cc5b-4afc-ac75-41e04954d801")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"底片\",\"cht\":\"負沖\",\"def\":\"Process\",\"deu\":\"Filmnegativ\",\"enu\":\"Process\"," +
                                "\"esp\":\"Negativ pel\",\"fas\":\"پروسه\",\"fra\":\"Négatif de film\",\"ind\":\"Proses\"," +
                                "\"ita\":\"Negativo pellicola\",\"jpn\":\"フィルム ネガ\",\"kor\":\"필름 네거티브\",\"msl\":\"Proses\"," +
                                "\"nld\":\"Film negatief\",\"ptb\":\"Processo\",\"rus\":\"Негатив\"," +
                                "\"tha\":\"การล้างรูป\",\"trk\":\"Süreç\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_PROCESS"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "8088df57-1a1e-49e5-9f04-4056bbca4037")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"淡色\",\"cht\":\"飽和\",\"def\":\"Tinted\",\"deu\":\"Getönt\",\"enu\":\"Tinted\"," +
                                "\"esp\":\"Tintado\",\"fas\":\"لایه رنگ\",\"fra\":\"Teinté\",\"ind\":\"Berwarna\"," +
                                "\"ita\":\"Tinta\",\"jpn\":\"ティンティッド\",\"kor\":\"틴트\",\"msl\":\"Digelapkan\"," +
                                "\"nld\":\"Getint\",\"ptb\":\"Tingido\",\"rus\":\"Оттенок\"," +
                                "\"tha\":\"สีอ่อน\",\"trk\":\"Hafif Boyalı\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_TINTED"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "b720ad32-5e4e-4918-9665-8313c0017946")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"透明\",\"cht\":\"透亮\",\"def\":\"Crystal\",\"deu\":\"Kristall\",\"enu\":\"Crystal\"," +
                                "\"esp\":\"Cristal\",\"fas\":\"کریستال\",\"fra\":\"Cristal\",\"ind\":\"Kristal\"," +
                                "\"ita\":\"Cristallo\",\"jpn\":\"クリスタル\",\"kor\":\"크리스털\",\"msl\":\"Kristal\"," +
                                "\"nld\":\"Kristal\",\"ptb\":\"Cristal\",\"rus\":\"Кристалл\"," +
                                "\"tha\":\"คริสตัล\",\"trk\":\"Kristal\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_CRYSTAL"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "4ab4d7cc-4783-4774-8d1e-d68cce47d596")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"翠绿色\",\"cht\":\"青翠\",\"def\":\"Verdant\",\"deu\":\"Grün\",\"enu\":\"Verdant\"," +
                                "\"esp\":\"Verde\",\"fas\":\"طبیعت\",\"fra\":\"Verdoyant\",\"ind\":\"Menghijau\"," +
                                "\"ita\":\"Verdeggiante\",\"jpn\":\"バーダント\",\"kor\":\"버던트\",\"msl\":\"Menghijau\"," +
                                "\"nld\":\"Grasgroen\",\"ptb\":\"Verdejante\",\"rus\":\"Листва\"," +
                                "\"tha\":\"เขียวขจี\",\"trk\":\"Yeşillik\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_VERDANT"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "e923c7d0-e9a0-42ef-a485-79affc26b510")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"古老\",\"cht\":\"往日\",\"def\":\"Ancient\",\"deu\":\"Antik\",\"enu\":\"Ancient\"," +
                                "\"esp\":\"Antiguo\",\"fas\":\"باستانی\",\"fra\":\"Ancien\",\"ind\":\"Kuno\"," +
                                "\"ita\":\"Antico\",\"jpn\":\"エンシェント\",\"kor\":\"고대\",\"msl\":\"Purba\"," +
                                "\"nld\":\"Oud\",\"ptb\":\"Antigo\",\"rus\":\"Древний\"," +
                                "\"tha\":\"โบราณ\",\"trk\":\"Eski\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_ANCIENT"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "9bef3819-db54-44a7-a156-7bf7e7aea26a")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"黎明\",\"cht\":\"清晨\",\"def\":\"Dawn\",\"deu\":\"Morgenröte\",\"enu\":\"Dawn\"," +
                                "\"esp\":\"Amanecer\",\"fas\":\"غروب\",\"fra\":\"Aube\",\"ind\":\"Fajar\"," +
                                "\"ita\":\"Alba\",\"jpn\":\"ドーン\",\"kor\":\"새벽\",\"msl\":\"Senja\"," +
                                "\"nld\":\"Dageraad\",\"ptb\":\"Aurora\",\"rus\":\"Восход\"," +
                                "\"tha\":\"รุ่งเช้า\",\"trk\":\"Şafak\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_DAWN"))
                        .build(),
                newEffectBuilder(EffectPacks.scenryPack, "85f7137b-0c8e-448a-91b0-d02d8f754374")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"日落\",\"cht\":\"午後\",\"def\":\"Dusk\",\"deu\":\"Abendrot\",\"enu\":\"Dusk\"," +
                                "\"esp\":\"Puesta de sol\",\"fas\":\"طلوع\",\"fra\":\"Lever de soleil\",\"ind\":\"Senja\"," +
                                "\"ita\":\"Tramonto\",\"jpn\":\"サンセット\",\"kor\":\"일몰\",\"msl\":\"Subuh\"," +
                                "\"nld\":\"Zonsondergang\",\"ptb\":\"Crepúsculo\",\"rus\":\"Закат\"," +
                                "\"tha\":\"ย่ำค่ำ\",\"trk\":\"Alaca karanlık\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_DUSK"))
                        .build()
        );

        /**
         * Twelve artistic items with ARTISTIC_ engine identifiers and names parsed by
         * JsonUtils.parseUiData. This is the last list built during EffectCatalog's
         * initialization. Once it finishes, all five lists are set and findPackAndEffect can read
         * any of them.
         */
        public static final List<EffectPackItemInfo> artisticEffects = ImmutableList.of(
                newEffectBuilder(EffectPacks.artisticPack, "216d5254-a82d-4a33-9303-17211478e904")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"淡紫色\",\"cht\":\"幽蘭\",\"def\":\"Orchid\",\"deu\":\"Orchidee\",\"enu\":\"Orchid\"," +
                                "\"esp\":\"Orquídea\",\"fas\":\"ارکیده\",\"fra\":\"Orchidée\",\"ind\":\"Anggrek\"," +
                                "\"ita\":\"Orchid\",\"jpn\":\"オーキッド\",\"kor\":\"오차드\",\"msl\":\"Orkid\"," +
                                "\"nld\":\"Orchidee\",\"ptb\":\"Orquídea\",\"rus\":\"Орхидея\"," +
                                "\"tha\":\"กล้วยไม้\",\"trk\":\"Orkide\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_ORCHID"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "8b68664e-0516-4298-87c7-145c760acf24")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"新时代\",\"cht\":\"新時代\",\"def\":\"New age\",\"deu\":\"New Age\",\"enu\":\"New age\"," +
                                "\"esp\":\"New age\",\"fas\":\"عصر جدید\",\"fra\":\"New age\",\"ind\":\"Zaman baru\"," +
                                "\"ita\":\"New age\",\"jpn\":\"ニュー エイジ\",\"kor\":\"뉴에이지\",\"msl\":\"Zaman baharu\"," +
                                "\"nld\":\"New age\",\"ptb\":\"New age\",\"rus\":\"Нью-эйдж\"," +
                                "\"tha\":\"ยุคใหม่\",\"trk\":\"Anı\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_NEWAGE"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "4ca67c78-a7cb-487d-aae7-44e3ee348216")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"新月\",\"cht\":\"新月\",\"def\":\"Crescent\",\"deu\":\"Halbmond\",\"enu\":\"Crescent\"," +
                                "\"esp\":\"Media luna\",\"fas\":\"هلالی\",\"fra\":\"Croissant\",\"ind\":\"Sabit\"," +
                                "\"ita\":\"Crescente\",\"jpn\":\"クレセント\",\"kor\":\"크레센트\",\"msl\":\"Bulan sabit\"," +
                                "\"nld\":\"Sikkelvormig\",\"ptb\":\"Crescente\",\"rus\":\"Полумесяц\"," +
                                "\"tha\":\"ข้างขึ้น\",\"trk\":\"Yeni ay\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_CRESCENT"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "4732c254-b81f-4a05-9f34-62d0caaf2a55")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"幽暗\",\"cht\":\"愁雲\",\"def\":\"Gloom\",\"deu\":\"Dunkelheit\",\"enu\":\"Gloom\"," +
                                "\"esp\":\"Melancolía\",\"fas\":\"تاریک\",\"fra\":\"Mélancolie\",\"ind\":\"Muram\"," +
                                "\"ita\":\"Tenebre\",\"jpn\":\"グルーム\",\"kor\":\"글룸\",\"msl\":\"Muram\"," +
                                "\"nld\":\"Somber\",\"ptb\":\"Sombrio\",\"rus\":\"Сумрак\"," +
                                "\"tha\":\"มืดครึ้ม\",\"trk\":\"Kasvet\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_GLOOM"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "47539987-66e1-4398-90cd-361af965abc2")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"嬉皮士\",\"cht\":\"嬉皮\",\"def\":\"Hippie\",\"deu\":\"Hippie\",\"enu\":\"Hippie\"," +
                                "\"esp\":\"Hippie\",\"fas\":\"هیپی\",\"fra\":\"Hippie\",\"ind\":\"Hippi\"," +
                                "\"ita\":\"Hippie\",\"jpn\":\"ヒッピー\",\"kor\":\"히피\",\"msl\":\"Hippi\"," +
                                "\"nld\":\"Hippie\",\"ptb\":\"Hippie\",\"rus\":\"Хиппи\"," +
                                "\"tha\":\"ฮิปปี้\",\"trk\":\"Hippi\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_HIPPIE"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "1f77f6b1-fd78-451c-b2de-c10f2443fefc")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"咖啡色\",\"cht\":\"咖啡\",\"def\":\"Coffee\",\"deu\":\"Kaffee\",\"enu\":\"Coffee\"," +
                                "\"esp\":\"Café\",\"fas\":\"قهوه\",\"fra\":\"Café\",\"ind\":\"Kopi\"," +
                                "\"ita\":\"Caffè\",\"jpn\":\"コーヒー\",\"kor\":\"커피\",\"msl\":\"Kopi\"," +
                                "\"nld\":\"Koffie\",\"ptb\":\"Café\",\"rus\":\"Кофе\"," +
                                "\"tha\":\"กาแฟ\",\"trk\":\"Kahve\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_COFFEE"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "aa5ba3e9-1a29-4134-b0be-4986dc0f8fb9")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"怀旧\",\"cht\":\"鄉愁\",\"def\":\"Nostalgia\",\"deu\":\"Nostalgie\",\"enu\":\"Nostalgia\"," +
                                "\"esp\":\"Nostalgia\",\"fas\":\"نوستالژی\",\"fra\":\"Nostalgie\",\"ind\":\"Nostalgia\"," +
                                "\"ita\":\"Nostalgia\",\"jpn\":\"ノスタルジア\",\"kor\":\"노스탤지어\",\"msl\":\"Nostalgia\"," +
                                "\"nld\":\"Nostalgie\",\"ptb\":\"Nostalgia\",\"rus\":\"Ностальгия\"," +
                                "\"tha\":\"โหยหา\",\"trk\":\"Nostalji\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_NOSTALGIA"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "ae308501-c905-4b3b-9c65-55ce7b72a41b")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"摩登\",\"cht\":\"摩登\",\"def\":\"Modern\",\"deu\":\"Klassiker\",\"enu\":\"Modern\"," +
                                "\"esp\":\"Clásico\",\"fas\":\"مدرن\",\"fra\":\"Moderne\",\"ind\":\"Modern\"," +
                                "\"ita\":\"Classico\",\"jpn\":\"モダン\",\"kor\":\"클래식\",\"msl\":\"Moden\"," +
                                "\"nld\":\"Modern\",\"ptb\":\"Moderno\",\"rus\":\"Модерн\"," +
                                "\"tha\":\"สมัยใหม่\",\"trk\":\"Modern\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_MODERN"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "dd8304b8-319f-4262-a3bb-8b557629e394")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"浮雕\",\"cht\":\"浮雕\",\"def\":\"Matrix\",\"deu\":\"Matrix\",\"enu\":\"Matrix\"," +
                                "\"esp\":\"Matriz\",\"fas\":\"ماتریکس\",\"fra\":\"Matrice\",\"ind\":\"Matriks\"," +
                                "\"ita\":\"Griglia\",\"jpn\":\"マトリックス\",\"kor\":\"매트릭스\",\"msl\":\"Matriks\"," +
                                "\"nld\":\"Matrix\",\"ptb\":\"Matrix\",\"rus\":\"Матрица\"," +
                                "\"tha\":\"แมทริกซ์\",\"trk\":\"Matriks\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_MATRIX"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "1e870427-bfe7-4c8e-ae47-aba1b3c2f38d")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"回忆\",\"cht\":\"回憶\",\"def\":\"Memory\",\"deu\":\"Gedächtnis\",\"enu\":\"Memory\"," +
                                "\"esp\":\"Memoria\",\"fas\":\"خاطره\",\"fra\":\"Mémoire\",\"ind\":\"Kenangan\"," +
                                "\"ita\":\"Memoria\",\"jpn\":\"メモリー\",\"kor\":\"메모리\",\"msl\":\"Memori\"," +
                                "\"nld\":\"Geheugen\",\"ptb\":\"Lembranças\",\"rus\":\"Память\"," +
                                "\"tha\":\"ความทรงจำ\",\"trk\":\"Bellek\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_MEMORY"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "b3bc0882-16b7-4f76-a7a4-8bdb1f7eb5d8")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"黑色\",\"cht\":\"暗夜\",\"def\":\"Noir\",\"deu\":\"Schwarz\",\"enu\":\"Noir\"," +
                                "\"esp\":\"Negro\",\"fas\":\"سیاه\",\"fra\":\"Noir\",\"ind\":\"Noir\"," +
                                "\"ita\":\"Nero\",\"jpn\":\"ノワール\",\"kor\":\"느와르\",\"msl\":\"Noir\"," +
                                "\"nld\":\"Zwart\",\"ptb\":\"Noir\",\"rus\":\"Нуар\"," +
                                "\"tha\":\"ดำ\",\"trk\":\"Noir\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_NOIR"))
                        .build(),
                newEffectBuilder(EffectPacks.artisticPack, "45bb9b74-24ed-4b22-8952-6d968f5334be")
                        .setParsedUiData(JsonUtils.parseUiData("{" +
                                "\"chs\":\"赭色\",\"cht\":\"黃赭\",\"def\":\"Ochre\",\"deu\":\"Ocker\",\"enu\":\"Ochre\"," +
                                "\"esp\":\"Ocre\",\"fas\":\"خردلی\",\"fra\":\"Ocre\",\"ind\":\"Oker\"," +
                                "\"ita\":\"Ocra\",\"jpn\":\"オーカー\",\"kor\":\"오커\",\"msl\":\"Oker\"," +
                                "\"nld\":\"Oker\",\"ptb\":\"Ocre\",\"rus\":\"Охра\"," +
                                "\"tha\":\"เหลืองออกน้ำตาล\",\"trk\":\"Okra\"" +
                                "}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_OCHRE"))
                        .build()
        );

        public static EffectPackItemInfo.EffectPackItemInfoBuilder newEffectBuilder(EffectPackInfo pack, String effectGuid) {
            return EffectPackItemInfo.builder()
                    .setGuid(effectGuid)
                    .setPackGuid(pack.guid)
                    .setRootFolder(pack.rootFolder + "/" + effectGuid)
                    .setTemplateFormat(1);
        }
    }
}
