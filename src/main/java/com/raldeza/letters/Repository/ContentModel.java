/*
 * Holds one letter row. The constructor leaves id at 0, so a row built for insert has no id until
 * setId is called. fav is an int flag that callers compare against DbHelper.FAVORITE_FLAG.
 */
package com.raldeza.letters.Repository;

/**
 * One letter row: from content (id, title, desc, fav) or from Saved (id, title, description).
 */
public class ContentModel {

    private int id;
    private String title;
    private String desc;
    private int fav;

    public ContentModel(String title, String desc, int fav) {
        this.title = title;
        this.desc = desc;
        this.fav = fav;
    }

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }
}
