package com.valmeto.authenticator.db;

import a1.g_2;
import a1.l_2;
import a1.q_2;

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
	public volatile ElnoRenDao_Impl elnoRenDao;

	@Override
	public final l_2 d() {
		HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
		HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
		return new l_2(this, _shadowTablesMap, _viewTables, "elnoren_table");
	}

	@Override
	public final e1.b_2 e(g_2 config) {
		// Schema version 2; the two hashes are the expected and legacy identity hashes checked
		// against room_master_table.
		q_2 _openCallback = new q_2(config, new q_2.a_2(2) {
			@Override
			public final void b(e1.a_2 _db) {
				f1.a_2 db = (f1.a_2) _db;
				// Destructive path: the whole OTP table is dropped, so every stored item including
				// secrets is lost.
				db.C("DROP TABLE IF EXISTS `elnoren_table`");
				if (ElnoRenDatabase_Impl.this.g != null) {
					int _size = ElnoRenDatabase_Impl.this.g.size();
					for (int _i = 0; _i < _size; _i++) {
						Objects.requireNonNull(ElnoRenDatabase_Impl.this.g.get(_i));
					}
				}
			}

			@Override
			public final void c(e1.a_2 _db) {
				e1.a_2 db = _db;
				// g holds the registered callbacks, such as the one added in OtpKeyApplication; it
				// may be null when none were given.
				if (ElnoRenDatabase_Impl.this.g != null) {
					int _size = ElnoRenDatabase_Impl.this.g.size();
					for (int _i = 0; _i < _size; _i++) {
						ElnoRenDatabase_Impl.this.g.get(_i).a(db);
					}
				}
			}

			@Override
			public final void d(e1.a_2 _db) {
				e1.a_2 db = _db;
				// The open database is stored before l(db) and the open callbacks run, so they see
				// the live handle.
				ElnoRenDatabase_Impl.this.a = db;
				ElnoRenDatabase_Impl.this.l(db);
				if (ElnoRenDatabase_Impl.this.g != null) {
					int _size = ElnoRenDatabase_Impl.this.g.size();
					for (int _i = 0; _i < _size; _i++) {
						ElnoRenDatabase_Impl.this.g.get(_i).b(db);
					}
				}
			}

			@Override
			public final void a(e1.a_2 _db) {
				f1.a_2 db = (f1.a_2) _db;
				// oid is the primary key; the integer columns are NOT NULL while text columns may
				// hold null.
				db.C("CREATE TABLE IF NOT EXISTS `elnoren_table` (`oid` INTEGER NOT NULL, `issuer` TEXT, `account` TEXT, `secret` TEXT, `algorithm` TEXT, `digits` INTEGER NOT NULL, `period` INTEGER NOT NULL, `mode` TEXT, `count` INTEGER NOT NULL, `icon` TEXT, `appear` INTEGER NOT NULL, `index` INTEGER NOT NULL, PRIMARY KEY(`oid`))");
				db.C("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// The fixed row id 42 keeps a single identity row, replaced rather than duplicated
				// on re-create.
				db.C("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96441e98aa4bb00c682bb4d73d865a8a')");
			}

			@Override
			public final void f(e1.a_2 _db) {
				e1.a_2 db = _db;
				// Runs before migration; the callback at 359 runs after it.
				c1.c_2.a(db);
			}

			@Override
			public final void e() {
			}

			// Rebuilds the expected table description and compares it with what is on disk; any
			// difference in columns, keys or indices reports failure with both descriptions.
			@Override
			public final q_2.b_2 g(
					e1.a_2 _db) {
				e1.a_2 db = _db;
				// Capacity 12 matches the twelve columns; only oid has primary-key position 1, the
				// rest use 0.
				HashMap<String, c1.d.a_2> _columnsElnorenTable = new HashMap<>(12);
				_columnsElnorenTable.put("oid",
						new c1.d.a_2("oid", "INTEGER", true, 1, null,
								1));
				_columnsElnorenTable.put("issuer",
						new c1.d.a_2("issuer", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("account",
						new c1.d.a_2("account", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("secret",
						new c1.d.a_2("secret", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("algorithm",
						new c1.d.a_2("algorithm", "TEXT", false, 0,
								null, 1));
				_columnsElnorenTable.put("digits",
						new c1.d.a_2("digits", "INTEGER", true, 0,
								null, 1));
				_columnsElnorenTable.put("period",
						new c1.d.a_2("period", "INTEGER", true, 0,
								null, 1));
				_columnsElnorenTable.put("mode",
						new c1.d.a_2("mode", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("count",
						new c1.d.a_2("count", "INTEGER", true, 0,
								null, 1));
				_columnsElnorenTable.put("icon",
						new c1.d.a_2("icon", "TEXT", false, 0, null,
								1));
				_columnsElnorenTable.put("appear",
						new c1.d.a_2("appear", "INTEGER", true, 0,
								null, 1));
				_columnsElnorenTable.put("index",
						new c1.d.a_2("index", "INTEGER", true, 0,
								null, 1));
				HashSet<c1.d.b_2> _foreignKeysElnorenTable = new HashSet<>(
						0);
				HashSet<c1.d.d_2> _indicesElnorenTable = new HashSet<>(
						0);
				c1.d _infoElnorenTable = new c1.d(
						"elnoren_table", _columnsElnorenTable,
						_foreignKeysElnorenTable, _indicesElnorenTable);
				c1.d _existingElnorenTable = c1.d.a(db,
						"elnoren_table");
				if (!_infoElnorenTable.equals(_existingElnorenTable)) {
					return new q_2.b_2(false,
							"elnoren_table(com.valmeto.authenticator.db.ElnoRen).\n"
									+ " Expected:\n" + _infoElnorenTable + "\n"
									+ " Found:\n" + _existingElnorenTable);
				}
				return new q_2.b_2(true, null);
			}
		}, "96441e98aa4bb00c682bb4d73d865a8a", "5d373450e8cceea1369f5456dc248145");
		Context _context = config.b;
		String _name = config.c;
		// A configuration without a context cannot open a database, so it fails before the helper
		// is made.
		if (_context == null) {
			throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
		}
		e1.b_2.b_3 _sqlConfig = new e1.b_2.b_3(_context, _name, _openCallback, false);
		return config.a.a(_sqlConfig);
	}

	@Override
	public final List<b1.b_2> f() {
		// No auto-migrations and no auto-migration specs are declared.
		return Arrays.asList(new b1.b_2[]{});
	}

	@Override
	public final Set<Class<? extends b1.a_2>> g() {
		return new HashSet<>();
	}

	@Override
	public final Map<Class<?>, List<Class<?>>> h() {
		HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
		_typeConvertersMap.put(ElnoRenDao.class, Collections.emptyList());
		return _typeConvertersMap;
	}

	@Override
	public final ElnoRenDao elnoRenDao() {
		// Double-checked lazy init; the volatile field makes the unlocked read see a fully built
		// DAO, and the recheck under the lock keeps it to one instance.
		if (elnoRenDao != null) {
			return elnoRenDao;
		}
		synchronized (this) {
			if (elnoRenDao == null) {
				elnoRenDao = new ElnoRenDao_Impl(this);
			}
			return elnoRenDao;
		}
	}
}
