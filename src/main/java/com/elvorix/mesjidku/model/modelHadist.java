/*
 * Same shape as a holder of nama plus two ints, with no setters.
 */
package com.elvorix.mesjidku.model;

public class modelHadist {
    String nama;
    int id;
    int no;

    /**
     * no comes before id in the arguments; both are int, so a swapped call still compiles.
     */
    public modelHadist(String nama, int no, int id) {
        this.nama = nama;
        this.id=id;
        this.no=no;
    }

    public String getNama() {
        return nama;
    }

    public int getId() {
        return id;
    }

    public int getNo() {
        return no;
    }
}
