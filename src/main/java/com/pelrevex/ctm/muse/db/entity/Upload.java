/*
 * Plain bean of six private fields with getters and setters and no logic. With no constructor
 * declared, Java supplies a no-argument one, and a new instance has id 0 and null strings.
 * UploadRow shows only the title; no other field is read in the code here.
 */
package com.pelrevex.ctm.muse.db.entity;

/* An item to upload; kept with Gson in the "CloudBox" preferences for the status screen */
public class Upload {
    private int id;
    private String title;
    private String tags;
    private String description;
    private String file;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
