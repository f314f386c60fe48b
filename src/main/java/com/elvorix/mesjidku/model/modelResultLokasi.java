/*
 * Holder of three Strings fixed at construction plus place_id, the only field that can be changed
 * later, through setPlace_id.
 */
package com.elvorix.mesjidku.model;

public class modelResultLokasi {
    String lengkap;
    String mainText;
    String secondText;
    private String place_id;

    /**
     * All four parameters are Strings, so call order alone decides which field gets which value.
     */
    public modelResultLokasi(String lengkap, String mainText, String secondText, String place_id) {
        this.lengkap = lengkap;
        this.mainText = mainText;
        this.secondText = secondText;
        this.place_id = place_id;
    }

    public String getLengkap() {
        return lengkap;
    }

    public String getMainText() {
        return mainText;
    }

    public String getSecondText() {
        return secondText;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }
}
