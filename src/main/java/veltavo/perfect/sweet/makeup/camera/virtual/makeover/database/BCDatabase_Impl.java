/*
 * Implements the BCDatabase schema on Android's Room library as seven tables: how-to entries,
 * editor choices, ad-unit content with a banner image list, how-to keys, how-to order and refresh
 * settings. When Room opens the file, the delegate built in createOpenHelper does several jobs. It
 * creates the tables on a new file, lets Room compare the stored identity hash, and checks every
 * table's shape against the expected columns. On open it also starts the invalidation tracker, so
 * observers hear about writes to those tables. The six DAO getters each build one instance lazily
 * and share this object as their lock, while clearAllTables empties every table in one transaction
 * and then compacts the file.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database;

import app.content.dao.AdUnitContentDao;
import app.content.dao.AdUnitContentDao_Impl;
import app.content.dao.EditorChoiceDao;
import app.content.dao.EditorChoiceDao_Impl;
import app.content.dao.HowToDao;
import app.content.dao.HowToDao_Impl;
import app.content.dao.HowToItemDao;
import app.content.dao.HowToItemDao_Impl;
import app.content.dao.HowToOrderDao;
import app.content.dao.HowToOrderDao_Impl;
import app.content.dao.RefreshSettingsDao;
import app.content.dao.RefreshSettingsDao_Impl;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills in the abstract hooks Room calls while building and opening BCDatabase; each member below
 * either describes the schema to Room or returns a DAO bound to this instance.
 */
public final class BCDatabase_Impl extends BCDatabase {
    /**
     * The six DAO fields are volatile so that a thread skipping the lock in a getter still sees a
     * fully built DAO written by another thread. Without it, the unlocked null check could observe
     * a partly constructed object. Each field starts null and is set at most once, under the lock
     * on this object.
     */
    public volatile HowToDao _bCHowToDao;

    public volatile EditorChoiceDao _bCEditorChoiceDao;

    public volatile AdUnitContentDao _bCADUnitContentDao;

    /**
     * Holds the HowToItemDao despite the keys in its name; itemDao() is the only method that
     * writes it.
     */
    public volatile HowToItemDao _bCHowToKeysDao;

    /**
     * Filled by collectionDao(), which returns it as a HowToOrderDao.
     */
    public volatile HowToOrderDao _bCHowToOrderDao;

    public volatile RefreshSettingsDao _bCRefreshSettingsDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views are declared, so both maps stay empty and are sized 0.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only the seven table names listed here are tracked, so an observer would not be told of
        // changes to any other table. Keep this list in step with the CREATE TABLE statements when
        // a table is added or renamed.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bc_how_to","bc_editor_choice","bc_ad_unit_content","bc_ad_unit_banner_image_list","bc_how_to_keys","bc_how_to_order","bc_refresh_settings");
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
        // The 4 given to Delegate is the schema version; a file holding an older version needs
        // migrations to 4 before it opens. The two strings passed after the delegate are the
        // identity hash and the legacy hash. The first must equal the value written into
        // room_master_table by createAllTables.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets each statement rerun without failing. Column names, types and
                // NOT NULL flags here must match onValidateSchema exactly, or the next open
                // reports a mismatch. In bc_how_to only video_url may hold null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_how_to` (`how_to_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `title` TEXT NOT NULL, `image_url` TEXT NOT NULL, `video_url` TEXT, `link` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_editor_choice` (`post_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `image_url` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // This table has 25 columns: 15 of its own, then the nine banner, static and video
                // aspect columns and listId that also appear in bc_ad_unit_banner_image_list. Here
                // listId is a plain NOT NULL integer, while in the next table it is the
                // autoincrement key. bannerTitle and featureName are its only nullable columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_ad_unit_content` (`adUnitID` TEXT NOT NULL, `adUnitItemID` TEXT NOT NULL, `endDate` INTEGER NOT NULL, `queen` INTEGER NOT NULL, `actionURL` TEXT NOT NULL, `weight` INTEGER NOT NULL, `minAppVersion` TEXT NOT NULL, `adImageURL` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `type` TEXT NOT NULL, `order` INTEGER NOT NULL, `bannerTitle` TEXT, `featureName` TEXT, `isPremium` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `banner_16to9` TEXT NOT NULL, `banner_20to9` TEXT NOT NULL, `banner_4to3` TEXT NOT NULL, `static_16to9` TEXT NOT NULL, `static_20to9` TEXT NOT NULL, `static_4to3` TEXT NOT NULL, `video_16to9` TEXT NOT NULL, `video_20to9` TEXT NOT NULL, `video_4to3` TEXT NOT NULL, `listId` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_ad_unit_banner_image_list` (`banner_16to9` TEXT NOT NULL, `banner_20to9` TEXT NOT NULL, `banner_4to3` TEXT NOT NULL, `static_16to9` TEXT NOT NULL, `static_20to9` TEXT NOT NULL, `static_4to3` TEXT NOT NULL, `video_16to9` TEXT NOT NULL, `video_20to9` TEXT NOT NULL, `video_4to3` TEXT NOT NULL, `listId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_how_to_keys` (`how_to_id` INTEGER NOT NULL, `order_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_how_to_order` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `impression_count` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_refresh_settings` (`bc_country` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refreshed_time_milli` INTEGER NOT NULL)");
                // room_master_table keeps a single row with id 42, and INSERT OR REPLACE
                // overwrites that row rather than adding a second. On later opens RoomOpenHelper
                // compares this stored hash with the expected one and treats a difference as a
                // changed schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd1b3c915d28544b1c20c29c34dc1fe0a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Every foreign-key set in validation is empty, so the order of these drops cannot
                // trip a constraint.
                _db.execSQL("DROP TABLE IF EXISTS `bc_how_to`");
                _db.execSQL("DROP TABLE IF EXISTS `bc_editor_choice`");
                _db.execSQL("DROP TABLE IF EXISTS `bc_ad_unit_content`");
                _db.execSQL("DROP TABLE IF EXISTS `bc_ad_unit_banner_image_list`");
                _db.execSQL("DROP TABLE IF EXISTS `bc_how_to_keys`");
                _db.execSQL("DROP TABLE IF EXISTS `bc_how_to_order`");
                _db.execSQL("DROP TABLE IF EXISTS `bc_refresh_settings`");
                // Callbacks hear of the destructive step only after all seven tables are gone, and
                // mCallbacks may be null when the builder registered none.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // onCreate follows createAllTables on a brand-new file only, so callbacks can seed
                // rows into tables that already exist.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before the tracker starts, because
                // internalInitInvalidationTracker sets up change tracking on this connection. The
                // callbacks that follow therefore get a database that is already observed.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing in this schema needs restoring once migrations finish.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Before any migration runs, Room's FTS sync triggers are dropped so the migration
                // can change tables freely. This schema declares no FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each table is checked the same way: build the expected TableInfo from columns,
                // foreign keys and indices, read the real one with TableInfo.read, and compare.
                // Column arguments are name, SQL type, not-null flag, primary-key position (0 for
                // none, 1 for the first key column), default value (none here) and origin. The map
                // is sized to the column count, 7 here.
                final HashMap<String, TableInfo.Column> _columnsBcHowTo = new HashMap<String, TableInfo.Column>(7);
                _columnsBcHowTo.put("how_to_id", new TableInfo.Column("how_to_id", "INTEGER", true, 0, null, 1));
                _columnsBcHowTo.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsBcHowTo.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsBcHowTo.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, null, 1));
                // video_url is passed false for not-null, matching its bare TEXT type in
                // createAllTables.
                _columnsBcHowTo.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, 1));
                _columnsBcHowTo.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, 1));
                // id has primary-key position 1 although it is declared last. Columns live in a
                // map keyed by name, so their order in the CREATE statement does not affect the
                // comparison.
                _columnsBcHowTo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBcHowTo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBcHowTo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBcHowTo = new TableInfo("bc_how_to", _columnsBcHowTo, _foreignKeysBcHowTo, _indicesBcHowTo);
                final TableInfo _existingBcHowTo = TableInfo.read(_db, "bc_how_to");
                // The first mismatch returns at once, so later tables are not checked. The message
                // names the table, its entity class, and both the expected and found shapes. Room
                // treats a false result as an error on open rather than recovering.
                if (!_infoBcHowTo.equals(_existingBcHowTo)) {
                    return new RoomOpenHelper.ValidationResult(false, "bc_how_to(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.bc.DatabaseBCHowTo).\n"
                            + " Expected:\n" + _infoBcHowTo + "\n"
                            + " Found:\n" + _existingBcHowTo);
                }
                final HashMap<String, TableInfo.Column> _columnsBcEditorChoice = new HashMap<String, TableInfo.Column>(4);
                _columnsBcEditorChoice.put("post_id", new TableInfo.Column("post_id", "INTEGER", true, 0, null, 1));
                _columnsBcEditorChoice.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsBcEditorChoice.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, null, 1));
                _columnsBcEditorChoice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBcEditorChoice = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBcEditorChoice = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBcEditorChoice = new TableInfo("bc_editor_choice", _columnsBcEditorChoice, _foreignKeysBcEditorChoice, _indicesBcEditorChoice);
                final TableInfo _existingBcEditorChoice = TableInfo.read(_db, "bc_editor_choice");
                if (!_infoBcEditorChoice.equals(_existingBcEditorChoice)) {
                    return new RoomOpenHelper.ValidationResult(false, "bc_editor_choice(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.bc.DatabaseBCEditorChoice).\n"
                            + " Expected:\n" + _infoBcEditorChoice + "\n"
                            + " Found:\n" + _existingBcEditorChoice);
                }
                // Sized for 25 entries; adding or removing a column in either the entity or the
                // CREATE statement alone makes the two shapes differ.
                final HashMap<String, TableInfo.Column> _columnsBcAdUnitContent = new HashMap<String, TableInfo.Column>(25);
                _columnsBcAdUnitContent.put("adUnitID", new TableInfo.Column("adUnitID", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("adUnitItemID", new TableInfo.Column("adUnitItemID", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("endDate", new TableInfo.Column("endDate", "INTEGER", true, 0, null, 1));
                _columnsBcAdUnitContent.put("queen", new TableInfo.Column("queen", "INTEGER", true, 0, null, 1));
                _columnsBcAdUnitContent.put("actionURL", new TableInfo.Column("actionURL", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, 1));
                _columnsBcAdUnitContent.put("minAppVersion", new TableInfo.Column("minAppVersion", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("adImageURL", new TableInfo.Column("adImageURL", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, 1));
                _columnsBcAdUnitContent.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                _columnsBcAdUnitContent.put("bannerTitle", new TableInfo.Column("bannerTitle", "TEXT", false, 0, null, 1));
                _columnsBcAdUnitContent.put("featureName", new TableInfo.Column("featureName", "TEXT", false, 0, null, 1));
                _columnsBcAdUnitContent.put("isPremium", new TableInfo.Column("isPremium", "INTEGER", true, 0, null, 1));
                _columnsBcAdUnitContent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsBcAdUnitContent.put("banner_16to9", new TableInfo.Column("banner_16to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("banner_20to9", new TableInfo.Column("banner_20to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("banner_4to3", new TableInfo.Column("banner_4to3", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("static_16to9", new TableInfo.Column("static_16to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("static_20to9", new TableInfo.Column("static_20to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("static_4to3", new TableInfo.Column("static_4to3", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("video_16to9", new TableInfo.Column("video_16to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("video_20to9", new TableInfo.Column("video_20to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitContent.put("video_4to3", new TableInfo.Column("video_4to3", "TEXT", true, 0, null, 1));
                // listId here has key position 0, unlike bc_ad_unit_banner_image_list, where it is
                // position 1. An entry copied between the two tables without changing this flag
                // would fail validation.
                _columnsBcAdUnitContent.put("listId", new TableInfo.Column("listId", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBcAdUnitContent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBcAdUnitContent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBcAdUnitContent = new TableInfo("bc_ad_unit_content", _columnsBcAdUnitContent, _foreignKeysBcAdUnitContent, _indicesBcAdUnitContent);
                final TableInfo _existingBcAdUnitContent = TableInfo.read(_db, "bc_ad_unit_content");
                if (!_infoBcAdUnitContent.equals(_existingBcAdUnitContent)) {
                    return new RoomOpenHelper.ValidationResult(false, "bc_ad_unit_content(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.bc.DatabaseBCADUnitItem).\n"
                            + " Expected:\n" + _infoBcAdUnitContent + "\n"
                            + " Found:\n" + _existingBcAdUnitContent);
                }
                final HashMap<String, TableInfo.Column> _columnsBcAdUnitBannerImageList = new HashMap<String, TableInfo.Column>(10);
                _columnsBcAdUnitBannerImageList.put("banner_16to9", new TableInfo.Column("banner_16to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitBannerImageList.put("banner_20to9", new TableInfo.Column("banner_20to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitBannerImageList.put("banner_4to3", new TableInfo.Column("banner_4to3", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitBannerImageList.put("static_16to9", new TableInfo.Column("static_16to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitBannerImageList.put("static_20to9", new TableInfo.Column("static_20to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitBannerImageList.put("static_4to3", new TableInfo.Column("static_4to3", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitBannerImageList.put("video_16to9", new TableInfo.Column("video_16to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitBannerImageList.put("video_20to9", new TableInfo.Column("video_20to9", "TEXT", true, 0, null, 1));
                _columnsBcAdUnitBannerImageList.put("video_4to3", new TableInfo.Column("video_4to3", "TEXT", true, 0, null, 1));
                // In this table listId is the primary key, so its position is 1.
                _columnsBcAdUnitBannerImageList.put("listId", new TableInfo.Column("listId", "INTEGER", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBcAdUnitBannerImageList = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBcAdUnitBannerImageList = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBcAdUnitBannerImageList = new TableInfo("bc_ad_unit_banner_image_list", _columnsBcAdUnitBannerImageList, _foreignKeysBcAdUnitBannerImageList, _indicesBcAdUnitBannerImageList);
                final TableInfo _existingBcAdUnitBannerImageList = TableInfo.read(_db, "bc_ad_unit_banner_image_list");
                if (!_infoBcAdUnitBannerImageList.equals(_existingBcAdUnitBannerImageList)) {
                    return new RoomOpenHelper.ValidationResult(false, "bc_ad_unit_banner_image_list(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.bc.DatabaseBCADUnitBannerImageList).\n"
                            + " Expected:\n" + _infoBcAdUnitBannerImageList + "\n"
                            + " Found:\n" + _existingBcAdUnitBannerImageList);
                }
                final HashMap<String, TableInfo.Column> _columnsBcHowToKeys = new HashMap<String, TableInfo.Column>(3);
                _columnsBcHowToKeys.put("how_to_id", new TableInfo.Column("how_to_id", "INTEGER", true, 0, null, 1));
                _columnsBcHowToKeys.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, 1));
                _columnsBcHowToKeys.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBcHowToKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBcHowToKeys = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBcHowToKeys = new TableInfo("bc_how_to_keys", _columnsBcHowToKeys, _foreignKeysBcHowToKeys, _indicesBcHowToKeys);
                final TableInfo _existingBcHowToKeys = TableInfo.read(_db, "bc_how_to_keys");
                if (!_infoBcHowToKeys.equals(_existingBcHowToKeys)) {
                    return new RoomOpenHelper.ValidationResult(false, "bc_how_to_keys(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.bc.DatabaseBCHowToKeys).\n"
                            + " Expected:\n" + _infoBcHowToKeys + "\n"
                            + " Found:\n" + _existingBcHowToKeys);
                }
                // Two columns: id is the key, and impression_count is a required integer.
                final HashMap<String, TableInfo.Column> _columnsBcHowToOrder = new HashMap<String, TableInfo.Column>(2);
                _columnsBcHowToOrder.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsBcHowToOrder.put("impression_count", new TableInfo.Column("impression_count", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBcHowToOrder = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBcHowToOrder = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBcHowToOrder = new TableInfo("bc_how_to_order", _columnsBcHowToOrder, _foreignKeysBcHowToOrder, _indicesBcHowToOrder);
                final TableInfo _existingBcHowToOrder = TableInfo.read(_db, "bc_how_to_order");
                if (!_infoBcHowToOrder.equals(_existingBcHowToOrder)) {
                    return new RoomOpenHelper.ValidationResult(false, "bc_how_to_order(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.bc.DatabaseBCHowToOrder).\n"
                            + " Expected:\n" + _infoBcHowToOrder + "\n"
                            + " Found:\n" + _existingBcHowToOrder);
                }
                final HashMap<String, TableInfo.Column> _columnsBcRefreshSettings = new HashMap<String, TableInfo.Column>(3);
                // bc_country is required text and refreshed_time_milli a required integer, with id
                // as the key between them.
                _columnsBcRefreshSettings.put("bc_country", new TableInfo.Column("bc_country", "TEXT", true, 0, null, 1));
                _columnsBcRefreshSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsBcRefreshSettings.put("refreshed_time_milli", new TableInfo.Column("refreshed_time_milli", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBcRefreshSettings = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBcRefreshSettings = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBcRefreshSettings = new TableInfo("bc_refresh_settings", _columnsBcRefreshSettings, _foreignKeysBcRefreshSettings, _indicesBcRefreshSettings);
                final TableInfo _existingBcRefreshSettings = TableInfo.read(_db, "bc_refresh_settings");
                if (!_infoBcRefreshSettings.equals(_existingBcRefreshSettings)) {
                    return new RoomOpenHelper.ValidationResult(false, "bc_refresh_settings(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.bc.DatabaseBCRefreshSettings).\n"
                            + " Expected:\n" + _infoBcRefreshSettings + "\n"
                            + " Found:\n" + _existingBcRefreshSettings);
                }
                // Reached only when all seven tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d1b3c915d28544b1c20c29c34dc1fe0a", "19b20ff05b612ceb8f22f2290a92522a");
        // The configuration carries the file name from Room's configuration, and a null name gives
        // an in-memory database with the standard helper. The factory from that configuration
        // picks the concrete helper, so a factory supplied to the builder takes effect here.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All seven deletes share one transaction. If any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, leaving every
            // table as it was.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `bc_how_to`");
            _db.execSQL("DELETE FROM `bc_editor_choice`");
            _db.execSQL("DELETE FROM `bc_ad_unit_content`");
            _db.execSQL("DELETE FROM `bc_ad_unit_banner_image_list`");
            _db.execSQL("DELETE FROM `bc_how_to_keys`");
            _db.execSQL("DELETE FROM `bc_how_to_order`");
            _db.execSQL("DELETE FROM `bc_refresh_settings`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM sit in finally, so they run whether or not the deletes
            // succeeded. A FULL checkpoint moves the write-ahead log into the main file before
            // VACUUM rebuilds it. The cursor is closed at once because only the side effect is
            // wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction opened by the caller is still active.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so the list is empty and the spec map is not read.
        return Arrays.<Migration>asList();
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because no auto-migration specs exist, so the builder needs none supplied.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @NonNull
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports. Room checks
        // these against the converters given to the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(HowToDao.class, HowToDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(EditorChoiceDao.class, EditorChoiceDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AdUnitContentDao.class, AdUnitContentDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(HowToItemDao.class, HowToItemDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(HowToOrderDao.class, HowToOrderDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(RefreshSettingsDao.class, RefreshSettingsDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Lazily builds one HowToDao_Impl per database. The first null check avoids locking once the
     * DAO exists. The second, under the lock, stops two threads that both saw null from each
     * creating an instance.
     */
    @Override
    public HowToDao metadataDao() {
        if (_bCHowToDao != null) {
            return _bCHowToDao;
        } else {
            // The lock is this database object, shared by all six getters, so building one DAO
            // briefly blocks the first creation of the others.
            synchronized(this) {
                if(_bCHowToDao == null) {
                    // Each DAO is built with this database and so holds a reference back to it.
                    _bCHowToDao = new HowToDao_Impl(this);
                }
                return _bCHowToDao;
            }
        }
    }

    /**
     * Same single-instance pattern for EditorChoiceDao, locking on this database object.
     */
    @Override
    public EditorChoiceDao editorChoiceDao() {
        if (_bCEditorChoiceDao != null) {
            return _bCEditorChoiceDao;
        } else {
            synchronized(this) {
                if(_bCEditorChoiceDao == null) {
                    _bCEditorChoiceDao = new EditorChoiceDao_Impl(this);
                }
                return _bCEditorChoiceDao;
            }
        }
    }

    /**
     * Same single-instance pattern for AdUnitContentDao.
     */
    @Override
    public AdUnitContentDao adUnitDao() {
        if (_bCADUnitContentDao != null) {
            return _bCADUnitContentDao;
        } else {
            synchronized(this) {
                if(_bCADUnitContentDao == null) {
                    _bCADUnitContentDao = new AdUnitContentDao_Impl(this);
                }
                return _bCADUnitContentDao;
            }
        }
    }

    /**
     * Same single-instance pattern for HowToItemDao.
     */
    @Override
    public HowToItemDao itemDao() {
        if (_bCHowToKeysDao != null) {
            return _bCHowToKeysDao;
        } else {
            synchronized(this) {
                if(_bCHowToKeysDao == null) {
                    _bCHowToKeysDao = new HowToItemDao_Impl(this);
                }
                return _bCHowToKeysDao;
            }
        }
    }

    /**
     * Same single-instance pattern for HowToOrderDao.
     */
    @Override
    public HowToOrderDao collectionDao() {
        if (_bCHowToOrderDao != null) {
            return _bCHowToOrderDao;
        } else {
            synchronized(this) {
                if(_bCHowToOrderDao == null) {
                    _bCHowToOrderDao = new HowToOrderDao_Impl(this);
                }
                return _bCHowToOrderDao;
            }
        }
    }

    /**
     * Same single-instance pattern for RefreshSettingsDao.
     */
    @Override
    public RefreshSettingsDao refreshTimeDao() {
        if (_bCRefreshSettingsDao != null) {
            return _bCRefreshSettingsDao;
        } else {
            synchronized(this) {
                if(_bCRefreshSettingsDao == null) {
                    _bCRefreshSettingsDao = new RefreshSettingsDao_Impl(this);
                }
                return _bCRefreshSettingsDao;
            }
        }
    }
}
