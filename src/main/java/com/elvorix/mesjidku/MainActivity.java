/*
 * Works as the launch screen. It applies the saved language and hides the system bars, then either
 * forwards a notification's extras to a news, activity or forum screen, or goes on toward home.
 * Without a stored login it signs in with a fixed guest account through Retrofit and saves the
 * returned profile and token in SharedPrefManager. It then subscribes to three Firebase Messaging
 * topics in a chain before opening home. Touch is disabled for that whole sequence and re-enabled
 * on each failure and on final success.
 */
package com.elvorix.mesjidku;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.AppLocale;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    View decorView;
    /**
     * Created first in onCreate; checkSudahLogin, login and the topic chain all read and write
     * through it.
     */
    SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedPrefManager = new SharedPrefManager(this);

        //set Bahasa (default)
        if (sharedPrefManager.getSpBahasa().equals("")) {
            // With no language stored yet, "in" is saved under the key "en"; login later rewrites
            // that same key with getSpBahasa().
            sharedPrefManager.saveSPString("en", "in");
        }
        // Runs on every launch, so a language chosen earlier is applied, not only the first-run
        // default.
        new AppLocale(this).setAppLocale(sharedPrefManager.getSpBahasa());

        Log.d(TAG, "punya navbar: "+hasNavBar(getResources()));

        //hide toolbar& navbar
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(hideSystemBars());

        // Notification routing needs extras; with none, or with only one, the normal login route
        // runs.
        if (getIntent().getExtras() != null) {
            Log.d(TAG, "tidak null");
            // A single extra is not treated as a notification payload; for example, one "type"
            // extra alone still leads to checkSudahLogin.
            if (getIntent().getExtras().size() > 1) {
                if (getIntent().getExtras() != null) {
                    // Without "type" the extras are ignored and checkSudahLogin decides the next
                    // screen.
                    if (getIntent().hasExtra("type")) {
                        // "berita" opens the news detail, "kegiatan" the activity detail, and any
                        // other type value the forum home.
                        if (getIntent().getStringExtra("type").equals("berita")) {
                            // finish() only schedules the close, so the intent below is still
                            // built and started, and back from the target does not land here.
                            finish();
                            Intent intent = new Intent(this, actDetilBerita.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            for (String key : getIntent().getExtras().keySet())
                            {
                                // Every extra is forwarded as a string: getString yields null for
                                // a non-string value and concatenating null gives the text "null",
                                // so an int extra arrives as "null".
                                String value = "" + getIntent().getExtras().getString(key);
                                Log.d("TAG", key + "=" + value);
                                intent.putExtra(key,value);
                            }
                            intent.putExtra("fromNotif","ya");
                            startActivity(intent);
                        } else if (getIntent().getStringExtra("type").equals("kegiatan")) {
                            finish();
                            Intent intent = new Intent(this, actDetilKegiatan.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            for (String key : getIntent().getExtras().keySet())
                            {
                                String value = "" + getIntent().getExtras().getString(key);
                                Log.d("TAG", key + "=" + value);
                                intent.putExtra(key,value);
                            }
                            intent.putExtra("fromNotif","ya");
                            startActivity(intent);
                        } else {
                            finish();
                            Intent intent = new Intent(this, actForumHome.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            for (String key : getIntent().getExtras().keySet())
                            {
                                String value = "" + getIntent().getExtras().getString(key);
                                Log.d("TAG", key + "=" + value);
                                intent.putExtra(key,value);
                            }
                            // The forum branch sets the key "from", not "fromNotif" as the two
                            // detail branches do.
                            intent.putExtra("from","ya");
                            startActivity(intent);
                        }
                    } else {
                        checkSudahLogin();
                    }
                } else {
                    checkSudahLogin();
                }

            } else {
                checkSudahLogin();
            }
        } else {
            checkSudahLogin();
        }
    }

    /**
     * Decides the next step from the stored login flag. With a session it opens home after 3000
     * ms; without one it signs in as guest, and home opens only once login and every topic
     * subscription succeed.
     */
    private void checkSudahLogin() {
        if (!sharedPrefManager.getSPSudahLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("email", "guest@contohkarya.example");
            params.put("password", "GUEST_PASSWORD_PLACEHOLDER");
            // The URL is the base link plus the sign-in path; "guest" is saved as spLoginType on
            // success.
            login(params, APIList.parentLink+APIList.signin, "guest");
        } else {
            // Handler() binds to the calling thread's looper, here the main thread, and the
            // Runnable is not cancelled if the user leaves during the wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // CLEAR_TOP removes screens above an existing home instance; finish() then
                    // drops this splash so back from home does not return to it.
                    MainActivity.this.startActivity(new Intent(MainActivity.this, actHome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            }, 3000);
        }
    }


    //bagian login--------------------------------------------------------------------------------------------------------
    public void login(final Map<String, String> params, String param, String type) {
        // Sends params to the given URL with the stored token and handles the reply
        // asynchronously; touch stays blocked until a failure path or the final topic success
        // re-enables it.
        function.disableTouch(MainActivity.this);
        RetrofitClientScalars.getInstance()
                .getApi().basicPost(sharedPrefManager.getSPToken(),param, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // Retrofit gives a null body for non-2xx replies, so toString throws
                            // here and the catch shows the exception text.
                            JSONObject res = new JSONObject(response.body().toString());

                            // On a false "success" nothing is stored and the server's "message" is
                            // shown.
                            if (res.getBoolean("success")) {
                                JSONObject data = res.getJSONObject("data");

                                Log.d(TAG, "Data Boss: "+data.toString());

                                // Each get throws if its key is missing, so an incomplete "data"
                                // aborts before spSudahLogin is set, though fields saved before
                                // the failing one stay stored.
                                sharedPrefManager.saveSPString("spNama", data.getString("name"));
                                sharedPrefManager.saveSPString("spEmail", data.getString("email"));
                                sharedPrefManager.saveSPString("spPhoto", data.getString("photo"));
                                sharedPrefManager.saveSPString("sptoken", res.getString("token"));
                                sharedPrefManager.saveSPInt("spID", data.getInt("id"));
                                // From here on, later launches skip the guest login and go
                                // straight to home, even if the topic subscriptions below fail.
                                sharedPrefManager.saveSPBoolean("spSudahLogin", true);
                                sharedPrefManager.saveSPString("en", sharedPrefManager.getSpBahasa());
                                sharedPrefManager.saveSPBoolean("spNotifOn", true);
                                sharedPrefManager.saveSPString("spPass", "GUEST_PASSWORD_PLACEHOLDER");
                                sharedPrefManager.saveSPString("spLoginType", type);

                                new AppLocale(MainActivity.this).setAppLocale(sharedPrefManager.getSpBahasa());

                                updateDeviceToken(res.getString("token"));


                            } else {
                                function.enableTouch(MainActivity.this);
                                Toasty.error(MainActivity.this, res.getString("message"), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "error login: "+e.toString());
                            function.enableTouch(MainActivity.this);
                            Toasty.error(MainActivity.this, e.toString(), Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG, "error volley: "+t);
                        function.enableTouch(MainActivity.this);
                        Toasty.error(MainActivity.this, t.toString(), Toast.LENGTH_SHORT, true).show();
                    }
                });

    }
    //bagian login--------------------------------------------------------------------------------------------------------


    //bagian update token device--------------------------------------------------------------------------------------------------------

    public void updateDeviceToken(String finalBearer){
        // Subscribes to three topics strictly in sequence, each inside the previous one's success
        // listener, so a failure at any step stops the rest. The device token is read first but
        // saved only after the last subscription; getToken() can return null if no token exists
        // yet.
        String tokenDevice = FirebaseInstanceId.getInstance().getToken();

        // The user topic uses the ID saved during login; for example, ID 42 gives topic "user42".
        FirebaseMessaging.getInstance().subscribeToTopic("user"+sharedPrefManager.getSPId())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        FirebaseMessaging.getInstance().subscribeToTopic("berita")
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        FirebaseMessaging.getInstance().subscribeToTopic("kegiatan")
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // Saved only after all three subscriptions succeed;
                                                        // an earlier failure keeps the previous
                                                        // spDeviceToken.
                                                        sharedPrefManager.saveSPString("spDeviceToken", tokenDevice);

                                                        Toasty.success(MainActivity.this, "Login berhasil", Toast.LENGTH_SHORT, true).show();
                                                        function.enableTouch(MainActivity.this);
                                                        MainActivity.this.startActivity(new Intent(MainActivity.this, actHome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                        finish();
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // Every subscription failure only re-enables touch
                                                // and shows a generic error; the screen stays open
                                                // and spSudahLogin is already true.
                                                function.enableTouch(MainActivity.this);
                                                Toasty.error(MainActivity.this, "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                                            }
                                        });
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                function.enableTouch(MainActivity.this);
                                Toasty.error(MainActivity.this, "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                            }
                        });

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                function.enableTouch(MainActivity.this);
                Toasty.error(MainActivity.this, "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();

            }
        });
    }
    //bagian update token device--------------------------------------------------------------------------------------------------------


    public boolean hasNavBar (Resources resources) {
        // Looks up the framework's config_showNavigationBar boolean by name; getIdentifier returns
        // 0 when it is absent, and the id > 0 check then yields false instead of reading an
        // invalid id.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");

        return id > 0 && resources.getBoolean(id);
    }

    // Hides the navigation bar in sticky immersive mode.
    private int hideSystemBars() {
        // LAYOUT_STABLE with LAYOUT_HIDE_NAVIGATION lays content out as if the bar were hidden, so
        // it does not shift when the bar appears or hides.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    }

}
