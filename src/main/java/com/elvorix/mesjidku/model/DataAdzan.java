/*
 * Holds one adzan sound option: an id, a display name and the sound resource, set once in the
 * constructor and read back through getters.
 */
package com.elvorix.mesjidku.model;

public class DataAdzan {
    int id;
    String nama;
    int suaraAdzan;

    /**
     * suaraAdzan is the raw resource id of the sound.
     */
    public DataAdzan(int id, String nama, int suaraAdzan) {
        this.id = id;
        this.nama = nama;
        this.suaraAdzan = suaraAdzan;
    }

    public int getId() {
        return id;
    }

    public String getNama() {
        return nama;
    }

    public int getSuaraAdzan() {
        return suaraAdzan;
    }
}
