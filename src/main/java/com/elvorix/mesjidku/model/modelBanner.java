/*
 * Read-only record of nine values passed to one constructor and exposed unchanged through getters;
 * nothing validates or converts them.
 */
package com.elvorix.mesjidku.model;

public class modelBanner {
    private String image;
    private int module_id;
    private String updated_at;
    private String name;
    private String created_at;
    private String description;
    private int id;
    private String module_name;
    private int mesjid_id;

    /**
     * image comes first and id seventh. updated_at, name, created_at and description are four
     * adjacent String parameters, so swapping two of them still compiles and only shows up as
     * wrong data.
     */
    public modelBanner(String image, int module_id, String updated_at, String name, String created_at, String description, int id, String module_name, int mesjid_id) {
        this.image = image;
        this.module_id = module_id;
        this.updated_at = updated_at;
        this.name = name;
        this.created_at = created_at;
        this.description = description;
        this.id = id;
        this.module_name = module_name;
        this.mesjid_id = mesjid_id;
    }

    public String getImage() {
        return image;
    }

    public int getModule_id() {
        return module_id;
    }

    /**
     * Both timestamps are kept as raw Strings with no parsing, so ordering or display formatting
     * is left to callers.
     */
    public String getUpdated_at() {
        return updated_at;
    }

    public String getName() {
        return name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getModule_name() {
        return module_name;
    }

    public int getMesjid_id() {
        return mesjid_id;
    }
}
