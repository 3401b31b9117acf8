/*
 * ORMLite row of table token that holds one token string under a caller-set int id. The id has no
 * getter, and an unset id is 0.
 */
package com.pelrevex.ctm.muse.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "token")
public class Token {

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String token;

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
