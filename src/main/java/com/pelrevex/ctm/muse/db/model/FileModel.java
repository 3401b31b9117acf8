/*
 * Wraps the File DAO in a lazily created singleton that offers save, list-all, a paged query by
 * folder, lookup by id and delete by id. The DAO is fetched once in the constructor, so
 * DatabaseManager must already supply a helper before the first getInstance call.
 */
package com.pelrevex.ctm.muse.db.model;

import com.pelrevex.ctm.muse.db.DatabaseManager;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class FileModel {

    private static final String TAG = LogUtils.makeLogTag(FileModel.class);

    private static FileModel instance;

    private Dao<File, Integer> fileDao;

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized FileModel getInstance() throws SQLException {
        if (instance == null) {
            instance = new FileModel();
        }
        return instance;
    }

    public FileModel() throws SQLException {
        fileDao = DatabaseManager.getDBHelper().getFileDao();

    }

    public int createOrUpdate(File file) throws SQLException {
        // Returns the changed-row count reported by OrmLite, for example 1 after inserting or
        // updating one file.
        return fileDao.createOrUpdate(file).getNumLinesChanged();
    }

    public List<File> getAll() throws SQLException {
        return fileDao.queryForAll();
    }

    public List<File> getByFolder(Integer folderId, Integer limit, Integer offset) throws SQLException {
        QueryBuilder queryBuilder = fileDao.queryBuilder();
        // A null folderId skips the filter and pages across all files; otherwise the folder column
        // is compared with the id as text, so 7 becomes "7".
        if (folderId != null){
            queryBuilder.where().eq("folder", folderId.toString());
        }
        // With limit 20 and offset 40, the query returns rows 41 to 60, which is the third page of
        // 20.
        queryBuilder.offset(offset);
        queryBuilder.limit(limit);
        PreparedQuery preparedQuery = queryBuilder.prepare();
        return fileDao.query(preparedQuery);
    }

    public File getFileById(Integer id) throws SQLException{
        return fileDao.queryForId(id);
    }

    public void deleteFile(Integer id) throws SQLException{
        fileDao.deleteById(id);
    }


}
