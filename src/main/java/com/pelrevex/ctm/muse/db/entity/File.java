/*
 * Holds one file's record as an ORMLite entity mapped to the "file" table, with each annotated
 * field as a column. Being Serializable lets a dialog carry the whole object through its
 * saved-instance Bundle across a rotation, as RenameFileDialog and ShareFileDialog2 do. Only
 * image, tags, viewed, privacy, uploaded and favourite have setters; the remaining fields are only
 * read in this code.
 */
package com.pelrevex.ctm.muse.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/* A file of the account; the file list is read into it from JSON whose keys are these field names */
@DatabaseTable(tableName = "file")
public class File implements java.io.Serializable {

    /**
     * Marked id = true, so ORMLite takes this value as the primary key as given instead of
     * generating one; RenameFileDialog sends it to identify the file to rename.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String folder;

    /* dd/MM/yyyy */
    @DatabaseField
    private String modified;

    /* bytes, as text */
    @DatabaseField
    private String size;

    @DatabaseField
    private String owner;

    @DatabaseField
    private Boolean isOwner;

    /* share link */
    @DatabaseField
    private String pre;

    @DatabaseField
    private String image;

    @DatabaseField
    private String tags;

    /**
     * A primitive int, so a view count that was never set reads 0, while the boxed Integer
     * favourite below reads null in the same case.
     */
    @DatabaseField
    private int viewed;

    @DatabaseField
    private String privacy;

    @DatabaseField
    private String uploaded;

    @DatabaseField
    private Integer favourite;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getModified() {
        return modified;
    }

    public String getSize() {
        return size;
    }

    public String getOwner() {
        return owner;
    }

    public Boolean getIsOwner() {
        return isOwner;
    }

    public String getPre() {
        return pre;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public Integer getFavourite() {
        return favourite;
    }

    public void setFavourite(Integer favourite) {
        this.favourite = favourite;
    }
}
