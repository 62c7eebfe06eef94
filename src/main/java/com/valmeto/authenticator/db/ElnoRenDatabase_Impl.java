/*
 * Room's concrete ElnoRenDatabase, built on a single table, elnoren_table, at schema version 2.
 * createOpenHelper wraps a delegate that creates, drops and validates that table and calls the
 * registered callbacks on create and open. The invalidation tracker watches elnoren_table.
 * clearAllTables deletes every row inside a transaction off the main thread. elnoRenDao creates
 * the DAO once under a lock and afterwards returns the cached one.
 */
package com.valmeto.authenticator.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.content.Context;

import elnoren.ElnoRenDao;
import elnoren.ElnoRenDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ElnoRenDatabase_Impl extends ElnoRenDatabase {
	/**
	 * The field is volatile so the unlocked read in elnoRenDao sees a fully constructed DAO.
	 */
	public volatile ElnoRenDao_Impl elnoRenDao;

	@Override
	protected final InvalidationTracker createInvalidationTracker() {
		// There are no shadow tables or views, so the tracker watches only elnoren_table.
		HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
		HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "elnoren_table");
	}

	@Override
	protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// The 2 passed to Delegate is the schema version; a stored database with another version
		// needs a migration.
		RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
			@Override
			public final void dropAllTables(SupportSQLiteDatabase db) {
				// Room drops the table here when it rebuilds the schema, and every row is lost.
				db.execSQL("DROP TABLE IF EXISTS `elnoren_table`");
				if (ElnoRenDatabase_Impl.this.mCallbacks != null) {
					int _size = ElnoRenDatabase_Impl.this.mCallbacks.size();
					for (int _i = 0; _i < _size; _i++) {
						Objects.requireNonNull(ElnoRenDatabase_Impl.this.mCallbacks.get(_i));
					}
				}
			}

			@Override
			public final void onCreate(SupportSQLiteDatabase db) {
				// mCallbacks holds the registered callbacks, such as OtpKeyApplication's; it
				// may be null when none were given.
				if (ElnoRenDatabase_Impl.this.mCallbacks != null) {
					int _size = ElnoRenDatabase_Impl.this.mCallbacks.size();
					for (int _i = 0; _i < _size; _i++) {
						// The callbacks receive the new database in the order they were
						// registered.
						ElnoRenDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
					}
				}
			}

			@Override
			public final void onOpen(SupportSQLiteDatabase db) {
				// mDatabase is set before the tracker starts and the open callbacks run, so they see
				// the live handle.
				ElnoRenDatabase_Impl.this.mDatabase = db;
				// This starts change tracking on the open handle, so queries on elnoren_table can
				// be invalidated.
				ElnoRenDatabase_Impl.this.internalInitInvalidationTracker(db);
				if (ElnoRenDatabase_Impl.this.mCallbacks != null) {
					int _size = ElnoRenDatabase_Impl.this.mCallbacks.size();
					for (int _i = 0; _i < _size; _i++) {
						ElnoRenDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
					}
				}
			}

			@Override
			public final void createAllTables(SupportSQLiteDatabase db) {
				// oid is the primary key. The NOT NULL integer columns must agree with
				// notNull=true in onValidateSchema, and the TEXT columns allow null. index is in
				// backticks because INDEX is an SQL keyword.
				db.execSQL("CREATE TABLE IF NOT EXISTS `elnoren_table` (`oid` INTEGER NOT NULL, `issuer` TEXT, `account` TEXT, `secret` TEXT, `algorithm` TEXT, `digits` INTEGER NOT NULL, `period` INTEGER NOT NULL, `mode` TEXT, `count` INTEGER NOT NULL, `icon` TEXT, `appear` INTEGER NOT NULL, `index` INTEGER NOT NULL, PRIMARY KEY(`oid`))");
				db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// The one row with a fixed id holds the identity hash that Room compares on later
				// opens to find schema changes.
				db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96441e98aa4bb00c682bb4d73d865a8a')");
			}

			@Override
			public final void onPreMigrate(SupportSQLiteDatabase db) {
				// Runs before migration; onPostMigrate runs after it.
				DBUtil.dropFtsSyncTriggers(db);
			}

			@Override
			public final void onPostMigrate(SupportSQLiteDatabase db) {
			}

			@Override
			public final RoomOpenHelper.ValidationResult onValidateSchema(
					SupportSQLiteDatabase db) {
				// The capacity of 12 matches the column count. Each Column takes a name, a type, a
				// notNull flag, a primary-key position (1 only for oid, 0 for the others), a
				// default value (null) and a created-from flag.
				HashMap<String, TableInfo.Column> _columnsElnorenTable = new HashMap<>(12);
				_columnsElnorenTable.put("oid",
						new TableInfo.Column("oid", "INTEGER", true, 1, null,
								1));
				_columnsElnorenTable.put("issuer",
						new TableInfo.Column("issuer", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("account",
						new TableInfo.Column("account", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("secret",
						new TableInfo.Column("secret", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("algorithm",
						new TableInfo.Column("algorithm", "TEXT", false, 0,
								null, 1));
				_columnsElnorenTable.put("digits",
						new TableInfo.Column("digits", "INTEGER", true, 0,
								null, 1));
				_columnsElnorenTable.put("period",
						new TableInfo.Column("period", "INTEGER", true, 0,
								null, 1));
				_columnsElnorenTable.put("mode",
						new TableInfo.Column("mode", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("count",
						new TableInfo.Column("count", "INTEGER", true, 0,
								null, 1));
				_columnsElnorenTable.put("icon",
						new TableInfo.Column("icon", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("appear",
						new TableInfo.Column("appear", "INTEGER", true, 0,
								null, 1));
				_columnsElnorenTable.put("index",
						new TableInfo.Column("index", "INTEGER", true, 0,
								null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysElnorenTable = new HashSet<>(
						0);
				HashSet<TableInfo.Index> _indicesElnorenTable = new HashSet<>(
						0);
				TableInfo _infoElnorenTable = new TableInfo(
						"elnoren_table", _columnsElnorenTable,
						_foreignKeysElnorenTable, _indicesElnorenTable);
				TableInfo _existingElnorenTable = TableInfo.read(db,
						"elnoren_table");
				// Any difference in columns, keys or indices between the expected and the actual
				// table fails validation, with both descriptions in the message.
				if (!_infoElnorenTable.equals(_existingElnorenTable)) {
					return new RoomOpenHelper.ValidationResult(false,
							"elnoren_table(com.valmeto.authenticator.db.ElnoRen).\n"
									+ " Expected:\n" + _infoElnorenTable + "\n"
									+ " Found:\n" + _existingElnorenTable);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "96441e98aa4bb00c682bb4d73d865a8a", "5d373450e8cceea1369f5456dc248145");
		Context _context = config.context;
		String _name = config.name;
		if (_context == null) {
			throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
		}
		// The configuration's name becomes the database file name, and a null name gives an
		// in-memory database.
		SupportSQLiteOpenHelper.Configuration _sqlConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
		return config.sqliteOpenHelperFactory.create(_sqlConfig);
	}

	@Override
	public final void clearAllTables() {
		// This throws when called on the main thread, unless the configuration allows main-thread
		// queries.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			// If the DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls
			// the deletion back.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `elnoren_table`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
		}
	}

	@Override
	public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
		// The list is empty because no automatic migrations are declared.
		return Arrays.asList(new Migration[]{});
	}

	@Override
	public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		return new HashSet<>();
	}

	@Override
	protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
		// The DAO needs no type converters, so its list is empty.
		_typeConvertersMap.put(ElnoRenDao.class, Collections.emptyList());
		return _typeConvertersMap;
	}

	@Override
	public final ElnoRenDao elnoRenDao() {
		// After the first creation, the DAO is returned without locking.
		if (elnoRenDao != null) {
			return elnoRenDao;
		}
		synchronized (this) {
			// The check is repeated inside the lock, so threads racing the first call share a
			// single DAO.
			if (elnoRenDao == null) {
				elnoRenDao = new ElnoRenDao_Impl(this);
			}
			return elnoRenDao;
		}
	}
}
