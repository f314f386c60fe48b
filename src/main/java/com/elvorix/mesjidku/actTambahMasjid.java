/*
 * Collects a new mosque's photo, name, description, city, address and map location, checks them,
 * and uploads them as one multipart request. The chosen photo's URI is kept as a string in the
 * image view's tag, and the coordinates in latLong, which setLokasi fills. A bottom slide-up panel
 * holds the place-picker fragment, which is attached two seconds after creation. Submit runs the
 * checks in onClick and then createRequest, which shows the loader and disables touch. The
 * callback then finishes the screen, resends after a successful login on a 401, or restores the
 * form with an error toast.
 */
package com.elvorix.mesjidku;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.ImageFilePath;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class actTambahMasjid extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "actTambahMasjid";
    ProgressBar progressBar;
    Sprite loaderSprite;
    SharedPrefManager sharedPrefManager;
    FrameLayout containerLoader;
    TextInputLayout TILLokasi, TILNama, TILAlamat, TILDesc, TILKota;
    TextInputEditText  namaMasjid, descMasjid, kotaMasjid, alamatMasjid, lokasiMasjid;
    ImageView fotoMasjid;
    ImageButton btnBack;
    CardView btnBrowseFoto;
    LinearLayout layoutSetLocation, btnSubmit;
    RelativeLayout slideView;
    /**
     * Stays null until setLokasi runs; submit refuses to upload while it is null, and
     * createRequest reads latitude and longitude from it.
     */
    LatLng latLong = null;
    /**
     * In this class it is opened by the location field's focus and click listeners and closed by
     * the back button or a back press.
     */
    public SlideUp slideUp;

    /**
     * Request code that onActivityResult matches to recognise the gallery pick started from the
     * photo button.
     */
    private static final int CODE_IMG_GALLERY = 1;
    Uri imageUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_masjid);

        progressBar = findViewById(R.id.loader);
        loaderSprite = new Circle();
        containerLoader = findViewById(R.id.containerLoader);
        // The SpinKit circle replaces the default indeterminate drawable; the loader overlay
        // starts hidden and createRequest shows it.
        progressBar.setIndeterminateDrawable(loaderSprite);
        containerLoader.setVisibility(View.GONE);
        
        sharedPrefManager = new SharedPrefManager(this);
        
        slideView = findViewById(R.id.slideView);

        // maps slide from bottom
        slideUp = new SlideUpBuilder(slideView)
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {}
                    @Override
                    public void onVisibilityChanged(int visibility) {}
                })
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withHideSoftInputWhenDisplayed(true)
                .withGesturesEnabled(false)
                .withStartState(SlideUp.State.HIDDEN)
                .build();

        // instantiate action on click
        btnBrowseFoto = findViewById(R.id.btnBrowsePhoto);
        btnBrowseFoto.setOnClickListener(this);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        layoutSetLocation = findViewById(R.id.layoutSetLocation);

        // instantiate textInputLayout
        TILLokasi = findViewById(R.id.TILLokasi);
        TILNama = findViewById(R.id.TILNama);
        TILAlamat = findViewById(R.id.TILAlamat);
        TILDesc = findViewById(R.id.TILDesc);
        TILKota = findViewById(R.id.TILKota);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // instantiate component
        fotoMasjid = findViewById(R.id.fotoMasjid);
        // The tag marks the selected photo: null means nothing is picked yet, and submit checks it
        // first; onActivityResult stores the image URI string there.
        fotoMasjid.setTag(null);
        namaMasjid = findViewById(R.id.namaMasjid);
        descMasjid = findViewById(R.id.descMasjid);
        kotaMasjid = findViewById(R.id.kotaMasjid);
        alamatMasjid = findViewById(R.id.alamatMasjid);
        lokasiMasjid = findViewById(R.id.lokasiMasjid);
        // set read only
        lokasiMasjid.setFocusable(true);
        lokasiMasjid.setFocusableInTouchMode(true);
        // TYPE_NULL keeps the soft keyboard from opening while the field stays focusable, so
        // touching it fires the focus and click listeners below, which open the location panel
        // instead of accepting typed text.
        lokasiMasjid.setInputType(InputType.TYPE_NULL);

        // The place-picker fragment is attached after a 2000 ms delay through a Handler on the
        // main thread, not during onCreate itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFragment(new frgPlacePicker());
            }
        }, 2000);

        // Focus covers the first tap, which in touch mode only moves focus to the field; the click
        // listener below covers later taps once the field already has focus.
        lokasiMasjid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    slideUp.show();
                }
            }
        });

        lokasiMasjid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideUp.show();
            }
        });

    }

    /**
     * A null fragment is ignored. The commit is skipped if the manager is already destroyed, for
     * example when the activity finished during the delayed load, and allowed after the state was
     * saved, when the screen went to the background during that delay.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.containerFragmentPlacePicker, fragment);
            if (!fm.isDestroyed()) {
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // All three views registered with this activity share this listener and are told apart by
        // view id.
        if(view.getId() == R.id.btnBrowsePhoto) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, CODE_IMG_GALLERY);
        } else if(view.getId() == R.id.btnBack) {
            // Back closes the location panel first and leaves the screen only when the panel is
            // already hidden, the same rule onBackPressed follows.
            if (slideUp.isVisible()){
                slideUp.hide();
            } else{
                finish();
            }
        } else if (view.getId() == R.id.btnSubmit) {
            // Checks run in a fixed order: photo, name, description, city, address, location. Only
            // the first failure is reported, and it moves focus to that field's layout. For
            // example, a form with a photo but a blank name and city shows only the name error. A
            // text field counts as empty when it holds only whitespace.
            if (fotoMasjid.getTag() == null) {
                Toasty.error(this, "Pilih foto terlebih dahulu", Toasty.LENGTH_SHORT, true).show();
            } else if (namaMasjid.getText().toString().trim().equals("")) {
                TILNama.requestFocus();
                Toasty.error(this, "Nama masjid tidak boleh kosong", Toasty.LENGTH_SHORT, true).show();
            } else if (descMasjid.getText().toString().trim().equals("")) {
                TILDesc.requestFocus();
                Toasty.error(this, "Deskripsi masjid tidak boleh kosong", Toasty.LENGTH_SHORT, true).show();
            } else if (kotaMasjid.getText().toString().trim().equals("")) {
                TILKota.requestFocus();
                Toasty.error(this, "Kota masjid tidak boleh kosong", Toasty.LENGTH_SHORT, true).show();
            } else if (alamatMasjid.getText().toString().trim().equals("")) {
                TILAlamat.requestFocus();
                Toasty.error(this, "Alamat masjid tidak boleh kosong", Toasty.LENGTH_SHORT, true).show();
            } else if (latLong == null) {
                TILLokasi.requestFocus();
                Toasty.error(this, "Lokasi masjid tidak boleh kosong", Toasty.LENGTH_SHORT, true).show();
            } else {
                createRequest();
            }
        }
    }

    private void createRequest() {
        containerLoader.setVisibility(View.VISIBLE);
        // Touch stays disabled during the upload; the error branches of the callback re-enable it,
        // while success finishes the activity instead.
        function.disableTouch(actTambahMasjid.this);
        String token = sharedPrefManager.getSPToken();

        // The URI string from the image tag is resolved to a path through ImageFilePath and opened
        // as a File, which becomes the body of the image part.
        String path = ImageFilePath.getPath(actTambahMasjid.this,  Uri.parse(fotoMasjid.getTag().toString()));
        File file = new File(Uri.parse(path).getPath());
        RequestBody reqFileImage = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), namaMasjid.getText().toString().trim());
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), descMasjid.getText().toString().trim());
        RequestBody city = RequestBody.create(MediaType.parse("text/plain"), kotaMasjid.getText().toString().trim());
        RequestBody address = RequestBody.create(MediaType.parse("text/plain"), alamatMasjid.getText().toString().trim());
        RequestBody latitude = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(latLong.latitude));
        RequestBody longitude = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(latLong.longitude));
        RequestBody location = RequestBody.create(MediaType.parse("text/plain"), lokasiMasjid.getText().toString().trim());
        // The photo goes as its own form-data part named image and keeps the file's name. The text
        // fields go in the map below, each as a text/plain part keyed by its server field name.
        MultipartBody.Part imgPart = MultipartBody.Part.createFormData("image", file.getName(), reqFileImage);
        Map<String, RequestBody> parameters = new HashMap<>();

        // Create a map may be used in a Retrofit request.
        parameters.put("name", name);
        parameters.put("description", description);
        parameters.put("city", city);
        parameters.put("address", address);
        parameters.put("location", location);
        // Coordinates are sent as decimal strings from String.valueOf, so a latitude of -6.2
        // becomes the text -6.2. The location label from the field is sent alongside them.
        parameters.put("latitude", latitude);
        parameters.put("longitude", longitude);

        RetrofitClientScalars
                .getInstance().getApi()
                .addMosque(token, parameters, imgPart).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx reply is passed to onFailure as an HttpException. That is not an
                // IOException, so it shows the exception text rather than the connection message.
                if (response.isSuccessful() && response != null) {
                    try {
                        // Any parse problem, such as a missing success, status or message key,
                        // lands in the catch below, which shows the exception text and restores
                        // the form.
                        JSONObject objResponse = new JSONObject(response.body().toString());
                        if (objResponse.getBoolean("success")) {
                            Toasty.success(actTambahMasjid.this, objResponse.getString("message"), Toasty.LENGTH_SHORT, true).show();
                            containerLoader.setVisibility(View.GONE);
                            finish();

                        } else if (objResponse.getInt("status") == 401) {
                            autoLogin();
                        } else {
                            Toasty.error(actTambahMasjid.this, objResponse.getString("message"), Toasty.LENGTH_SHORT, true).show();
                            containerLoader.setVisibility(View.GONE);
                            function.enableTouch(actTambahMasjid.this);
                        }
                    } catch (Exception e) {
                        Toasty.error(actTambahMasjid.this, e.toString(), Toasty.LENGTH_SHORT, true).show();
                        containerLoader.setVisibility(View.GONE);
                        function.enableTouch(actTambahMasjid.this);
                    }
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only an IOException gets the fixed connection message. Other throwables,
                // including an HttpException passed on from onResponse, show their own text. Both
                // branches hide the loader and re-enable touch.
                if (t instanceof IOException) {
                    Toasty.error(actTambahMasjid.this, "Koneksi bermasalah" , Toasty.LENGTH_SHORT, true).show();
                    containerLoader.setVisibility(View.GONE);
                    function.enableTouch(actTambahMasjid.this);
                } else {
                    Toasty.error(actTambahMasjid.this, t.toString(), Toasty.LENGTH_SHORT, true).show();
                    containerLoader.setVisibility(View.GONE);
                    function.enableTouch(actTambahMasjid.this);
                }
            }
        });
    }

    /**
     * Only a successful login resends, and createRequest reads the form fields again for that
     * resend; a failed login does nothing here.
     */
    private void autoLogin(){
        function.login(actTambahMasjid.this, new function.ApiCallback() {
            @Override
            public void onResponse(boolean result) {
                if(result) {
                    createRequest();
                }
            }
        });
    }

    /**
     * Sets the visible location text and the coordinates together. In this class it is the only
     * place latLong is filled, so submit passes the location check only after it has run.
     */
    public void setLokasi(String lokasiMasjid, LatLng latLng){
        this.lokasiMasjid.setText(lokasiMasjid);
        latLong = latLng;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for the gallery request is handled; a cancelled pick leaves the
        // previous photo and tag in place.
        if(requestCode == CODE_IMG_GALLERY && resultCode == RESULT_OK) {
            imageUri = data.getData();
            if(imageUri != null) {
                Log.d(TAG, "path gan: " + imageUri);
                // Clearing the image and tag first makes the view reload even when the same URI is
                // chosen again. The new URI string then becomes the tag that submit checks.
                fotoMasjid.setImageURI(null);
                fotoMasjid.setTag(null);
                fotoMasjid.setImageURI(imageUri);
                fotoMasjid.setTag(imageUri.toString());
                ImageFilePath.getPath(actTambahMasjid.this,  Uri.parse(fotoMasjid.getTag().toString()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Works like the back button: an open location panel is hidden instead of leaving the
        // screen.
        if (slideUp.isVisible()){
            slideUp.hide();
        } else {
            finish();
        }
    }
}
