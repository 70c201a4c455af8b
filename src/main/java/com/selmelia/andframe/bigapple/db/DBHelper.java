package com.selmelia.andframe.bigapple.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's SQLite database and builds its schema from the SQL scripts shipped in the
 * assets:
 * <ul>
 * <li>{@code database/create_<version>.sql}: the whole schema of that version, run on a new
 * database;</li>
 * <li>{@code database/upgrade_<version>.sql}: the changes from version-1 to version, run in turn
 * when an older database is opened. When a step has no script, the old tables are dropped and the
 * schema is created anew.</li>
 * </ul>
 * Statements in a script end with {@code ;}; lines starting with {@code --} are comments.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    /** assets 中的脚本目录 */
    public static final String SCRIPT_DIR = "database/";

    private static volatile DBHelper instance;

    private final Context context;

    private final int version;

    private DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.version = version;
    }

    /**
     * Sets up the database of the given name and schema version; call once at start. A later call
     * closes the database opened before and replaces it.
     */
    public static synchronized void init(int version, String name, Context context) {
        if (instance != null) {
            instance.close();
        }
        instance = new DBHelper(context.getApplicationContext() == null ? context
                : context.getApplicationContext(), name, version);
    }

    /**
     * The helper set up by {@link #init(int, String, Context)}.
     *
     * @throws IllegalStateException when init has not been called
     */
    public static DBHelper getInstance() {
        DBHelper helper = instance;
        if (helper == null) {
            throw new IllegalStateException("DBHelper.init has not been called");
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script = readScript("create_" + version + ".sql");
        if (script == null) {
            throw new IllegalStateException("No schema script " + SCRIPT_DIR + "create_" + version + ".sql");
        }
        execScript(db, script);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> steps = new ArrayList<String>();
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            String script = readScript("upgrade_" + v + ".sql");
            if (script == null) {
                Log.i(TAG, "No upgrade script to version " + v + ", recreating the schema");
                recreate(db);
                return;
            }
            steps.add(script);
        }
        for (String script : steps) {
            execScript(db, script);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreate(db);
    }

    /**
     * Drops every table of the app and creates the current schema.
     */
    private void recreate(SQLiteDatabase db) {
        List<String> tables = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?",
                new String[] { "table", "sqlite_%" });
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            if (!"android_metadata".equals(table)) {
                db.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
            }
        }
        onCreate(db);
    }

    /**
     * Text of an asset script, or null when there is none.
     */
    private String readScript(String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(SCRIPT_DIR + fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SCRIPT_DIR + fileName, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }
    }

    /**
     * Runs each statement of the script, in one transaction.
     */
    static void execScript(SQLiteDatabase db, String script) {
        List<String> statements = splitStatements(script);
        db.beginTransaction();
        try {
            for (String sql : statements) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Splits a script into statements at the {@code ;} that ends a line, leaving out comment
     * lines and blank statements.
     */
    static List<String> splitStatements(String script) {
        List<String> statements = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        for (String line : script.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                continue;
            }
            if (trimmed.endsWith(";")) {
                current.append(trimmed, 0, trimmed.length() - 1);
                String sql = current.toString().trim();
                if (!sql.isEmpty()) {
                    statements.add(sql);
                }
                current.setLength(0);
            } else {
                current.append(trimmed).append('\n');
            }
        }
        String rest = current.toString().trim();
        if (!rest.isEmpty()) {
            statements.add(rest);
        }
        return statements;
    }
}
