/*
 * Shows the signed-in user's profile, or a sign-in panel for guests, and handles logout. onCreate
 * binds the views and uses the stored login type to choose between the guest panel and the
 * profile; for non-guests, loadProfile sends the stored token and fills the text fields and photo
 * from the JSON "data" object. A 401 status calls autoLogin, which runs loadProfile again when
 * login succeeds. Pull-to-refresh reloads the profile and hides its spinner after a fixed delay.
 * Logout clears the Firebase instance ID and Facebook session off the main thread, then resets
 * stored flags and restarts at the login screen.
 */
package com.elvorix.mesjidku;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.facebook.login.LoginManager;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.firebase.iid.FirebaseInstanceId;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class actProfil extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = actProfil.class.getSimpleName();

    Button btnLogout;
    ImageButton btnBack;
    SharedPrefManager sharedPrefManager;
    SwipeRefreshLayout refreshProfile;

    TextView namaUser, usernameUser, emailUser, phoneUser, alamatUser, tglRegister, btnEditProf;
    RoundedImageView pictUser;

    // Loader
    ProgressBar progressBar;
    Sprite loaderSprite;
    FrameLayout containerLoader;

    // Guest section
    private RelativeLayout containerGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);
        sharedPrefManager = new SharedPrefManager(actProfil.this);

        btnLogout = findViewById(R.id.btnLogout);
        btnBack = findViewById(R.id.btnBack);
        btnLogout.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        refreshProfile = findViewById(R.id.refreshProfile);
        refreshProfile.setOnRefreshListener(this);

        progressBar = findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);

        progressBar.setIndeterminateDrawable(loaderSprite);
        // The full-screen loader stays hidden until logout starts.
        containerLoader.setVisibility(View.GONE);

        tglRegister = findViewById(R.id.tglRegister);
        pictUser = findViewById(R.id.pictUser);
        namaUser = findViewById(R.id.namaUser);
        usernameUser = findViewById(R.id.usernameUser);
        emailUser = findViewById(R.id.emailUser);
        phoneUser = findViewById(R.id.phoneUser);
        alamatUser = findViewById(R.id.alamatUser);

        btnEditProf = findViewById(R.id.btnEditProf);
        btnEditProf.setOnClickListener(this);

        containerGuest = findViewById(R.id.containerGuest);
        // The guest panel starts hidden; the login-type check below decides whether it is shown.
        containerGuest.setVisibility(View.GONE);

        // The sign-in button opens the login screen without finishing this one, so back returns
        // here.
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(actProfil.this, actLogin.class));
            }
        });

        // Guests see only the sign-in panel. The profile area and edit button are hidden, and no
        // profile request is sent.
        if(sharedPrefManager.getSPLoginType().equalsIgnoreCase("guest")){
            containerGuest.setVisibility(View.VISIBLE);
            refreshProfile.setVisibility(View.GONE);
            btnEditProf.setVisibility(View.GONE);
        }else{
            containerGuest.setVisibility(View.GONE);
            refreshProfile.setVisibility(View.VISIBLE);
            btnEditProf.setVisibility(View.VISIBLE);
            loadProfile();
        }
    }

    private void loadProfile(){
        final String urlBase = APIList.parentLink+APIList.myProfile;
        // The stored token goes with the request so the server can tell whose profile to return.
        final Call<String> call = RetrofitClientScalars.getInstance().getApi().basicGet(urlBase, sharedPrefManager.getSPToken());

        AsyncTask<Void, Void, Void> basicLoad = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // enqueue is already asynchronous, so this background task only schedules the call
                // and returns at once. Retrofit delivers the callbacks on the Android main thread
                // by default, which the view updates below rely on.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // A null body, a missing key or a bad date throws into the catch
                            // below, and the views keep their previous text.
                            JSONObject jsonRootObject = new JSONObject(response.body().toString());
                            boolean success = jsonRootObject.getBoolean("success");
                            if (success){
                                JSONObject jsonObject = jsonRootObject.getJSONObject("data");

                                // input format
                                SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // A timestamp in yyyy-MM-dd HH:mm:ss form is parsed here and then
                                // reduced to its four-digit year for the "Member since" label.
                                Date date = inFormat.parse(jsonObject.getString("created_at"));

                                // output format
                                SimpleDateFormat outFormat = new SimpleDateFormat("yyyy");
                                String memberSinceYear = outFormat.format(date);

                                // The photo URL is loaded by Glide, scaled to 400 by 400 pixels
                                // and center-cropped into the rounded image.
                                Glide.with(actProfil.this).load(jsonObject.getString("photo")).override(400, 400).centerCrop().into(pictUser);
                                namaUser.setText(jsonObject.getString("name"));

                                // Phone, username and address may be JSON null; each then shows
                                // "-" instead.
                                phoneUser.setText(jsonObject.isNull("phone") ? "-" : jsonObject.getString("phone"));
                                emailUser.setText(jsonObject.getString("email"));
                                usernameUser.setText(jsonObject.isNull("username") ? "-" : jsonObject.getString("username"));
                                alamatUser.setText(!jsonObject.isNull("address") ? jsonObject.getString("address") : "-");

                                tglRegister.setText("Member since "+memberSinceYear);

                            } else if(jsonRootObject.getInt("status") == 401){
                                // A 401 means the token was rejected, so the code logs in again
                                // and retries.
                                autoLogin();
                            }
                        } catch (Exception e){

                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {}
                });
                return null;
            }
        };
        basicLoad.execute();
    }

    private void autoLogin(){
        // Only a true result reloads the profile. A false result leaves the screen as it is.
        function.login(actProfil.this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean result) {
                if(result)
                    loadProfile();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnLogout){
            // The loader is shown before the background work so that it covers the whole logout.
            containerLoader.setVisibility(View.VISIBLE);
            AsyncTask<Void, Void, Void> logoutProcess = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // deleteInstanceId does blocking network I/O, which is why it runs in
                        // doInBackground. If it throws IOException, the exception is only printed,
                        // the Facebook logout on the next line is skipped, and onPostExecute still
                        // performs the local logout.
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                        LoginManager.getInstance().logOut();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // This runs on the main thread after the background step. It clears the
                    // logged-in flag and the custom-place flag so that the next launch starts
                    // signed out.
                    sharedPrefManager.saveSPBoolean("spSudahLogin", false);
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_isCustomPlace, false);
                    containerLoader.setVisibility(View.GONE);
                    // The clear-top and new-task flags, together with finishAffinity, close this
                    // task's screens so back cannot return to signed-in content.
                    startActivity(new Intent(actProfil.this, actLogin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finishAffinity();
                }
            };
            logoutProcess.execute();
        } else if(view.getId() == R.id.btnBack){
            onBackPressed();
        } else if(view.getId() == R.id.btnEditProf){
            startActivity(new Intent(actProfil.this, actEditProfile.class));
            // This screen is finished, so it is not left on the back stack behind the edit screen.
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden after 3000 ms whether or not the reload has finished or succeeded.
        refreshProfile.setRefreshing(true);
        loadProfile();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshProfile.setRefreshing(false);
            }
        }, 3000);
    }
}
