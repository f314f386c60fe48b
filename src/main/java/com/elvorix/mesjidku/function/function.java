/*
 * Stateless static helpers that the app's screens share for date and text formatting, localised
 * strings, geocoding, device and window state, plus a silent re-login. Only login talks to the
 * backend. It reads the credentials and login type from SharedPrefManager, posts them through the
 * Retrofit client, and on success writes the returned profile and token back into the same
 * preferences. Every failure path of login clears the logged-in flag and sends the user to
 * actLogin. The caller learns the outcome only through ApiCallback, after the request completes.
 */
package com.elvorix.mesjidku.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elvorix.mesjidku.actLogin;
import com.elvorix.mesjidku.helper.AppLocale;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.google.android.gms.maps.model.LatLng;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state; every member is static.
 */
public class function {




    /**
     * Turns yyyy-MM-dd text into the day, the Indonesian month name and the year separated by
     * spaces, with the day unpadded, so a day of 05 prints as 5. If parsing fails, the exception
     * is only printed and the calendar keeps the current moment, so today's date is returned.
     * Parsing is lenient by default, so out-of-range parts roll over: month 13 becomes January of
     * the following year.
     */
    public static String getDate(String dateText) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); //If you need time just put specific format for time like 'HH:mm:ss'
        try {
            Date date = dateFormat.parse(dateText);
            calendar.setTime(date);   // assigns calendar to given date
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String[] namaBulan = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};

        // Rebuilt from year, month and day only. MONTH is zero-based, which matches the 0 to 11
        // index into namaBulan.
        GregorianCalendar calendar2 = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        String bulan = namaBulan[calendar2.get(Calendar.MONTH)];
        int tanggal = calendar2.get(Calendar.DATE);
        int tahun = calendar2.get(Calendar.YEAR);
        return tanggal + " " + bulan + " " + tahun;

    }



    /**
     * Reads the resource from the context that AppLocale.updateResource returns for the stored
     * language setting, not from the context passed in.
     */
    public static String getString(Context context, int id) {
        //set bahasa
        SharedPrefManager sharedPrefManager = new SharedPrefManager(context);
        AppLocale appLocale = new AppLocale(context);
        Context contextL = appLocale.updateResource(sharedPrefManager.getSpBahasa());
        // akhir set bahasa
        return contextL.getResources().getString(id);
    }



    //disabling touch until dialog close
    public static void disableTouch(Activity context) {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until enableTouch clears it.
        // Pair each call with an enableTouch, or the screen stays unresponsive.
        context.getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    //enable touch after dialog close

    public static void enableTouch(Activity context) {
        context.getWindow()
                .clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }


    /**
     * Jsoup parses the markup, and text() returns only the visible text, with whitespace collapsed
     * and entities decoded.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html)
                .text();
    }

    /**
     * Returns true if either the Wi-Fi or the mobile network reports CONNECTED; a connecting or
     * suspended state counts as offline.
     */
    public static boolean checkConnection(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);

        final android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final android.net.NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A device without a mobile radio (a Wi-Fi-only tablet) has no mobile network info.
        return ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                wifi.getState() == NetworkInfo.State.CONNECTED);
    }



    // convert address to latlng
    public static LatLng getLatLngFromAddress(String address, Context context) {

        Geocoder coder = new Geocoder(context);

        List<Address> addresses;
        LatLng latLng = null;

        try {
            // May throw an IOException
            addresses = coder.getFromLocationName(address, 1);
            // A null list gives null. An empty list makes get(0) throw, and the catch below turns
            // that into null as well.
            if (addresses == null) {
                return null;
            }

            Address location = addresses.get(0);

            latLng = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (Exception ex) {

            // Any failure, including Geocoder's IOException when no geocoding service is
            // reachable, returns latLng while it is still null.
            ex.printStackTrace();
            return latLng;
        }

        return latLng;
    }

    /**
     * A zone offset as SimpleDateFormat's "Z" writes it, in hours. The minutes, with the offset's
     * sign, are a fraction of an hour: "+0700" gives 7.0, "+0530" 5.5 and "-0330" -3.5.
     */
    public static double zoneOffsetHours(String zone) {
        // The zone needs at least five characters, or substring throws. The sign character is
        // reused for the minutes, so both parts move in the same direction. Double.parseDouble
        // accepts the leading plus sign.
        return Double.parseDouble(zone.substring(0, 3)) + Double.parseDouble(zone.charAt(0) + zone.substring(3, 5)) / 60;
    }

    //convert latlng to address
    public static Address getAddressFromLatLng(LatLng latLng, Context context) {
        Geocoder geocoder;
        List<Address> addresses = null;

        geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // Returns the single match, or null when there is none or the lookup throws
            // IOException.
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5
            if(addresses != null && addresses.size() > 0 ) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }



    public static void hideKeyboard(Activity activity) {
        // Any view in the activity's window supplies the token. Flag 0 hides the keyboard whether
        // it was shown explicitly or implicitly.
        View view = activity.findViewById(android.R.id.content);
        if(view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Receives login's outcome: true after the profile has been saved, false after the session has
     * been cleared and actLogin started.
     */
    public interface ApiCallback {
        void onResponse(boolean isValid);
    }

    /**
     * Re-authenticates with stored credentials chosen by login type. biasa and guest post email
     * and password to the sign-in endpoint. facebook and google post email, register_type and the
     * fixed register_token "token" to the social endpoint. Any other type leaves url null and the
     * map empty before the request is made.
     */
    public static void login(Activity context, final ApiCallback callback) {

        SharedPrefManager sharedPrefManager = new SharedPrefManager(context);

        Map<String, String> keyValue = new HashMap<String, String>();;
        String url = null;

        if (sharedPrefManager.getSPLoginType().equals("biasa") || sharedPrefManager.getSPLoginType().equals("guest")) {
            keyValue = new HashMap<String, String>();
            keyValue.put("email", sharedPrefManager.getSPEmail());
            keyValue.put("password", sharedPrefManager.getSPPass());


            url = APIList.parentLink + APIList.signin;

        } else if (sharedPrefManager.getSPLoginType().equals("facebook")) {
            keyValue = new HashMap<String, String>();
            keyValue.put("email", sharedPrefManager.getSPEmail());
            keyValue.put("register_type", "facebook");
            keyValue.put("register_token", "token");

            url = APIList.parentLink + APIList.authSosmed;
        } else if (sharedPrefManager.getSPLoginType().equals("google")) {
            keyValue = new HashMap<String, String>();
            keyValue.put("email", sharedPrefManager.getSPEmail());
            keyValue.put("register_type", "google");
            keyValue.put("register_token", "token");
            url = APIList.parentLink + APIList.authSosmed;
        }

        // The stored token goes with the request. The result arrives later, in exactly one of the
        // two callbacks below.
        RetrofitClientScalars.getInstance().getApi().basicPost(sharedPrefManager.getSPToken(), url, keyValue)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        try {
                            // A null body makes this throw, which lands in the catch that logs the
                            // user out, as does any missing JSON key further down.
                            JSONObject objek = new JSONObject(response.body().toString());


                            //check if any error occured
                            if (!objek.getBoolean("success")) {

                                //print out error message
                                Toasty.error(context, "Auto login error", Toast.LENGTH_SHORT, true).show();

                                // Clearing the login flag and the custom-place flag forces a fresh
                                // sign-in. finishAffinity then closes every activity of this task
                                // affinity, so Back cannot return to signed-in screens.
                                sharedPrefManager.saveSPBoolean("spSudahLogin", false);
                                sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_isCustomPlace, false);
                                Intent intent = new Intent(context, actLogin.class);
                                context.startActivity(intent);
                                context.finishAffinity();

                                callback.onResponse(false);
                            } else {
                                JSONObject data = objek.getJSONObject("data");
                                Log.d("context", "Data Boss: " + data.toString());

                                //saving values in shared prefrences
                                sharedPrefManager.saveSPString("spNama", data.getString("name"));
                                sharedPrefManager.saveSPString("spEmail", data.getString("email"));

                                sharedPrefManager.saveSPString("spPhoto", data.getString("photo"));

                                // The token sits on the top-level object, not under data, and
                                // replaces the stored one for later requests.
                                sharedPrefManager.saveSPString("sptoken", objek.getString("token"));
                                // id must be numeric in the JSON, or getInt throws and sends the
                                // flow to the logout path.
                                sharedPrefManager.saveSPInt("spID", data.getInt("id"));
                                sharedPrefManager.saveSPBoolean("spSudahLogin", true);
                                sharedPrefManager.saveSPString("spPass", sharedPrefManager.getSPPass());
                                sharedPrefManager.saveSPString("spLoginType", sharedPrefManager.getSPLoginType());
                                // Always true here, since this branch runs only when success is
                                // true.
                                callback.onResponse(objek.getBoolean("success"));



                            }
                        } catch (Exception e) {
                            //print out error message
                            Toasty.error(context, "Auto login error", Toast.LENGTH_SHORT, true).show();

                            // Parse and key failures are handled exactly like a rejected login.
                            sharedPrefManager.saveSPBoolean("spSudahLogin", false);
                            sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_isCustomPlace, false);
                            Intent intent = new Intent(context, actLogin.class);
                            context.startActivity(intent);
                            context.finishAffinity();
                            callback.onResponse(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network or conversion failure gets the same logout as a rejected
                        // login, so starting offline also ends at actLogin.
                        Toasty.error(context, "Auto login error", Toast.LENGTH_SHORT, true).show();

                        sharedPrefManager.saveSPBoolean("spSudahLogin", false);
                        sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_isCustomPlace, false);
                        Intent intent = new Intent(context, actLogin.class);
                        context.startActivity(intent);
                        context.finishAffinity();
                        callback.onResponse(false);
                    }
                });
    }

}
