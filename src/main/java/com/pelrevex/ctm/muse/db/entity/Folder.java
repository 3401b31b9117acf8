/*
 * ORMLite mapping of a row in table folder. The id is the primary key and is set by the caller,
 * not generated; name is a plain column.
 */
package com.pelrevex.ctm.muse.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "folder")
public class Folder {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
