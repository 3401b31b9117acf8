/*
 * Opens the app's SQLite database through OrmLite, creates tables for the Token, Folder and File
 * entities when the database is first made, and hands out typed DAOs. The model singletons fetch
 * these DAOs in their constructors. Any version change drops all three tables and recreates them,
 * so stored rows do not survive an upgrade.
 */
package com.pelrevex.ctm.muse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.entity.Folder;
import com.pelrevex.ctm.muse.db.entity.Token;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DB_NAME = "Muse.db";
    /**
     * Raising this number makes onUpgrade run, and onUpgrade wipes every table rather than
     * migrating rows.
     */
    public static final int DB_VERSION = 1;
    private Context mContext;
    private Dao<Token, Integer> tokenDao = null;
    private Dao<Folder, String> folderDao = null;
    private Dao<File, Integer> fileDao = null;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // An SQLException here is only printed: tables created before the failure stay, and
            // the later tables are not created.
            TableUtils.createTable(connectionSource, Token.class);
            TableUtils.createTable(connectionSource, Folder.class);
            TableUtils.createTable(connectionSource, File.class);
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag makes each drop ignore errors, such as a table that does not exist
            // yet.
            TableUtils.dropTable(connectionSource, Token.class, true);
            TableUtils.dropTable(connectionSource, Folder.class, true);
            TableUtils.dropTable(connectionSource, File.class, true);
            // Rebuilds the tables empty, so all tokens, folders and files are lost on any version
            // change.
            onCreate(sqLiteDatabase, connectionSource);
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void close() {
        // Closes the writable database handle before the OrmLite helper releases its own
        // connection source.
        getWritableDatabase().close();
        super.close();
    }

    public boolean clearDB() {

        return true;
    }

    public Dao<Token, Integer> getTokenDao() throws SQLException {
        // The field is overwritten with OrmLite's DAO on every call. The Folder DAO is keyed by
        // String, while the other two are keyed by Integer.
        this.tokenDao = this.getDao(Token.class);
        return this.tokenDao;
    }

    public Dao<Folder, String> getFolderDao() throws SQLException {
        this.folderDao = this.getDao(Folder.class);
        return this.folderDao;
    }

    public Dao<File, Integer> getFileDao() throws SQLException {
        this.fileDao = this.getDao(File.class);
        return this.fileDao;
    }

}
