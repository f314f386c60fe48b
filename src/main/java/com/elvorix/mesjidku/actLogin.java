/*
 * Handles sign-in by email and password or by Facebook, account registration and password
 * recovery, with sign-in and registration as two panels in one layout. onClick routes each
 * control. Both sign-in paths build a parameter map and call login, which posts it, stores the
 * returned profile, token and credentials, applies the saved language and then calls
 * updateDeviceToken. That method subscribes to three Firebase topics one after another. Only when
 * the last one succeeds does it save the device token and open actHome. Registration and recovery
 * share the showMessage callback, which reports the server's message.
 */
package com.elvorix.mesjidku;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elvorix.mesjidku.helper.AppLocale;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.facebook.login.LoginManager;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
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

/**
 * Sign-in screen: email and password, Facebook, registration and password recovery. A successful
 * sign-in is saved the way MainActivity.login saves the guest one, so function.login can re-login
 * later from the stored email, password and login type.
 */
public class actLogin extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "actLogin";
    SharedPrefManager sharedPrefManager;

    /**
     * txtDaftar shows the register panel and hides the sign-in one; txtMasuk does the reverse.
     */
    LinearLayout containerLogin, containerRegister;
    EditText etEmail, etPassword, etNamaReg, etUsernameReg, etEmailReg, etPasswordReg;
    Button btnLogin, btnFacebook, btnRegister;
    TextView txtLupaPassword, txtDaftar, txtMasuk;

    // Loader
    ProgressBar progressBar;
    Sprite loaderSprite;
    FrameLayout containerLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedPrefManager = new SharedPrefManager(actLogin.this);

        containerLogin = findViewById(R.id.containerLogin);
        containerRegister = findViewById(R.id.containerRegister);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        etNamaReg = findViewById(R.id.etNamaReg);
        etUsernameReg = findViewById(R.id.etUsernameReg);
        etEmailReg = findViewById(R.id.etEmailReg);
        etPasswordReg = findViewById(R.id.etPasswordReg);
        btnLogin = findViewById(R.id.btnLogin);
        btnFacebook = findViewById(R.id.btnFacebook);
        btnRegister = findViewById(R.id.btnRegister);
        txtLupaPassword = findViewById(R.id.txtLupaPassword);
        txtDaftar = findViewById(R.id.txtDaftar);
        txtMasuk = findViewById(R.id.txtMasuk);

        btnLogin.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        txtLupaPassword.setOnClickListener(this);
        txtDaftar.setOnClickListener(this);
        txtMasuk.setOnClickListener(this);

        progressBar = findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);
        progressBar.setIndeterminateDrawable(loaderSprite);
        // Hidden at start, unlike the detail screens, because nothing loads until the user acts.
        containerLoader.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogin) {
            // The email is trimmed but the password is sent exactly as typed, so leading or
            // trailing spaces count.
            String email = etEmail.getText().toString().trim();
            String pass = etPassword.getText().toString();
            // Checks run in order and return at the first empty field, so at most one error shows
            // per tap.
            if (email.isEmpty()) {
                etEmail.setError("Email tidak boleh kosong");
                return;
            }
            if (pass.isEmpty()) {
                etPassword.setError("Password tidak boleh kosong");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("email", email);
            params.put("password", pass);
            // The typed password is passed separately so login can store it, and "biasa" is stored
            // as the login type for this path.
            login(params, APIList.parentLink + APIList.signin, "biasa", pass);
        } else if (view.getId() == R.id.btnFacebook) {
            // The sign-in callback receives an email, which is sent to the social auth endpoint
            // instead of the email sign-in endpoint.
            LoginManager.getInstance().logIn(actLogin.this, new LoginManager.SignInCallback() {
                @Override
                public void onSignedIn(String email) {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);
                    params.put("register_type", "facebook");
                    // register_token is sent as the literal string "token", and this path stores
                    // an empty password.
                    params.put("register_token", "token");
                    login(params, APIList.parentLink + APIList.authSosmed, "facebook", "");
                }

                // Cancelling needs no cleanup because the loader is shown only once login starts.
                @Override
                public void onCancel() {
                }
            });
        } else if (view.getId() == R.id.btnRegister) {
            register();
        } else if (view.getId() == R.id.txtLupaPassword) {
            resetPassword();
        } else if (view.getId() == R.id.txtDaftar) {
            containerLogin.setVisibility(View.GONE);
            containerRegister.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.txtMasuk) {
            containerRegister.setVisibility(View.GONE);
            containerLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts params to url with the current stored token. On success it saves the session and hands
     * off to updateDeviceToken. A false success value, an exception or a transport failure hides
     * the loader and shows the message or error text.
     */
    private void login(final Map<String, String> params, String url, final String type, final String pass) {
        containerLoader.setVisibility(View.VISIBLE);
        RetrofitClientScalars.getInstance()
                .getApi().basicPost(sharedPrefManager.getSPToken(), url, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            JSONObject res = new JSONObject(response.body().toString());
                            if (res.getBoolean("success")) {
                                JSONObject data = res.getJSONObject("data");
                                // Each value is read just before it is saved, so a missing field
                                // throws partway through; keys already written stay stored while
                                // the catch reports the error.
                                sharedPrefManager.saveSPString("spNama", data.getString("name"));
                                sharedPrefManager.saveSPString("spEmail", data.getString("email"));
                                sharedPrefManager.saveSPString("spPhoto", data.getString("photo"));
                                // The token is read from the top level of the reply, not from
                                // "data".
                                sharedPrefManager.saveSPString("sptoken", res.getString("token"));
                                sharedPrefManager.saveSPInt("spID", data.getInt("id"));
                                sharedPrefManager.saveSPBoolean("spSudahLogin", true);
                                // Copies the current language setting into the key "en".
                                sharedPrefManager.saveSPString("en", sharedPrefManager.getSpBahasa());
                                sharedPrefManager.saveSPBoolean("spNotifOn", true);
                                // Stored as received: the typed password for email sign-in, or an
                                // empty string for Facebook.
                                sharedPrefManager.saveSPString("spPass", pass);
                                sharedPrefManager.saveSPString("spLoginType", type);

                                // The saved language is applied after the session is written and
                                // before the topic subscriptions start.
                                new AppLocale(actLogin.this).setAppLocale(sharedPrefManager.getSpBahasa());

                                // The loader stays up here; the topic chain in updateDeviceToken
                                // hides it on success or failure.
                                updateDeviceToken();
                            } else {
                                containerLoader.setVisibility(View.GONE);
                                Toasty.error(actLogin.this, res.getString("message"), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (Exception e) {
                            // A parse error or a null body ends here, and the exception text is
                            // shown to the user.
                            Log.d(TAG, "error login: " + e.toString());
                            containerLoader.setVisibility(View.GONE);
                            Toasty.error(actLogin.this, e.toString(), Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        containerLoader.setVisibility(View.GONE);
                        Toasty.error(actLogin.this, t.toString(), Toast.LENGTH_SHORT, true).show();
                    }
                });
    }

    /**
     * Same chain as MainActivity.updateDeviceToken: topics "user"+id, "berita", "kegiatan", then
     * the device token is saved and home opens.
     */
    private void updateDeviceToken() {
        // The token is read once before the subscriptions and saved only at the end of the chain.
        final String tokenDevice = FirebaseInstanceId.getInstance().getToken();
        // One handler serves all three steps. Whichever subscription fails stops the chain, hides
        // the loader and shows a generic error, so home does not open and the device token is not
        // saved, although the session stored by login remains.
        final OnFailureListener failure = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                containerLoader.setVisibility(View.GONE);
                Toasty.error(actLogin.this, "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
            }
        };
        // getSPId returns the id login just saved, so the per-user topic for id 42 is "user42".
        FirebaseMessaging.getInstance().subscribeToTopic("user" + sharedPrefManager.getSPId())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Each subscription starts only after the previous one has succeeded, so
                        // the order is always user, berita, kegiatan.
                        FirebaseMessaging.getInstance().subscribeToTopic("berita")
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        FirebaseMessaging.getInstance().subscribeToTopic("kegiatan")
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        sharedPrefManager.saveSPString("spDeviceToken", tokenDevice);
                                                        containerLoader.setVisibility(View.GONE);
                                                        Toasty.success(actLogin.this, "Login berhasil", Toast.LENGTH_SHORT, true).show();
                                                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above
                                                        // an existing home instance, and finish takes the
                                                        // sign-in screen off the back stack.
                                                        startActivity(new Intent(actLogin.this, actHome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                        finish();
                                                    }
                                                }).addOnFailureListener(failure);
                                    }
                                }).addOnFailureListener(failure);
                    }
                }).addOnFailureListener(failure);
    }

    /**
     * Validates the four fields in order and stops at the first empty one. It then posts them to
     * the register endpoint and lets showMessage report the outcome.
     */
    private void register() {
        String nama = etNamaReg.getText().toString().trim();
        String username = etUsernameReg.getText().toString().trim();
        // Declared final because the success Runnable reads it to fill in the sign-in email.
        final String email = etEmailReg.getText().toString().trim();
        String pass = etPasswordReg.getText().toString();
        if (nama.isEmpty()) {
            etNamaReg.setError("Nama tidak boleh kosong");
            return;
        }
        if (username.isEmpty()) {
            etUsernameReg.setError("Username tidak boleh kosong");
            return;
        }
        if (email.isEmpty()) {
            etEmailReg.setError("Email tidak boleh kosong");
            return;
        }
        if (pass.isEmpty()) {
            etPasswordReg.setError("Password tidak boleh kosong");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", nama);
        params.put("username", username);
        params.put("email", email);
        params.put("password", pass);

        containerLoader.setVisibility(View.VISIBLE);
        RetrofitClientScalars.getInstance()
                .getApi().basicPost(sharedPrefManager.getSPToken(), APIList.parentLink + APIList.register, params)
                .enqueue(showMessage(new Runnable() {
                    @Override
                    public void run() {
                        // Back to the sign-in panel with the new email filled in.
                        etEmail.setText(email);
                        containerRegister.setVisibility(View.GONE);
                        containerLogin.setVisibility(View.VISIBLE);
                    }
                }));
    }

    /**
     * Sends a recovery request for the email typed in the sign-in panel.
     */
    private void resetPassword() {
        // Reads the sign-in panel's email field, so the address must be typed there, not on the
        // register panel.
        String email = etEmail.getText().toString().trim();
        if (email.isEmpty()) {
            etEmail.setError("Isi email untuk reset password");
            return;
        }
        containerLoader.setVisibility(View.VISIBLE);
        RetrofitClientScalars.getInstance()
                .getApi().resetPass(APIList.parentLink + APIList.resetPass, email)
                .enqueue(showMessage(null));
    }

    /**
     * Shows the server's message; on success it then runs onSuccess, if any.
     */
    private Callback<String> showMessage(final Runnable onSuccess) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The loader is hidden before parsing, so it goes away whatever the reply
                // contains.
                containerLoader.setVisibility(View.GONE);
                try {
                    JSONObject res = new JSONObject(response.body().toString());
                    // A false success value shows the server's message as an error; a missing key
                    // or a null body shows the exception text instead.
                    if (res.getBoolean("success")) {
                        Toasty.success(actLogin.this, res.getString("message"), Toast.LENGTH_SHORT, true).show();
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    } else {
                        Toasty.error(actLogin.this, res.getString("message"), Toast.LENGTH_SHORT, true).show();
                    }
                } catch (Exception e) {
                    Toasty.error(actLogin.this, e.toString(), Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                containerLoader.setVisibility(View.GONE);
                Toasty.error(actLogin.this, t.toString(), Toast.LENGTH_SHORT, true).show();
            }
        };
    }
}
