/*
 * Describes the app's SQLite schema as plain strings; it never runs any SQL itself. DatabaseTable
 * pairs each table name with its CREATE TABLE statement and the CREATE INDEX statements for that
 * table. The nested table classes hold column-name lists (without _id) and, for some tables, the
 * index or table SQL that the enum picks up. All index text comes from the builders at the bottom:
 * createIndexSql, reached directly or through buildIndexSql, and createIndexIfNotExistsSql. Tables
 * without indexes share the one empty list from getIndexes. Building the enum constants first
 * initializes every nested class whose indexes or tableSql they reference.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk;

import android.provider.BaseColumns;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Every member is static, and the only state is the shared empty index list plus the lazily filled
 * column arrays. Names handed to the builders are pasted into the SQL text exactly as given, so
 * they must already be valid SQLite identifiers or column lists.
 */
public final class Contract {

    /**
     * Each constant carries what is needed to create one table. A caller must run
     * createTableCommand before any entry of createIndexCommand, because every CREATE INDEX names
     * its table and SQLite rejects an index on a table that does not exist yet.
     */
    public enum DatabaseTable {
        /**
         * Tid carries no UNIQUE constraint, so two rows with the same Tid can coexist. Only the
         * AUTOINCREMENT _id tells them apart.
         */
        TEMPLATE_METADATA_CACHE("TemplateMetadataCache",
                "CREATE TABLE TemplateMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Tid BIGINT,JsonString TEXT,IsNew INT);",
                getIndexes()),
        /**
         * Uses the shared empty index list, so no index is created and any lookup by Nindex scans
         * the whole table.
         */
        NOTICE_CACHE("NoticeCache",
                "CREATE TABLE NoticeCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Nindex BIGINT,JsonString TEXT);",
                getIndexes()),
        /**
         * The four-column UNIQUE clause with ON CONFLICT REPLACE means an insert matching an
         * existing PatternGUID, PaletteGUID, PaletteColorIndex and Source deletes that row and
         * stores the new one under a fresh _id. SQLite never treats NULLs as equal in a unique
         * constraint, so a row with any of those four columns NULL never replaces another.
         */
        PATTERN_PALETTE_INFO("PatternPaletteInfo",
                "CREATE TABLE PatternPaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "PatternGUID TEXT," +
                        "PaletteGUID TEXT," +
                        "PaletteColorIndex TEXT," +
                        "Source TEXT," +
                        "Type TEXT," +
                        "ColorCount Integer," +
                        "ColorIntensities TEXT," +
                        "Radius TEXT," +
                        "HiddenIntensity TEXT," +
                        "extra TEXT," +
                        "Version REAL," +
                        " UNIQUE (PatternGUID, PaletteGUID, PaletteColorIndex, Source) ON CONFLICT REPLACE);",
                PatternPaletteInfoTable.indexes),
        /**
         * Has twenty-three data columns plus _id, and PatternInfoTable.getColumns lists them in
         * this same order. GUID is indexed but not unique, so one GUID can appear in several rows.
         * is_premium and is_nft read back as 0 when an insert omits them.
         */
        PATTERN_INFO("PatternInfo",
                "CREATE TABLE PatternInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "GUID TEXT," +
                        "PatternType TEXT," +
                        "Name TEXT," +
                        "ThumbPath TEXT," +
                        "Source TEXT," +
                        "SupportMode TEXT," +
                        "Version REAL," +
                        "ColorImagePath TEXT," +
                        "ToolImagePath TEXT," +
                        "IsNew INTEGER," +
                        "SkuGUID TEXT," +
                        "ExtraData TEXT," +
                        "ExtStr1 TEXT," +
                        "ExtStr2 TEXT," +
                        "ExtStr3 TEXT," +
                        "ExtInt1 INTEGER," +
                        "ExtInt2 INTEGER," +
                        "ExtInt3 INTEGER," +
                        "TextureSupportedMode TEXT," +
                        "HiddenInRoom TEXT," +
                        "Positions INTEGER," +
                        "is_premium INTEGER DEFAULT 0," +
                        "is_nft INTEGER DEFAULT 0" +
                        ");",
                PatternInfoTable.indexes),
        /**
         * PaletteInfoTable.indexes indexes GUID, Ext1 and SkuGUID, and its getColumns names the
         * sixteen data columns in this order. No column is unique, so repeated inserts of one GUID
         * add rows.
         */
        PALETTE_INFO("PaletteInfo",
                "CREATE TABLE PaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "GUID TEXT," +
                        "ColorSetGUID TEXT," +
                        "ColorCount TEXT," +
                        "Name TEXT," +
                        "Thumbnail TEXT," +
                        "Source TEXT," +
                        "Version REAL," +
                        "PaletteOrder TEXT," +
                        "isNew INTEGER," +
                        "SkuGUID TEXT," +
                        "ExtraData TEXT," +
                        "Ext1 TEXT," +
                        "Ext2 TEXT," +
                        "Ext3 TEXT," +
                        "Ext4 TEXT," +
                        "Ext5 TEXT);",
                PaletteInfoTable.indexes),
        /**
         * The space before HairWarpingStrength is whitespace that SQLite ignores, so the column is
         * named HairWarpingStrength, matching MaskInfoTable.getColumns. Rows refer to a pattern
         * only by the PatternId value, which is indexed. No foreign key ties it to PatternInfo.
         */
        MASK_INFO("MaskInfo",
                "CREATE TABLE MaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternId TEXT," +
                        "MaskOrder TEXT," +
                        "MaskPath TEXT," +
                        "ExtraData TEXT," +
                        "Ext_1 TEXT," +
                        "Ext_2 TEXT," +
                        "ObbPath TEXT," +
                        "OccluderPath TEXT," +
                        " HairWarpingStrength INTEGER" +
                        ");",
                MaskInfoTable.indexes),
        /**
         * Uses the empty index list, so queries by PatternId scan the table. Column names such as
         * TattoMaskPath must be written exactly as here, because TattooMaskInfoTable.getColumns
         * repeats them.
         */
        TATTOO_MASK_INFO("TattooMaskInfo",
                "CREATE TABLE TattooMaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternId TEXT," +
                        "TattooMaskOrder TEXT," +
                        "TattoMaskPath TEXT," +
                        "ExtraData TEXT," +
                        "Ext_1 TEXT," +
                        "Ext_2 TEXT);",
                getIndexes()),
        /**
         * Set_GUID is the only indexed column, through ColorInfoTable.indexes. Queries filtering
         * on any other column, such as PatternType, scan the table.
         */
        COLOR_INFO("ColorInfo",
                "CREATE TABLE ColorInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Set_GUID TEXT," +
                        "PatternType TEXT," +
                        "Color TEXT," +
                        "Intensity TEXT," +
                        "Source TEXT," +
                        "ExtraData TEXT," +
                        "Ext_1 TEXT," +
                        "Ext_2 TEXT);",
                ColorInfoTable.indexes),
        /**
         * Has sixteen data columns in the order LookInfoTable.getColumns returns them. GUID is
         * indexed but not declared unique, so the table itself does not stop duplicate looks.
         */
        LOOK_INFO("LookInfo",
                "CREATE TABLE LookInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT," +
                        "Version REAL," +
                        "Name TEXT," +
                        "Description TEXT," +
                        "ThumbImage TEXT," +
                        "PreviewImage TEXT," +
                        "Source TEXT," +
                        "SupportMode TEXT," +
                        "IsNew INTEGER," +
                        "ExtraData TEXT," +
                        "ExtStr1 TEXT," +
                        "ExtStr2 TEXT," +
                        "ExtStr3 TEXT," +
                        "ExtInt1 INTEGER," +
                        "ExtInt2 INTEGER," +
                        "ExtInt3 INTEGER);",
                LookInfoTable.indexes),
        /**
         * The indexes cover PresetGUID and PatternGUID, not the row's own GUID, so lookups by GUID
         * scan the table.
         */
        EFFECT_INFO("EffectInfo",
                "CREATE TABLE EffectInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "GUID TEXT," +
                        "PresetGUID TEXT," +
                        "PatternGUID TEXT," +
                        "EffectType TEXT," +
                        "ColorCount TEXT," +
                        "ColorSetGUID TEXT," +
                        "Intensity TEXT," +
                        "ListOrder TEXT," +
                        "ExtraData TEXT," +
                        "Ext_1 TEXT," +
                        "Ext_2 TEXT);",
                EffectInfoTable.indexes),
        /**
         * The column list used with this table comes from CategoryMetadataCacheTable.getColumns,
         * which is built lazily. No index is created.
         */
        CATEGORY_METADATA_CACHE("CategoryMetadataCache",
                "CREATE TABLE CategoryMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "BCid BIGINT," +
                        "JsonString TEXT," +
                        "Ext_1 TEXT," +
                        "Ext_2 TEXT" +
                        ");",
                getIndexes()),
        /**
         * Its columns are in FilmMetadataCacheTable in the same order. Neither Cid nor Findex is
         * unique or indexed.
         */
        FILM_METADATA_CACHE("FilmMetadataCache",
                "CREATE TABLE FilmMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Cid BIGINT," +
                        "Findex BIGINT," +
                        "JsonString TEXT," +
                        "Ext_1 TEXT," +
                        "Ext_2 TEXT" +
                        ");",
                getIndexes()),
        /**
         * The statement comes from MakeupTemplateFileInfoTable.createTableSql when the enum is
         * initialized, so the column list lives in getColumnDefinitions. A column added there must
         * also be added to that class's getColumns to appear in the name list.
         */
        MAKEUP_TEMPLATE_FILE_INFO("MakeupTemplateFileInfo", MakeupTemplateFileInfoTable.createTableSql(), getIndexes()),
        MAKEUP_CATEGORY_CACHE("MakeupCategoryCache",
                "CREATE TABLE MakeupCategoryCache (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "MCid BIGINT," +
                        "JsonString TEXT," +
                        "Ext_1 TEXT," +
                        "Ext_2 TEXT);",
                getIndexes()),
        /**
         * MIid and Cid are plain BIGINT columns with no constraint or index. Two rows can hold the
         * same MIid.
         */
        MAKEUP_ITEM_CACHE("MakeupItemCache",
                "CREATE TABLE MakeupItemCache (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "MIid BIGINT," +
                        "Cid BIGINT," +
                        "JsonString TEXT," +
                        "Ext_1 TEXT," +
                        "Ext_2 TEXT);",
                getIndexes()),
        /**
         * The table is named SkuCache, and its columns are listed by SkuCacheTable. IsDeleted
         * reads back as 0 when an insert omits it.
         */
        SKU_METADATA_CACHE("SkuCache",
                "CREATE TABLE SkuCache (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Skuid BIGINT," +
                        "SkuType TEXT," +
                        "SkuStartDate BIGINT," +
                        "SkuEndDate BIGINT," +
                        "JsonString TEXT," +
                        "Ext_1 TEXT," +
                        "IsDeleted INTEGER DEFAULT 0," +
                        "Ext_2 TEXT);",
                getIndexes()),
        /**
         * Has no _id, primary key or unique clause. SQLite's implicit rowid is the only row
         * identity, and identical rows can be inserted any number of times.
         */
        LOOK_CATEGORY_INFO("LookCategoryInfo",
                "CREATE TABLE LookCategoryInfo (GUID TEXT,Type TEXT," +
                        "Category TEXT," +
                        "ExtStr1 TEXT," +
                        "ExtStr2 TEXT," +
                        "ExtInt1 INTEGER," +
                        "ExtInt2 INTEGER);",
                getIndexes()),
        /**
         * Also has no _id column. UNIQUE (Lang, Name) with REPLACE means a second insert of, say,
         * Lang 'en' and Name 'title' deletes the first row, so the last Value written wins.
         */
        LOCALIZATION_INFO("LocalizationInfo",
                "CREATE TABLE LocalizationInfo (Lang TEXT,Name TEXT," +
                        "Value TEXT," +
                        "ExtStr1 TEXT," +
                        "ExtStr2 TEXT," +
                        "ExtInt1 INTEGER," +
                        "ExtInt2 INTEGER, UNIQUE (Lang, Name) ON CONFLICT REPLACE);",
                getIndexes()),
        /**
         * GUID is not unique, so several StyleInfo rows may share one GUID.
         */
        STYLE_INFO("StyleInfo",
                "CREATE TABLE StyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT," +
                        "ExtraData TEXT," +
                        "Ext1 TEXT," +
                        "Ext2 TEXT," +
                        "Ext3 TEXT," +
                        "Ext4 TEXT," +
                        "Ext5 TEXT);",
                getIndexes()),
        /**
         * Column names here use lower snake case, unlike most tables.
         * PaletteStyleInfoTable.getColumns repeats them exactly, and all five hold TEXT.
         */
        PALETTE_STYLE_INFO("PaletteStyleInfo",
                "CREATE TABLE PaletteStyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "palette_guid TEXT," +
                        "style_guid TEXT," +
                        "inner_ratio TEXT," +
                        "feather_strength TEXT," +
                        "intensity TEXT);",
                getIndexes()),
        /**
         * ContestId and ContestGUID are both stored without a uniqueness rule, so callers decide
         * which one identifies a contest.
         */
        CONTEST_CACHE("ContestCache",
                "CREATE TABLE ContestCache (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "ContestId BIGINT," +
                        "ContestGUID TEXT," +
                        "ContestEndDate BIGINT," +
                        "JsonString TEXT," +
                        "Ext_1 TEXT," +
                        "Ext_2 TEXT" +
                        ");",
                getIndexes()),
        /**
         * The table has no constraint, so the same EventId and TemplateGUID pair can be stored
         * more than once.
         */
        EVENT_TEMPLATE("EventTemplate",
                "CREATE TABLE EventTemplate (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "EventId TEXT," +
                        "TemplateGUID TEXT" +
                        ");",
                getIndexes()),
        /**
         * SkuGuid is a TEXT primary key with no conflict clause, so inserting an existing SkuGuid
         * fails with a constraint error instead of replacing the row.
         */
        SKU_UPDATE_CACHE("SkuUpdateCache",
                "CREATE TABLE SkuUpdateCache (" +
                        "SkuGuid TEXT PRIMARY KEY," +
                        "SkuType TEXT," +
                        "SkuStartDate BIGINT," +
                        "SkuEndDate BIGINT," +
                        "JsonString TEXT" +
                        ");",
                getIndexes()),
        /**
         * UNIQUE (SkuGuid, language) has no ON CONFLICT clause, so a duplicate pair aborts the
         * insert. SkuMetadataTable.indexes adds a second index over the same two columns.
         */
        SKU_METADATA_TABLE("SkuMetadata",
                "CREATE TABLE SkuMetadata (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "SkuGuid TEXT," +
                        "language TEXT," +
                        "SkuType TEXT," +
                        "SkuStartDate BIGINT," +
                        "SkuEndDate BIGINT," +
                        "IsDeleted INTEGER DEFAULT 0," +
                        "JsonString TEXT," +
                        "sourceType TEXT," +
                        " UNIQUE (SkuGuid, language)" +
                        ");",
                SkuMetadataTable.indexes),
        /**
         * The table is named SkuUpdateDao, not SkuUpdate. As in SkuMetadata, a repeated SkuGuid
         * and language pair aborts the insert.
         */
        SKU_UPDATE_TABLE("SkuUpdateDao",
                "CREATE TABLE SkuUpdateDao (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "SkuGuid TEXT," +
                        "language TEXT," +
                        "JsonString TEXT," +
                        " UNIQUE (SkuGuid, language)" +
                        ");",
                SkuUpdateDaoTable.indexes),
        /**
         * GUID carries no constraint, so the same look GUID can be stored twice.
         */
        FAVORITE_LOOK_TABLE("FavoriteLook",
                "CREATE TABLE FavoriteLook (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT);",
                getIndexes()),
        /**
         * CollectionGUID is a NOT NULL text primary key, so a second insert of the same value
         * aborts. CollectionMeta defaults to '' and is_read to 0.
         */
        MAKEUP_COLLECTION("MakeupCollection",
                "CREATE TABLE MakeupCollection (" +
                        "CollectionGUID TEXT NOT NULL PRIMARY KEY," +
                        "CollectionMeta TEXT DEFAULT ''," +
                        "is_read INTEGER DEFAULT 0" +
                        ");",
                getIndexes()),
        /**
         * Links to MakeupCollection only by the CollectionGUID value. No foreign key is declared,
         * so deleting a collection leaves its sub-item rows in place. Nothing is unique, so
         * duplicate sub-items are kept.
         */
        MAKEUP_COLLECTION_SUB_ITEM("MakeupCollectionSubItem",
                "CREATE TABLE MakeupCollectionSubItem (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "CollectionGUID TEXT NOT NULL," +
                        "ApiType TEXT DEFAULT ''," +
                        "Type TEXT DEFAULT ''," +
                        "GUID TEXT DEFAULT ''," +
                        "SkuGUID TEXT DEFAULT ''," +
                        "SkuItemGUID TEXT DEFAULT ''," +
                        "CollectionSubItemMeta TEXT DEFAULT ''" +
                        ");",
                getIndexes()),
        /**
         * DalveTroID is required and unique, and a duplicate aborts a plain insert. MakeupVersion
         * and IsDeleted start at 0 when not supplied.
         */
        SKU_SET("DalveTro",
                "CREATE TABLE DalveTro (" +
                        "DalveTroID TEXT NOT NULL PRIMARY KEY," +
                        "Type TEXT DEFAULT ''," +
                        "Vendor TEXT DEFAULT ''," +
                        "CustomerId TEXT DEFAULT ''," +
                        "LastModified BIGINT," +
                        "MakeupVersion INTEGER DEFAULT 0," +
                        "Metadata TEXT DEFAULT ''," +
                        "IsDeleted INTEGER DEFAULT 0" +
                        ");",
                getIndexes()),
        /**
         * Because SkuGuid and ItemGuid default to '' and '' is a real value, two rows for one
         * DalveTroId that both omit them do collide. The later row replaces the earlier, unlike
         * nulls, which never match.
         */
        SKU_SET_ITEM("DalveTroItem",
                "CREATE TABLE DalveTroItem (" +
                        "DalveTroId TEXT NOT NULL," +
                        "SkuGuid TEXT DEFAULT ''," +
                        "ItemGuid TEXT DEFAULT ''," +
                        "Metadata TEXT DEFAULT ''," +
                        " UNIQUE (DalveTroId, SkuGuid, ItemGuid) ON CONFLICT REPLACE" +
                        ");",
                getIndexes()),
        /**
         * An omitted PatternGuid defaults to '', so a second such row for the same DalveTroId
         * replaces the first.
         */
        SKU_SET_SUPPORTED_PATTERN("DalveTroSupportedPattern",
                "CREATE TABLE DalveTroSupportedPattern (" +
                        "DalveTroId TEXT NOT NULL," +
                        "PatternGuid TEXT DEFAULT ''," +
                        "Metadata TEXT DEFAULT ''," +
                        " UNIQUE (DalveTroId, PatternGuid) ON CONFLICT REPLACE" +
                        ");",
                getIndexes()),
        /**
         * UNIQUE (skuGuid, language) with REPLACE means storing the same pair again deletes the
         * old row and inserts the new one with a new _id. A NULL language never matches, so
         * several rows with skuGuid 'a' and no language accumulate. skuId, lastModified and
         * customerId read -1 and supportMode reads 1 when omitted.
         */
        SKU("Sku",
                "CREATE TABLE Sku (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "skuId BIGINT DEFAULT -1," +
                        "skuGuid TEXT NOT NULL," +
                        "name TEXT," +
                        "longName TEXT," +
                        "isDefault INTEGER DEFAULT 0," +
                        "vendor TEXT," +
                        "startDate BIGINT," +
                        "endDate BIGINT," +
                        "featureType TEXT," +
                        "featureSubtype TEXT," +
                        "lastModified INTEGER DEFAULT -1," +
                        "info TEXT," +
                        "customerId BIGINT DEFAULT -1," +
                        "isDeleted INTEGER DEFAULT 0," +
                        "extraInfo TEXT," +
                        "subItems TEXT," +
                        "hide INTEGER DEFAULT 0," +
                        "sourceCustomerId TEXT," +
                        "sourceVendor TEXT," +
                        "language TEXT," +
                        "sourceType TEXT," +
                        "supportMode INTEGER DEFAULT 1," +
                        "UNIQUE (skuGuid,language) ON CONFLICT REPLACE" +
                        ");",
                SkuTable.indexes),
        /**
         * Five columns are NOT NULL with no default: itemThumbnailPath, itemThumbnailIndexedPath,
         * displayColorList, itemName and itemLongName. An insert missing any of them fails. The
         * UNIQUE triple carries no conflict clause, so a duplicate aborts instead of replacing.
         */
        SKU_ITEM("SkuItem",
                "CREATE TABLE SkuItem (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "itemGuid TEXT," +
                        "skuGuid TEXT," +
                        "isHot INTEGER DEFAULT 0," +
                        "freeSampleUrl TEXT," +
                        "shoppingUrl TEXT," +
                        "moreInfoUrl TEXT," +
                        "shadeId TEXT," +
                        "isDeleted INTEGER DEFAULT 0," +
                        "language TEXT," +
                        "sourceType TEXT," +
                        "itemThumbnailPath TEXT NOT NULL," +
                        "itemThumbnailIndexedPath TEXT NOT NULL," +
                        "displayColorList TEXT NOT NULL," +
                        "itemName TEXT NOT NULL," +
                        "itemLongName TEXT NOT NULL," +
                        "isIntensitySliderHidden INTEGER DEFAULT 0," +
                        "isRadiusSliderHidden INTEGER DEFAULT 0," +
                        "isHiddenIntensitySliderHidden INTEGER DEFAULT 0," +
                        "isShineIntensitySliderHidden TEXT," +
                        "isOmbreLineOffsetSliderHidden TEXT," +
                        "isOmbreRangeSliderHidden TEXT," +
                        "UNIQUE (skuGuid,itemGuid,language)" +
                        ");",
                SkuItemTable.indexes),
        /**
         * productGuid is unique with REPLACE, so each product keeps one row and a re-insert takes
         * a new _id. ProductMaskListTable indexes productGuid and featureType.
         */
        PRODUCT_MASK_LIST("ProductMaskList",
                "CREATE TABLE ProductMaskList (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "productGuid TEXT," +
                        "lastModified INTEGER," +
                        "featureType TEXT," +
                        "UNIQUE (productGuid) ON CONFLICT REPLACE" +
                        ");",
                ProductMaskListTable.indexes),
        /**
         * Uniqueness is per productGuid and skuGuid pair, so one product can have a row for each
         * SKU. Repeating a pair replaces that row.
         */
        PRODUCT_MASK_DETAILS("ProductMaskDetail",
                "CREATE TABLE ProductMaskDetail (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "productGuid TEXT," +
                        "skuGuid TEXT," +
                        "lastModified INTEGER," +
                        "featureType TEXT," +
                        "UNIQUE (productGuid,skuGuid) ON CONFLICT REPLACE" +
                        ");",
                ProductMaskDetailTable.indexes),
        /**
         * The three look-tree tables take their SQL and indexes from subclasses of the shared Base
         * builders. The plain and Nft variants therefore have identical columns and differ only in
         * table name and index-name prefix.
         */
        LOOK_TREE_CATEGORY(
                "LookTreeCategory",
                LookTreeCategoryTable.tableSql,
                LookTreeCategoryTable.indexes
        ),
        LOOK_TREE_LOOK("LookTreeLook",
                LookTreeLookTable.tableSql,
                LookTreeLookTable.indexes
        ),
        LOOK_TREE_MAPPING("LookTreeMapping",
                LookTreeMappingTable.tableSql,
                LookTreeMappingTable.indexes
        ),
        /**
         * Built by the same builder as LOOK_TREE_CATEGORY. The 'nft_' prefix gives its index a
         * name distinct from the plain table's index.
         */
        NFT_LOOK_TREE_CATEGORY("NftLookTreeCategory",
                NftLookTreeCategoryTable.tableSql,
                NftLookTreeCategoryTable.indexes
        ),
        NFT_LOOK_TREE_LOOK("NftLookTreeLook",
                NftLookTreeLookTable.tableSql,
                NftLookTreeLookTable.indexes
        ),
        NFT_LOOK_TREE_MAPPING("NftLookTreeMapping",
                NftLookTreeMappingTable.tableSql,
                NftLookTreeMappingTable.indexes
        ),
        /**
         * guid is NOT NULL and unique with REPLACE, so writing a pack guid again swaps in the new
         * row. No separate index is declared.
         */
        EFFECT_PACK_TREE("EffectPackTree",
                "CREATE TABLE EffectPackTree (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "usageType TEXT," +
                        "supportedTypes INTEGER," +
                        "lastModified INTEGER," +
                        "UNIQUE (guid) ON CONFLICT REPLACE" +
                        ");",
                EffectPackTreeTable.indexes
        ),
        /**
         * Dates are stored as TEXT, while lastModified and downloadFileSize are INTEGER.
         * Comparisons on the date columns therefore follow text order, not numeric order.
         */
        EFFECT_PACK_METADATA("EffectPackMetadata",
                "CREATE TABLE EffectPackMetadata (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "usageType TEXT," +
                        "supportedTypes INTEGER," +
                        "name TEXT," +
                        "thumbnail TEXT," +
                        "downloadFileSize INTEGER," +
                        "downloadUrl TEXT," +
                        "downloadChecksum TEXT," +
                        "publishDate TEXT," +
                        "promotionEndDate TEXT," +
                        "expiredDate TEXT," +
                        "lastModified INTEGER," +
                        "UNIQUE (guid) ON CONFLICT REPLACE" +
                        ");",
                EffectPackMetadataTable.indexes
        ),
        /**
         * Uniqueness is on the guid and packGuid pair, so one item guid under two packs is stored
         * twice. EffectPackItemMetadataTable adds an IF NOT EXISTS index on packGuid.
         */
        EFFECT_PACK_ITEM_METADATA("EffectPackItemMetadata",
                "CREATE TABLE EffectPackItemMetadata (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "packGuid TEXT NOT NULL," +
                        "title TEXT," +
                        "description TEXT," +
                        "note TEXT," +
                        "thumbnail TEXT," +
                        "UNIQUE (guid,packGuid) ON CONFLICT REPLACE" +
                        ");",
                EffectPackItemMetadataTable.indexes
        ),
        /**
         * rootFolder and guid are NOT NULL, so an insert lacking either fails. isDeleted has no
         * default and reads NULL when omitted.
         */
        EFFECT_PACK_INFO("EffectPackInfo",
                "CREATE TABLE EffectPackInfo (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "usageType TEXT," +
                        "supportedTypes INTEGER," +
                        "publishDate TEXT," +
                        "promotionEndDate TEXT," +
                        "expiredDate TEXT," +
                        "rootFolder TEXT NOT NULL," +
                        "uiData TEXT," +
                        "isDeleted INTEGER," +
                        "UNIQUE (guid) ON CONFLICT REPLACE" +
                        ");",
                EffectPackInfoTable.indexes
        ),
        /**
         * Keyed like EffectPackItemMetadata, on guid and packGuid with REPLACE. rootFolder is
         * required here as well.
         */
        EFFECT_PACK_ITEM_INFO("EffectPackItemInfo",
                "CREATE TABLE EffectPackItemInfo (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "packGuid TEXT NOT NULL," +
                        "rootFolder TEXT NOT NULL," +
                        "uiData TEXT," +
                        "engineData TEXT," +
                        "templateFormat INTEGER," +
                        "UNIQUE (guid,packGuid) ON CONFLICT REPLACE" +
                        ");",
                EffectPackItemInfoTable.indexes
        ),
        /**
         * tableName and the CREATE TABLE statement both use the spelling BackgruondInfo, while the
         * column class is BackgroundInfoTable. Changing the spelling in only one place would point
         * tableName at a table that was never created.
         */
        BACKGROUND_INFO("BackgruondInfo",
                "CREATE TABLE BackgruondInfo (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "usageType TEXT," +
                        "expiredDate TEXT," +
                        "rootFolder TEXT NOT NULL," +
                        "version INT," +
                        "data TEXT," +
                        "isDeleted INTEGER," +
                        "UNIQUE (guid) ON CONFLICT REPLACE" +
                        ");",
                BackgroundInfoTable.indexes
        ),
        /**
         * guid is unique with REPLACE. BackgroundMetadataTable also adds an IF NOT EXISTS index on
         * guid.
         */
        BACKGROUND_METADATA("BackgroundMetadata",
                "CREATE TABLE BackgroundMetadata (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "usageType TEXT," +
                        "name TEXT," +
                        "thumbnail TEXT," +
                        "downloadFileSize INTEGER," +
                        "downloadUrl TEXT," +
                        "downloadChecksum TEXT," +
                        "publishDate TEXT," +
                        "expiredDate TEXT," +
                        "lastModified INTEGER," +
                        "UNIQUE (guid) ON CONFLICT REPLACE" +
                        ");",
                BackgroundMetadataTable.indexes
        ),
        /**
         * Guid has no constraint or index, because AnimatedCategoryTable.indexes is empty. Rows
         * with the same Guid can repeat.
         */
        ANIMATED_CATEGORY("AnimatedCategory",
                "CREATE TABLE AnimatedCategory (_id INTEGER PRIMARY KEY AUTOINCREMENT,Guid TEXT," +
                        "JsonString TEXT," +
                        "isNew INT," +
                        "LastModified INTEGER" +
                        ");",
                AnimatedCategoryTable.indexes
        ),
        /**
         * This literal statement has the same columns that
         * AnimatedCategoryTemplateTable.createTableSql builds for the name
         * AnimatedCategoryTemplate.
         */
        ANIMATED_CATEGORY_TEMPLATE("AnimatedCategoryTemplate",
                "CREATE TABLE AnimatedCategoryTemplate (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "CategoryGuid TEXT," +
                        "TemplateGuid TEXT," +
                        "TemplateLayout TEXT" +
                        ");",
                AnimatedCategoryTemplateTable.indexes
        ),
        /**
         * The table name is QuaviRioMetadata, and its columns, in order, are
         * QuaviRioMetadataTable.columns. No index is created.
         */
        ANIMATED_TEMPLATE_METADATA("QuaviRioMetadata",
                "CREATE TABLE QuaviRioMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT,Tid BIGINT," +
                        "JsonString TEXT," +
                        "IsNew INT," +
                        "Guid TEXT" +
                        ");",
                QuaviRioMetadataTable.indexes
        ),
        /**
         * CollageSourceAmount is INT, and all other columns after Tid, Guid and Stamp are TEXT.
         * The order matches QuaviRioFileInfoTable.columns.
         */
        ANIMATED_TEMPLATE_FILE_INFO("QuaviRioFileInfo",
                "CREATE TABLE QuaviRioFileInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Tid BIGINT," +
                        "Guid TEXT," +
                        "Stamp BIGINT," +
                        "FolderPath TEXT," +
                        "TemplateType TEXT," +
                        "CollageType TEXT," +
                        "CollageLayout TEXT," +
                        "CollageSourceAmount INT" +
                        ");",
                QuaviRioFileInfoTable.indexes
        ),
        /**
         * The columns match ZenlaViaInfoTable.columns, and its empty index list is used.
         * AuthorUserId and PostId are INTEGER.
         */
        LOOK_SHARED_INFO("SharedUserCreatedLookInfo",
                "CREATE TABLE SharedUserCreatedLookInfo (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "LookGuid TEXT," +
                        "LookUrl TEXT," +
                        "ThumbnailUrl TEXT," +
                        "AuthorUserId INTEGER," +
                        "PostId INTEGER" +
                        ");",
                ZenlaViaInfoTable.indexes
        );

        /**
         * Must equal the name inside createTableCommand. Every constant here keeps the two in
         * step.
         */
        public final String tableName;
        /**
         * A complete statement ending with ';'. The enum stores it exactly as given.
         */
        public final String createTableCommand;
        /**
         * Zero or more CREATE INDEX statements. For tables without indexes this is the shared
         * immutable empty list from getIndexes, which can be iterated but not added to.
         */
        public final Collection<String> createIndexCommand;

        /**
         * Stores the arguments by reference. The lists passed in are static fields of the nested
         * table classes, so the enum and those classes hold the same list objects.
         */
        DatabaseTable(String tableName, String createTableCommand, Collection<String> createIndexCommand) {
            this.tableName = tableName;
            this.createTableCommand = createTableCommand;
            this.createIndexCommand = createIndexCommand;
        }
    }

    /**
     * Unlike most siblings this class is not abstract. Through BaseColumns it exposes the _ID and
     * _COUNT column-name constants.
     */
    public static class PatternPaletteInfoTable implements BaseColumns {
        /**
         * Three single-column indexes. Their names must be unique across the whole database,
         * because SQLite keeps index names in one namespace.
         */
        public static final List<String> indexes =
                Arrays.asList(
                        buildIndexSql("index_pattern_palette_pattern_guid", "PatternPaletteInfo", "PatternGUID"),
                        buildIndexSql("index_pattern_palette_palette_guid", "PatternPaletteInfo", "PaletteGUID"),
                        buildIndexSql("index_pattern_palette_palette_color_index", "PatternPaletteInfo", "PaletteColorIndex")
                );

        /**
         * Returns a new array on every call, so callers may change it freely. It leaves out _id,
         * which AUTOINCREMENT fills.
         */
        public static String[] getColumns(){
            return new String[]{
                    "PatternGUID",
                    "PaletteGUID",
                    "PaletteColorIndex",
                    "Source",
                    "Type",
                    "ColorCount",
                    "ColorIntensities",
                    "Radius",
                    "HiddenIntensity",
                    "extra",
                    "Version"
            };
        }
    }

    /**
     * Abstract with only static members, so it works purely as a namespace for the PatternInfo
     * column names and indexes.
     */
    public abstract static class PatternInfoTable implements BaseColumns {
        /**
         * Indexes GUID, PatternType and SkuGUID, so each of those columns can be filtered without
         * a full scan.
         */
        public static final List<String> indexes = Arrays.asList(
                buildIndexSql("index_pattern_guid", "PatternInfo", "GUID"),
                buildIndexSql("index_pattern_type", "PatternInfo", "PatternType"),
                buildIndexSql("index_pattern_sku_guid", "PatternInfo", "SkuGUID")
        );

        /**
         * A fresh array of the twenty-three data columns in table order on each call. _id is not
         * included.
         */
        public static String[] getColumns(){
            return new String[]{"GUID", "PatternType", "Name", "ThumbPath", "Source",
                    "SupportMode", "Version", "ColorImagePath", "ToolImagePath",
                    "IsNew", "SkuGUID", "ExtraData", "ExtStr1", "ExtStr2", "ExtStr3",
                    "ExtInt1", "ExtInt2", "ExtInt3", "TextureSupportedMode", "HiddenInRoom", "Positions", "is_premium", "is_nft"};
        }
    }

    public abstract static class PaletteInfoTable implements BaseColumns {
        /**
         * The index named index_palette_type is built on the Ext1 column, as the third argument
         * says.
         */
        public static final List<String> indexes = Arrays.asList(
                buildIndexSql("index_palette_guid", "PaletteInfo", "GUID"),
                buildIndexSql("index_palette_type", "PaletteInfo", "Ext1"),
                buildIndexSql("index_palette_sku_guid", "PaletteInfo", "SkuGUID")
        );

        /**
         * Sixteen names in the same order as the CREATE TABLE statement, newly allocated on each
         * call.
         */
        public static String[] getColumns(){
            return new String[]{"GUID", "ColorSetGUID", "ColorCount" ,"Name", "Thumbnail", "Source",
                    "Version", "PaletteOrder", "isNew", "SkuGUID", "ExtraData", "Ext1", "Ext2", "Ext3", "Ext4" ,"Ext5"};
        }
    }

    public abstract static class MaskInfoTable implements BaseColumns {
        /**
         * singletonList returns an immutable one-element list holding the PatternId index
         * statement.
         */
        public static final List<String> indexes = Collections.singletonList(
                buildIndexSql("index_mask_pattern_id", "MaskInfo", "PatternId")
        );

        public static String[] getColumns(){
            // Nine names. HairWarpingStrength is last, matching its position in the table.
            return new String[]{"PatternId", "MaskOrder" ,"MaskPath", "ExtraData", "Ext_1", "Ext_2", "ObbPath", "OccluderPath", "HairWarpingStrength"};
        }
    }

    public abstract static class TattooMaskInfoTable implements BaseColumns {

        /**
         * Has no indexes field, and TATTOO_MASK_INFO uses getIndexes instead.
         */
        public static String[] getColumns() {
            return new String[]{"PatternId", "TattooMaskOrder", "TattoMaskPath", "ExtraData", "Ext_1", "Ext_2"};
        }
    }

    public abstract static class ColorInfoTable implements BaseColumns {
        public static final List<String> indexes = Collections.singletonList(
                buildIndexSql("index_color_set_guid", "ColorInfo", "Set_GUID")
        );

        public static String[] getColumns(){
            // Eight names, from Set_GUID to Ext_2, in table order.
            return new String[]{"Set_GUID", "PatternType" ,"Color", "Intensity", "Source", "ExtraData", "Ext_1", "Ext_2"};
        }
    }

    public abstract static class LookInfoTable implements BaseColumns {
        public static final List<String> indexes = Collections.singletonList(
                buildIndexSql("index_look_guid", "LookInfo", "GUID")
        );

        public static String[] getColumns(){
            // Sixteen names matching LookInfo's columns after _id.
            return new String[]{"GUID", "Version", "Name", "Description", "ThumbImage", "PreviewImage",
                    "Source", "SupportMode", "IsNew", "ExtraData", "ExtStr1", "ExtStr2", "ExtStr3",
                    "ExtInt1", "ExtInt2", "ExtInt3"};
        }
    }

    /**
     * Lists the seven columns of a table that has no _id. Every stored column appears here.
     */
    public abstract static class LookCategoryInfoTable implements BaseColumns {

        public static String[] getColumns(){
            return new String[]{"GUID", "Type" ,"Category", "ExtStr1", "ExtStr2", "ExtInt1", "ExtInt2"};
        }
    }

    public abstract static class EffectInfoTable implements BaseColumns {
        /**
         * Two separate single-column indexes. A query filtering on both PresetGUID and PatternGUID
         * can still use only one of them.
         */
        public static final List<String> indexes =
                Arrays.asList(
                        buildIndexSql("index_effect_preset_guid", "EffectInfo", "PresetGUID"),
                        buildIndexSql("index_effect_pattern_guid", "EffectInfo", "PatternGUID")
                );

        public static String[] getColumns(){
            // Eleven names, starting with GUID, in table order.
            return new String[]{"GUID", "PresetGUID", "PatternGUID" ,"EffectType", "ColorCount",
                    "ColorSetGUID", "Intensity", "ListOrder", "ExtraData", "Ext_1", "Ext_2"};
        }
    }

    public abstract static class LocalizationInfoTable implements BaseColumns {

        public static String[] getColumns(){
            // Lang and Name here form the REPLACE key of LocalizationInfo.
            return new String[]{"Lang", "Name" ,"Value", "ExtStr1", "ExtStr2", "ExtInt1", "ExtInt2"};
        }
    }

    public abstract static class StyleInfoTable implements BaseColumns {

        public static String[] getColumns(){
            // Seven names, GUID plus ExtraData and Ext1 through Ext5.
            return new String[]{"GUID", "ExtraData","Ext1", "Ext2", "Ext3", "Ext4", "Ext5"};
        }
    }

    public abstract static class PaletteStyleInfoTable implements BaseColumns {

        public static String[] getColumns(){
            // Five names spelled exactly as the snake-case columns in PaletteStyleInfo.
            return new String[]{"palette_guid", "style_guid", "inner_ratio" ,"feather_strength", "intensity"};
        }
    }

    /**
     * Caches its column array in the public static field columns instead of allocating one on each
     * call.
     */
    public abstract static class FilmMetadataCacheTable implements BaseColumns {

        public static String[] getColumns(){
            // The array is built only on the first call, and later calls return that same array.
            // Changes a caller makes to its elements are therefore seen by every later caller.
            if(columns == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("Cid");
                list.add("Findex");
                list.add("JsonString");
                list.add("Ext_1");
                list.add("Ext_2");
                // toArray with an array of the exact size fills and returns that array. The result
                // is a String[] of five names.
                columns = list.toArray(new String[list.size()]);
            }
            return columns;
        }
        /**
         * Public, non-final, and null until getColumns first runs. Any assignment from outside
         * replaces what getColumns returns afterwards.
         */
        public static String[] columns;
    }


    /**
     * Same lazy caching as FilmMetadataCacheTable, with four names beginning with BCid.
     */
    public abstract static class CategoryMetadataCacheTable implements BaseColumns {

        public static String[] getColumns(){
            if(columns == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("BCid");
                list.add("JsonString");
                list.add("Ext_1");
                list.add("Ext_2");
                columns = list.toArray(new String[list.size()]);
            }
            return columns;
        }
        public static String[] columns;
    }

    /**
     * Lazily caches Tid, JsonString and IsNew, the three data columns of TemplateMetadataCache.
     */
    public abstract static class TemplateMetadataCacheTable implements BaseColumns {

        public static String[] getColumns(){
            if(columns == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("Tid");
                list.add("JsonString");
                list.add("IsNew");
                columns = list.toArray(new String[list.size()]);
            }
            return columns;
        }
        public static String[] columns;
    }

    /**
     * Lazily caches six names for ContestCache in table order.
     */
    public abstract static class ContestCacheTable implements BaseColumns {

        public static String[] getColumns(){
            if(columns == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("ContestId");
                list.add("ContestGUID");
                list.add("ContestEndDate");
                list.add("JsonString");
                list.add("Ext_1");
                list.add("Ext_2");
                columns = list.toArray(new String[list.size()]);
            }
            return columns;
        }
        public static String[] columns;
    }

    public abstract static class EventTemplateTable implements BaseColumns {

        public static String[] getColumns(){
            // Returns a new two-element array on each call. Unlike the cached siblings, nothing is
            // shared between calls.
            return new String[]{"EventId", "TemplateGUID"};
        }
    }

    /**
     * Lazily caches five names. SkuGuid comes first because it is the table's primary key.
     */
    public abstract static class SkuUpdateCacheTable implements BaseColumns {

        public static String[] getColumns(){
            if(columns == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("SkuGuid");
                list.add("SkuType");
                list.add("SkuStartDate");
                list.add("SkuEndDate");
                list.add("JsonString");
                columns = list.toArray(new String[list.size()]);
            }
            return columns;
        }
        public static String[] columns;
    }

    /**
     * Lazily caches eight names, including IsDeleted, which sits between Ext_1 and Ext_2 exactly
     * as in the SkuCache table.
     */
    public abstract static class SkuCacheTable implements BaseColumns {

        public static String[] getColumns(){
            if(columns == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("Skuid");
                list.add("SkuType");
                list.add("SkuStartDate");
                list.add("SkuEndDate");
                list.add("JsonString");
                list.add("Ext_1");
                list.add("IsDeleted");
                list.add("Ext_2");
                columns = list.toArray(new String[list.size()]);
            }
            return columns;
        }
        public static String[] columns;
    }

    /**
     * Lazily caches five names for MakeupItemCache, beginning with MIid and Cid.
     */
    public abstract static class MakeupItemCacheTable implements BaseColumns {

        public static String[] getColumns(){
            if(columns == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("MIid");
                list.add("Cid");
                list.add("JsonString");
                list.add("Ext_1");
                list.add("Ext_2");
                columns = list.toArray(new String[list.size()]);
            }
            return columns;
        }
        public static String[] columns;
    }

    /**
     * Lazily caches four names for MakeupCategoryCache.
     */
    public abstract static class MakeupCategoryCacheTable implements BaseColumns {

        public static String[] getColumns(){
            if(columns == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("MCid");
                list.add("JsonString");
                list.add("Ext_1");
                list.add("Ext_2");
                columns = list.toArray(new String[list.size()]);
            }
            return columns;
        }
        public static String[] columns;
    }

    /**
     * The one table class that owns its full column definitions. The enum's create statement is
     * derived from here rather than written out.
     */
    public abstract static class MakeupTemplateFileInfoTable implements BaseColumns {

        /**
         * Returns thirteen definitions, including the _id primary key. This string is the single
         * source for MakeupTemplateFileInfo's columns.
         */
        public static String getColumnDefinitions() {
            return "_id INTEGER PRIMARY KEY AUTOINCREMENT,Tid BIGINT,GUID TEXT,Stamp BIGINT,FolderPath TEXT,TemplateType INT,PublishDate BIGINT,ExpiredDate BIGINT,IsNew INT,Ext_1 TEXT,Ext_2 TEXT,Ext_3 INT,Ext_4 INT";
        }

        /**
         * Twelve names, all of the definitions except _id, cached after the first call like the
         * other lazy lists.
         */
        public static String[] getColumns() {
            if (columns == null) {
                ArrayList<String> list = new ArrayList<>();
                list.add("Tid");
                list.add("GUID");
                list.add("Stamp");
                list.add("FolderPath");
                list.add("TemplateType");
                list.add("PublishDate");
                list.add("ExpiredDate");
                list.add("IsNew");
                list.add("Ext_1");
                list.add("Ext_2");
                list.add("Ext_3");
                list.add("Ext_4");
                columns = list.toArray(new String[list.size()]);
            }
            return columns;
        }

        /**
         * Wraps the definitions, yielding "CREATE TABLE MakeupTemplateFileInfo (_id INTEGER
         * PRIMARY KEY AUTOINCREMENT,...,Ext_4 INT);".
         */
        public static String createTableSql() {
            return "CREATE TABLE MakeupTemplateFileInfo (" + getColumnDefinitions() + ");";
        }

        public static String[] columns;
    }

    public abstract static class SkuUpdateDaoTable implements BaseColumns {
        /**
         * Arrays.asList gives a fixed-size list. add and remove on it throw, while set would
         * change the element the enum also sees.
         */
        public static final List<String> indexes = Arrays.asList(
                buildIndexSql("SkuUpdateTable_index_guid", "SkuUpdateDao", "SkuGuid")
        );
    }

    public abstract static class SkuMetadataTable implements BaseColumns {
        /**
         * Passing "SkuGuid, language" as the column text creates one composite index: "CREATE
         * INDEX 'SkuMetadataTable_index_guid' ON SkuMetadata(SkuGuid, language)".
         */
        public static final List<String> indexes = Arrays.asList(
                buildIndexSql("SkuMetadataTable_index_guid", "SkuMetadata", "SkuGuid, language")
        );
    }

    /**
     * Final and without BaseColumns. Its members are plain static fields rather than methods.
     */
    public static final class SkuTable {
        public static final List<String> indexes = Collections.singletonList(
                buildIndexSql("index_sku_guid", "Sku", "skuGuid, language")
        );

        /**
         * Guava's FluentIterable.toArray copies the twenty-two names into a new String[], once, at
         * class initialization. _id is not among them.
         */
        public static final String[] columns = FluentIterable.of(
                "skuId", "skuGuid", "name", "longName", "isDefault", "vendor", "startDate", "endDate", "featureType", "featureSubtype", "lastModified", "info", "customerId", "isDeleted", "extraInfo", "subItems", "hide", "sourceCustomerId", "sourceVendor", "language", "sourceType", "supportMode"
        ).toArray(String.class);
    }

    public static final class SkuItemTable {
        /**
         * Two composite indexes, on itemGuid with language and on skuGuid with language, both
         * built from comma-separated column text.
         */
        public static final List<String> indexes = Arrays.asList(
                buildIndexSql("index_sku_item_guid", "SkuItem", "itemGuid, language"),
                buildIndexSql("index_sku_item_sku_guid", "SkuItem", "skuGuid, language")
        );

        /**
         * Twenty-one names in the same order as the SkuItem columns after _id.
         */
        public static final String[] columns = FluentIterable.of(
                "itemGuid", "skuGuid", "isHot", "freeSampleUrl", "shoppingUrl", "moreInfoUrl", "shadeId", "isDeleted", "language", "sourceType", "itemThumbnailPath", "itemThumbnailIndexedPath", "displayColorList", "itemName", "itemLongName", "isIntensitySliderHidden", "isRadiusSliderHidden", "isHiddenIntensitySliderHidden", "isShineIntensitySliderHidden", "isOmbreLineOffsetSliderHidden", "isOmbreRangeSliderHidden"
        ).toArray(String.class);
    }

    public static final class ProductMaskListTable {
        /**
         * Indexes productGuid and featureType separately.
         */
        public static final List<String> indexes = Arrays.asList(
                buildIndexSql("mask_list_index_product_guid", "ProductMaskList", "productGuid"),
                buildIndexSql("mask_list_index_feature_type", "ProductMaskList", "featureType")
        );

        /**
         * columnArray returns the varargs array itself, so this field holds the array Java created
         * for this one call.
         */
        public static final String[] columns = columnArray(
                "productGuid",
                "lastModified",
                "featureType"
        );
    }

    public static final class ProductMaskDetailTable {
        /**
         * Index names here use the mask_detail_ prefix, which keeps them distinct from
         * ProductMaskListTable's mask_list_ names.
         */
        public static final List<String> indexes = Arrays.asList(
                buildIndexSql("mask_detail_index_product_guid", "ProductMaskDetail", "productGuid"),
                buildIndexSql("mask_detail_index_feature_type", "ProductMaskDetail", "featureType")
        );

        /**
         * Four names. Together, productGuid and skuGuid are the REPLACE key.
         */
        public static final String[] columns = columnArray(
                "productGuid",
                "skuGuid",
                "lastModified",
                "featureType"
        );
    }

    /**
     * Shared builder for the plain and Nft category tables. Static members are inherited, so
     * subclasses call createIndexList and createTableSql with their own names.
     */
    public static class LookTreeCategoryBase {
        /**
         * One array serves both subclasses: LookTreeCategoryTable.columns and
         * NftLookTreeCategoryTable.columns are this same field.
         */
        public static final String[] columns = columnArray(
                "categoryId",
                "internalName",
                "name",
                "lastModified",
                "editMode",
                "liveMode",
                "isDeleted"
        );

        /**
         * The prefix is prepended to a fixed index name. For example, ("NftLookTreeCategory",
         * "nft_") yields "CREATE INDEX 'nft_look_tree_category_index_category_id' ON
         * NftLookTreeCategory(categoryId)".
         */
        public static List<String> createIndexList(String tableName, String tablePrefix) {
            return Collections.singletonList(buildIndexSql(tablePrefix + "look_tree_category_index_category_id", tableName, "categoryId"));
        }

        /**
         * UNIQUE (categoryId) with REPLACE keeps at most one row per categoryId, and a re-insert
         * takes a new _id. isDeleted defaults to 0.
         */
        public static String createTableSql(String tableName) {
            return "CREATE TABLE " + tableName + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "categoryId INTEGER," +
                    "internalName TEXT," +
                    "name TEXT," +
                    "lastModified INTEGER," +
                    "editMode INT," +
                    "liveMode INT," +
                    "isDeleted INTEGER DEFAULT 0," +
                    "UNIQUE (categoryId) ON CONFLICT REPLACE" +
                    ");";
        }
    }

    public static final class LookTreeCategoryTable extends LookTreeCategoryBase {
        /**
         * The empty prefix gives the index the bare name look_tree_category_index_category_id.
         */
        public static final List<String> indexes = createIndexList("LookTreeCategory", "");
        public static final String tableSql = createTableSql("LookTreeCategory");
    }

    public static final class NftLookTreeCategoryTable extends LookTreeCategoryBase {
        /**
         * The 'nft_' prefix is needed because index names share one namespace per database.
         * Without it, this plain CREATE INDEX would reuse the plain table's index name and fail.
         */
        public static final List<String> indexes = createIndexList("NftLookTreeCategory", "nft_");
        public static final String tableSql = createTableSql("NftLookTreeCategory");
    }

    public static class LookTreeLookBase {
        /**
         * Seven names shared by LookTreeLook and NftLookTreeLook, in table order.
         */
        public static final String[] columns = columnArray(
                "categoryId",
                "guid",
                "lastModified",
                "editMode",
                "liveMode",
                "json",
                "isDeleted"
        );

        /**
         * Same pattern as the category builder. The prefix keeps the two look tables' index names
         * apart.
         */
        public static List<String> createIndexList(String tableName, String tablePrefix) {
            return Collections.singletonList(buildIndexSql(tablePrefix + "look_tree_look_index_category_id", tableName, "categoryId"));
        }

        /**
         * UNIQUE (categoryId, guid) with REPLACE, so one look guid can appear once in each
         * category but not twice in the same one.
         */
        public static String createTableSql(String tableName) {
            return "CREATE TABLE " + tableName + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "categoryId INTEGER," +
                    "guid TEXT," +
                    "lastModified INTEGER," +
                    "editMode INT," +
                    "liveMode INT," +
                    "json TEXT," +
                    "isDeleted INTEGER DEFAULT 0," +
                    "UNIQUE (categoryId,guid) ON CONFLICT REPLACE" +
                    ");";
        }
    }

    public static final class LookTreeLookTable extends LookTreeLookBase {
        public static final List<String> indexes = createIndexList("LookTreeLook", "");
        public static final String tableSql = createTableSql("LookTreeLook");
    }

    public static final class NftLookTreeLookTable extends LookTreeLookBase {
        /**
         * Produces the NftLookTreeLook table and an index named
         * nft_look_tree_look_index_category_id.
         */
        public static final List<String> indexes = createIndexList("NftLookTreeLook", "nft_");
        public static final String tableSql = createTableSql("NftLookTreeLook");
    }

    public static class LookTreeMappingBase {
        /**
         * Two names, categoryId and lookId. The _id column is left out.
         */
        public static final String[] columns = columnArray(
                "categoryId",
                "lookId"
        );

        /**
         * Yields one index on categoryId, named with the caller's prefix before
         * look_tree_mapping_index_category_id.
         */
        public static List<String> createIndexList(String tableName, String tablePrefix) {
            return Collections.singletonList(buildIndexSql(tablePrefix + "look_tree_mapping_index_category_id", tableName, "categoryId"));
        }

        /**
         * Each categoryId and lookId pair is stored at most once. Repeating a pair replaces the
         * row.
         */
        public static String createTableSql(String tableName) {
            return "CREATE TABLE " + tableName + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "categoryId INTEGER," +
                    "lookId TEXT," +
                    "UNIQUE (categoryId,lookId) ON CONFLICT REPLACE" +
                    ");";
        }
    }

    /**
     * Unlike the other look-tree tables this class is not final. It only fixes the table name and
     * an empty prefix.
     */
    public static class LookTreeMappingTable extends LookTreeMappingBase {
        public static final List<String> indexes = createIndexList("LookTreeMapping", "");
        public static final String tableSql = createTableSql("LookTreeMapping");
    }

    public static class NftLookTreeMappingTable extends LookTreeMappingBase {
        /**
         * The 'nft_' prefix keeps this index name separate from LookTreeMappingTable's.
         */
        public static final List<String> indexes = createIndexList("NftLookTreeMapping", "nft_");
        public static final String tableSql = createTableSql("NftLookTreeMapping");
    }

    public static final class AnimatedCategoryTable {
        /**
         * An immutable empty list, so ANIMATED_CATEGORY creates no index.
         */
        public static final List<String> indexes = Collections.emptyList();

        public static final String[] columns = columnArray(
                "Guid",
                "JsonString",
                "isNew",
                "LastModified"
        );
    }

    public static final class AnimatedCategoryTemplateTable {
        public static final List<String> indexes = Collections.emptyList();

        /**
         * Three names that match the columns createTableSql below declares.
         */
        public static final String[] columns = columnArray(
                "CategoryGuid",
                "TemplateGuid",
                "TemplateLayout"
        );

        /**
         * Builds the same column layout for any table name. For "AnimatedCategoryTemplate" it
         * gives text equal to the literal in ANIMATED_CATEGORY_TEMPLATE.
         */
        public static String createTableSql(String tableName) {
            return "CREATE TABLE " + tableName + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "CategoryGuid TEXT," +
                    "TemplateGuid TEXT," +
                    "TemplateLayout TEXT" +
                    ");";
        }
    }

    public static final class QuaviRioMetadataTable {
        public static final List<String> indexes = Collections.emptyList();

        /**
         * Four names in QuaviRioMetadata's column order after _id.
         */
        public static final String[] columns = columnArray(
                "Tid",
                "JsonString",
                "IsNew",
                "Guid"
        );
    }

    public static final class QuaviRioFileInfoTable {
        public static final List<String> indexes = Collections.emptyList();

        /**
         * Eight names in QuaviRioFileInfo's column order after _id.
         */
        public static final String[] columns = columnArray(
                "Tid",
                "Guid",
                "Stamp",
                "FolderPath",
                "TemplateType",
                "CollageType",
                "CollageLayout",
                "CollageSourceAmount"
        );
    }

    public static final class BackgroundMetadataTable {
        /**
         * Produces "CREATE INDEX IF NOT EXISTS 'indexing_BackgroundMetadata(guid)' ON
         * BackgroundMetadata(guid)", so running it again is a no-op.
         */
        public static final List<String> indexes = Collections.singletonList(
                createIndexIfNotExistsSql("BackgroundMetadata", "guid")
        );

        public static final String[] columns = columnArray(
                "guid",
                "usageType",
                "name",
                "thumbnail",
                "downloadFileSize",
                "downloadUrl",
                "downloadChecksum",
                "publishDate",
                "expiredDate",
                "lastModified"
        );
    }

    public static final class BackgroundInfoTable {
        public static final List<String> indexes = Collections.emptyList();

        /**
         * Seven names for the table stored under the name BackgruondInfo.
         */
        public static final String[] columns = columnArray(
                "guid",
                "usageType",
                "expiredDate",
                "rootFolder",
                "version",
                "data",
                "isDeleted"
        );
    }

    public static final class EffectPackMetadataTable {
        /**
         * An IF NOT EXISTS index on guid, named 'indexing_EffectPackMetadata(guid)'.
         */
        public static final List<String> indexes = Collections.singletonList(
                createIndexIfNotExistsSql("EffectPackMetadata", "guid")
        );

        public static final String[] columns = columnArray(
                "guid",
                "usageType",
                "supportedTypes",
                "name",
                "thumbnail",
                "downloadFileSize",
                "downloadUrl",
                "downloadChecksum",
                "publishDate",
                "promotionEndDate",
                "expiredDate",
                "lastModified"
        );
    }

    public static final class EffectPackInfoTable {
        public static final List<String> indexes = Collections.emptyList();

        /**
         * Nine names, including rootFolder, which the table requires to be non-null.
         */
        public static final String[] columns = columnArray(
                "guid",
                "usageType",
                "supportedTypes",
                "publishDate",
                "promotionEndDate",
                "expiredDate",
                "rootFolder",
                "uiData",
                "isDeleted"
        );
    }

    public static final class EffectPackTreeTable {
        /**
         * No extra index. Lookups by guid rely on the index SQLite builds automatically for the
         * UNIQUE constraint.
         */
        public static final List<String> indexes = Collections.emptyList();

        public static final String[] columns = columnArray(
                "guid",
                "usageType",
                "supportedTypes",
                "lastModified"
        );
    }

    public static final class EffectPackItemMetadataTable {
        /**
         * Indexes packGuid alone, so listing one pack's items does not scan the table.
         */
        public static final List<String> indexes = Collections.singletonList(
                createIndexIfNotExistsSql("EffectPackItemMetadata", "packGuid")
        );

        public static final String[] columns = columnArray(
                "guid",
                "packGuid",
                "title",
                "description",
                "note",
                "thumbnail"
        );
    }

    public static final class EffectPackItemInfoTable {
        /**
         * Yields 'indexing_EffectPackItemInfo(packGuid)', the same naming scheme as the
         * item-metadata index on a different table.
         */
        public static final List<String> indexes = Collections.singletonList(
                createIndexIfNotExistsSql("EffectPackItemInfo", "packGuid")
        );

        public static final String[] columns = columnArray(
                "guid",
                "packGuid",
                "rootFolder",
                "uiData",
                "engineData",
                "templateFormat"
        );
    }

    public abstract static class DalveTroTable implements BaseColumns {
        /**
         * Includes DalveTroID, the table's text primary key, because this table has no _id column.
         */
        public static String[] getColumns() {
            return new String[] {
                    "DalveTroID",
                    "Type",
                    "Vendor",
                    "CustomerId",
                    "LastModified",
                    "MakeupVersion",
                    "Metadata",
                    "IsDeleted"
            };
        }
    }

    public abstract static class DalveTroItemTable implements BaseColumns {
        /**
         * Four names. The first three form the table's REPLACE key.
         */
        public static String[] getColumns() {
            return new String[] {
                    "DalveTroId",
                    "SkuGuid",
                    "ItemGuid",
                    "Metadata"
            };
        }
    }

    public abstract static class DalveTroSupportedPatternTable implements BaseColumns {
        public static String[] getColumns() {
            // Three names. DalveTroId and PatternGuid form the REPLACE key.
            return new String[] {
                    "DalveTroId",
                    "PatternGuid",
                    "Metadata"
            };
        }
    }

    public abstract static class MakeupCollectionSubItemTable implements BaseColumns {
        public static String[] getColumns() {
            // Seven names. _id is left out, since the table assigns it.
            return new String[] {
                    "CollectionGUID",
                    "ApiType",
                    "Type",
                    "GUID",
                    "SkuGUID",
                    "SkuItemGUID",
                    "CollectionSubItemMeta"
            };
        }
    }

    public abstract static class MakeupCollectionTable implements BaseColumns {
        public static String[] getColumns() {
            // Three names, starting with the primary key CollectionGUID.
            return new String[] {
                    "CollectionGUID",
                    "CollectionMeta",
                    "is_read"
            };
        }
    }

    public static final class ZenlaViaInfoTable {
        public static final List<String> indexes = Collections.emptyList();

        /**
         * Five names matching the SharedUserCreatedLookInfo columns after _id.
         */
        public static final String[] columns = columnArray(
                "LookGuid",
                "LookUrl",
                "ThumbnailUrl",
                "AuthorUserId",
                "PostId"
        );
    }

    // The index is named after the table and its columns and is only created when missing.
    public static String createIndexIfNotExistsSql(String tableName, String... columns) {
        // Guava's Joiner puts commas with no spaces between the columns, and it throws
        // NullPointerException if any column is null. With no columns the result is "Table()",
        // which SQLite rejects.
        String indexAndTable = tableName + "(" + Joiner.on(",").join(columns) + ")";
        // The index name keeps the parentheses and is single-quoted so SQLite accepts it. For
        // example, ("T", "a", "b") yields "CREATE INDEX IF NOT EXISTS 'indexing_T(a,b)' ON
        // T(a,b)".
        return "CREATE INDEX IF NOT EXISTS 'indexing_" + indexAndTable + "' ON " + indexAndTable;
    }

    /**
     * Passes straight through to createIndexSql. Because columns is raw text, "skuGuid, language"
     * produces a composite index.
     */
    public static String buildIndexSql(String indexName, String tableName, String columns) {
        return createIndexSql(indexName, tableName, columns);
    }

    /** An index on the column, named "index_<table>_<column>". */
    public static String createNamedIndexSql(String tableName, String column) {
        // For example, ("Sku", "vendor") gives "CREATE INDEX 'index_Sku_vendor' ON Sku(vendor)".
        return createIndexSql("index_" + tableName + "_" + column, tableName, column);
    }

    public static String[] columnArray(String... columns) {
        // Returns the varargs array unchanged. Each call site gets the array Java builds for that
        // call.
        return asStringArray(columns);
    }

    // Creates an index with an explicit name; fails if that index already exists.
    public static String createIndexSql(String indexName, String tableName, String columns) {
        // The index name is wrapped in single quotes, and the columns text is placed between
        // parentheses as given. ("i", "T", "a") becomes "CREATE INDEX 'i' ON T(a)".
        return "CREATE INDEX " + "'" + indexName + "' ON " + tableName + "(" + columns + ")";
    }

    /**
     * One immutable empty list shared by every table that has no indexes.
     */
    public static final List<String> EMPTY_INDEXES = Collections.emptyList();
    /**
     * Returns the raw type List, so assigning it to Collection<String> in the enum is an unchecked
     * conversion. Every call returns the same immutable list, and add on it throws
     * UnsupportedOperationException.
     */
    public static List getIndexes() {
        return EMPTY_INDEXES;
    }

    /**
     * Returns its argument as is, so a caller passing an existing array gets that very array back,
     * not a copy.
     */
    public static String[] asStringArray(String... strings) {
        return strings;
    }
}
