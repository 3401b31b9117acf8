/*
 * Keeps tokens in a lazily created singleton over the Token DAO. Callers save with createOrUpdate,
 * read the first stored row with getToken, and remove every row with delete.
 */
package com.pelrevex.ctm.muse.db.model;

import com.pelrevex.ctm.muse.db.DatabaseManager;
import com.pelrevex.ctm.muse.db.entity.Token;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class TokenModel {
    private static final String TAG = LogUtils.makeLogTag(TokenModel.class);

    private static TokenModel instance;

    private Dao<Token, Integer> tokenDao;

    public static synchronized TokenModel getInstance() throws SQLException {
        if (instance == null) {
            instance = new TokenModel();
        }
        return instance;
    }

    public TokenModel() throws SQLException {
        tokenDao = DatabaseManager.getDBHelper().getTokenDao();

    }

    public void createOrUpdate(Token token) throws SQLException {
        tokenDao.createOrUpdate(token);
    }

    public void delete() throws SQLException {
        // Clears the whole Token table through the helper's connection source, not just one token.
        TableUtils.clearTable(DatabaseManager.getDBHelper().getConnectionSource(), Token.class);
    }

    public Token getToken() throws Exception {
        List<Token> tokenList = tokenDao.queryForAll();
        // An empty table yields null, so callers must handle having no token; when several rows
        // exist, only the first one returned is used.
        if (tokenList == null || tokenList.size() <= 0) {
            return null;
        }
        return tokenList.get(0);
    }
}
