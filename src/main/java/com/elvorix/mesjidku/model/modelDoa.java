/*
 * Immutable holder of nama and two ints, set once by the constructor.
 */
package com.elvorix.mesjidku.model;

public class modelDoa {
    String nama;
    int id;
    int no;

    /**
     * Argument order is nama, no, id; since no and id are both int, a swapped call compiles
     * silently.
     */
    public modelDoa(String nama, int no, int id) {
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
