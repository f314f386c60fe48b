/*
 * Wraps the "spMasjidku" preferences file, with the constants as its keys. Every save writes one
 * key and commits synchronously, and every getter returns a fixed default when the key is missing.
 */
package com.elvorix.mesjidku.session;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    public static final String SP_APP = "spMasjidku";

    /**
     * Stored through saveSPInt; getSPId returns 0 when it is unset.
     */
    public static final String SP_Id = "spID";

    public static final String SP_NAMA = "spNama";
    public static final String SP_EMAIL = "spEmail";
    public static final String SP_Username = "spUsername";
    public static final String SP_Pass = "spPass";
    public static final String SP_LoginType = "spLoginType";
    public static final String SP_Photo = "spPhoto";
    public static final String SP_Token = "sptoken";
    public static final String SP_DeviceToken = "spDeviceToken";
    public static final String SP_Hp = "spHp";
    public static final String SP_Alamat = "spAlamat";
    public static final String SP_SUDAH_LOGIN = "spSudahLogin";
    /**
     * Stored as strings, not numbers; getSPLati and getSPLongi return "0" when they are unset.
     */
    public static final String SP_latitude = "latitude";
    public static final String SP_longitude = "longitude";
    public static final String SP_NotifOn = "spNotifOn";
    /**
     * The key string itself is "en"; getSpBahasa reads it as a string with "" as the default.
     */
    public static final String SP_Bahasa = "en";
    /**
     * The key string itself is "false"; getSPIsCustomPlace reads it as a boolean with false as the
     * default.
     */
    public static final String SP_isCustomPlace = "false";

    /**
     * Per-prayer on/off switches read as booleans, each false until saved.
     */
    public static final String SP_isSubuh = "subuh";
    public static final String SP_isZuhur = "zuhur";
    public static final String SP_isAshar = "ashar";
    public static final String SP_isMaghrib = "maghrib";
    public static final String SP_isIsya = "isya";
    public static final String SP_isImsak = "imsak";
    public static final String SP_isSyuruq = "syuruq";

    /**
     * Read as an int; getSPAdzanSound returns 1 when nothing is stored.
     */
    public static final String SP_ADZAN_SOUND = "adzan_sound";

    SharedPreferences sp;
    /**
     * One editor is reused by every save method in this instance.
     */
    SharedPreferences.Editor spEditor;

    public SharedPrefManager(Context context) {
        sp = context.getSharedPreferences(SP_APP, Context.MODE_PRIVATE);
        spEditor = sp.edit();
    }

    /**
     * commit writes to disk before returning, so a value saved here can be read at once by another
     * instance; its boolean result is ignored.
     */
    public void saveSPString(String keySP, String value) {
        spEditor.putString(keySP, value);
        spEditor.commit();
    }

    public void saveSPInt(String keySP, int value) {
        spEditor.putInt(keySP, value);
        spEditor.commit();
    }

    public void saveSPBoolean(String keySP, boolean value) {
        spEditor.putBoolean(keySP, value);
        spEditor.commit();
    }

    public void saveSPLong(String keySP, long value) {
        spEditor.putLong(keySP, value);
        spEditor.commit();
    }

    //ambil data
    public String getSPNama() {
        return sp.getString(SP_NAMA, "");
    }

    public String getSPEmail() {
        return sp.getString(SP_EMAIL, "");
    }

    public String getSPPass() {
        return sp.getString(SP_Pass, "");
    }

    public String getSPLoginType() {
        return sp.getString(SP_LoginType, "");
    }

    public String getSPPhoto() {
        return sp.getString(SP_Photo, "");
    }

    public String getSPToken() {
        return sp.getString(SP_Token, "");
    }

    /**
     * Returns a boxed Boolean, never null, since the default is false.
     */
    public Boolean getSPSudahLogin() {
        return sp.getBoolean(SP_SUDAH_LOGIN, false);
    }

    public String getSPUsername() {
        return sp.getString(SP_Username, "");
    }

    public String getSPHp() {
        return sp.getString(SP_Hp, "");
    }

    public String getSPAlamat() {
        return sp.getString(SP_Alamat, "");
    }

    public String getSPDeviceToken() {
        return sp.getString(SP_DeviceToken, "");
    }

    public String getSpBahasa() {
        return sp.getString(SP_Bahasa, "");
    }

    public int getSPId() {
        return sp.getInt(SP_Id, 0);
    }

    public boolean getSPNotif() {
        return sp.getBoolean(SP_NotifOn, false);
    }

    public boolean getSPIsCustomPlace() {
        return sp.getBoolean(SP_isCustomPlace, false);
    }

    /**
     * The caller must parse the string; "0" means nothing was saved.
     */
    public String getSPLati() {
        return sp.getString(SP_latitude, "0");
    }

    public String getSPLongi() {
        return sp.getString(SP_longitude, "0");
    }

    public int getSPAdzanSound() {
        return sp.getInt(SP_ADZAN_SOUND, 1);
    }

    public void setSpAdzanSound(int value){
        saveSPInt(SP_ADZAN_SOUND, value);
    }

    public boolean getSPIsSubuh() {
        return sp.getBoolean(SP_isSubuh, false);
    }

    public boolean getSPIsZuhur() {
        return sp.getBoolean(SP_isZuhur, false);
    }

    public boolean getSPIsAshar() {
        return sp.getBoolean(SP_isAshar, false);
    }

    public boolean getSPIsMaghrib() {
        return sp.getBoolean(SP_isMaghrib, false);
    }

    public boolean getSPIsIsya() {
        return sp.getBoolean(SP_isIsya, false);
    }

    public boolean getSpIsImsak() {
        return sp.getBoolean(SP_isImsak, false);
    }

    public boolean getSPIsSyuruq() {
        return sp.getBoolean(SP_isSyuruq, false);
    }


}
