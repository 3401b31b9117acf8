/*
 * Lazily created singleton over the Folder DAO, which is keyed by String, offering save and
 * list-all. The DAO comes from DatabaseManager's helper when the instance is first built.
 */
package com.pelrevex.ctm.muse.db.model;

import com.pelrevex.ctm.muse.db.DatabaseManager;
import com.pelrevex.ctm.muse.db.entity.Folder;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class FolderModel {

    private static final String TAG = LogUtils.makeLogTag(FolderModel.class);

    private static FolderModel instance;

    private Dao<Folder, String> folderDao;

    /**
     * Synchronized so two threads racing on the first call do not each build a model.
     */
    public static synchronized FolderModel getInstance() throws SQLException {
        if (instance == null) {
            instance = new FolderModel();
        }
        return instance;
    }

    public FolderModel() throws SQLException {
        folderDao = DatabaseManager.getDBHelper().getFolderDao();

    }

    public int createOrUpdate(Folder folder) throws SQLException {
        // Returns the number of rows changed by the insert or update, normally 1.
        return folderDao.createOrUpdate(folder).getNumLinesChanged();
    }

    public List<Folder> getAll() throws SQLException {
        return folderDao.queryForAll();
    }

}
