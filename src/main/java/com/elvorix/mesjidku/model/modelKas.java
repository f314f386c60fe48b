/*
 * Immutable pair of an int kas and a String tanggal kept unparsed, both fixed at construction.
 */
package com.elvorix.mesjidku.model;

public class modelKas {
    int kas;
    String tanggal;

    public modelKas(int kas, String tanggal) {
        this.kas = kas;
        this.tanggal = tanggal;
    }

    public int getKas() {
        return kas;
    }

    public String getTanggal() {
        return tanggal;
    }
}
