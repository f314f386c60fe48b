/*
 * Immutable holder of two Strings and an int no, fixed at construction.
 */
package com.elvorix.mesjidku.model;

public class modelPeraturanKomunitas {
    String paragraph;
    String judul;
    int no;

    /**
     * paragraph comes before judul; both are Strings, so a swapped call compiles.
     */
    public modelPeraturanKomunitas(String paragraph, String judul, int no) {
        this.paragraph = paragraph;
        this.judul = judul;
        this.no = no;
    }

    public String getParagraph() {
        return paragraph;
    }

    public String getJudul() {
        return judul;
    }

    public int getNo() {
        return no;
    }
}
