/*
 * Profile editing screen. It loads the current profile into editable fields, lets the user pick a
 * new photo from the gallery, and submits a multipart update through Retrofit. pictUser's tag
 * holds the photo location: the server URL after loadProfile, or the picked content URI after a
 * gallery pick. editProfile turns that tag into the file it uploads. clickUpdate validates the
 * fields and turns two conditions, whether a password is being changed and whether changePP is
 * set, into one of four flags. editProfile uses the flag to decide which parts to send. On success
 * the email, and for password flags the new password, are saved through SharedPrefManager, and the
 * screen is replaced by actProfil. The back button also goes to actProfil.
 */
package com.elvorix.mesjidku;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.elvorix.mesjidku.helper.ImageFilePath;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.pedromassango.doubleclick.DoubleClick;
import com.pedromassango.doubleclick.DoubleClickListener;
import com.yalantis.ucrop.UCrop;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class actEditProfile extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "actEditProfile";
    /**
     * Set to true only after a gallery pick in onActivityResult. It decides whether clickUpdate
     * picks a photo flag (1 or 3) or a no-photo flag (2 or 4).
     */
    public boolean changePP = false;
    /**
     * Its tag stores the photo location as read by editProfile, so the tag must be set before
     * saving.
     */
    ImageView pictUser;
    EditText namaUser, emailUser, alamatUser, phoneUser, usernameUser;
    EditText oldPassUser, newPassUser, confirmPassUser;
    Button btnSave;
    ImageButton btnBack;
    CardView btnBrowsePhoto;
    SwipeRefreshLayout refreshEditProfile;
    SharedPrefManager sharedPrefManager;
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int CODE_IMG_GALLERY = 1;

    /**
     * Compared with SystemClock.elapsedRealtime in clickUpdate. A click less than 1000 ms after
     * this value returns without doing anything.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        sharedPrefManager = new SharedPrefManager(this);

        pictUser = findViewById(R.id.pictUser);
        namaUser = findViewById(R.id.namaUser);
        usernameUser = findViewById(R.id.usernameUser);
        emailUser = findViewById(R.id.emailUser);
        phoneUser = findViewById(R.id.phoneUser);
        alamatUser = findViewById(R.id.alamatUser);
        oldPassUser = findViewById(R.id.oldPassUser);
        newPassUser = findViewById(R.id.newPassUser);
        confirmPassUser = findViewById(R.id.confirmPassUser);

        refreshEditProfile = findViewById(R.id.refreshEditProfile);
        refreshEditProfile.setOnRefreshListener(this);

        btnSave = findViewById(R.id.btnSave);
        // The DoubleClick wrapper tells single and double taps apart, but both go to clickUpdate,
        // so a double tap submits exactly like a single tap.
        btnSave.setOnClickListener(new DoubleClick(new DoubleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Single click detected
                clickUpdate();
            }

            @Override
            public void onDoubleClick(View view) {
                // Double click detected
                clickUpdate();
            }
        }));

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnBrowsePhoto = findViewById(R.id.btnBrowsePhoto);
        btnBrowsePhoto.setOnClickListener(this);

        loadProfile();

    }

    /**
     * Checks name, email, username, phone and address in that order. The first empty one gets an
     * error toast and focus, and the method stops there. It then picks a flag. If the old-password
     * field has text, new and confirm must be filled and equal, giving "4" without a new photo or
     * "3" with one. Otherwise it gives "2" or "1". Example: old password blank and a photo picked
     * gives "1".
     */
    public void clickUpdate() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        if (TextUtils.isEmpty(namaUser.getText())) {
            Toasty.error(actEditProfile.this, "nama wajib diisi", Toast.LENGTH_SHORT, true).show();
            namaUser.requestFocus();
        } else if (TextUtils.isEmpty(emailUser.getText())) {
            Toasty.error(actEditProfile.this, "email wajib diisi", Toast.LENGTH_SHORT, true).show();
            emailUser.requestFocus();
        } else if (TextUtils.isEmpty(usernameUser.getText())) {
            Toasty.error(actEditProfile.this, "username wajib diisi", Toast.LENGTH_SHORT, true).show();
            usernameUser.requestFocus();
        } else if (TextUtils.isEmpty(phoneUser.getText())) {
            Toasty.error(actEditProfile.this, "telepon wajib diisi", Toast.LENGTH_SHORT, true).show();
            phoneUser.requestFocus();
        } else if (TextUtils.isEmpty(alamatUser.getText())) {
            Toasty.error(actEditProfile.this, "alamat wajib diisi", Toast.LENGTH_SHORT, true).show();
            alamatUser.requestFocus();
        } else if (!TextUtils.isEmpty(oldPassUser.getText())) {
            if (TextUtils.isEmpty(newPassUser.getText())) {
                Toasty.error(actEditProfile.this, "password lama wajib diisi", Toast.LENGTH_SHORT, true).show();
                newPassUser.requestFocus();
            } else if (TextUtils.isEmpty(confirmPassUser.getText())) {
                Toasty.error(actEditProfile.this, "pasword konfirmasi wajib diisi", Toast.LENGTH_SHORT, true).show();
                confirmPassUser.requestFocus();
            } else {
                // An exact, case-sensitive comparison of the two entered strings.
                if (!newPassUser.getText().toString().equals(confirmPassUser.getText().toString())) {
                    Toasty.error(actEditProfile.this, "Maaf, password tidak sama ", Toast.LENGTH_SHORT, true).show();
                } else {
                    // This only catches exceptions thrown while editProfile builds and enqueues
                    // the call, such as failures resolving the photo path. Response errors are
                    // handled inside editProfile's callback.
                    try {
                        if (!changePP) {
                            //pass & not pp
                            editProfile("4");
                        } else {
                            //pass & pp
                            editProfile("3");
                        }

                    } catch (Exception e) {
                        Log.d(TAG, "error gan: " + e);
                        Toasty.error(actEditProfile.this, "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                    }
                }
            }

        } else {
            try {
                if (!changePP) {
                    //not pass & not pp
                    editProfile("2");
                } else {
                    //not pass & pp
                    editProfile("1");
                }
            } catch (Exception e) {
                Log.d(TAG, "error gan: " + e);
                Toasty.error(actEditProfile.this, "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Requests the user's own profile with the saved token and fills the form. Null or missing
     * phone, username and address are shown as "-". The photo is loaded by Glide at 400x400 with
     * center crop, and its URL is kept in pictUser's tag so a save without a new photo still has a
     * path to resolve.
     */
    private void loadProfile() {
        String URL_DATA = APIList.parentLink + APIList.myProfile;
        Call<String> call = RetrofitClientScalars
                .getInstance()
                .getApi()
                .basicGet(URL_DATA, sharedPrefManager.getSPToken());
        // doInBackground only enqueues the call. Retrofit runs it asynchronously and, on Android,
        // delivers the callback on the main thread, which is why the views can be updated in
        // onResponse.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // On a non-2xx response body() is null. The resulting exception is
                            // caught below and only logged, so the fields keep their previous
                            // text.
                            JSONObject json = new JSONObject(response.body().toString());
                            JSONObject dataobj = json.getJSONObject("data");
                            Glide.with(actEditProfile.this)
                                    .load(dataobj.getString("photo"))
                                    .override(400, 400)
                                    .centerCrop()
                                    .into(pictUser);
                            pictUser.setTag(dataobj.getString("photo"));
                            namaUser.setText(dataobj.getString("name"));

                            // isNull is true both for a missing key and for an explicit JSON null.
                            if (dataobj.isNull("phone")) {
                                phoneUser.setText("-");
                            } else {
                                phoneUser.setText(dataobj.getString("phone"));
                            }
                            emailUser.setText(dataobj.getString("email"));
                            if (dataobj.isNull("username")) {
                                usernameUser.setText("-");
                            } else {
                                usernameUser.setText(dataobj.getString("username"));
                            }
                            if (dataobj.isNull("address")) {
                                alamatUser.setText("-");
                            } else {
                                alamatUser.setText(dataobj.getString("address"));
                            }

                        } catch (Exception e) {
                            Log.d(TAG, "onResponse: " + e);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Handles only btnBack and btnBrowsePhoto. The save button has its own DoubleClick listener.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        if (v.getId() == R.id.btnBack) {
            onBackPressed();
        } else if (v.getId() == R.id.btnBrowsePhoto) {
            // Opens the gallery for images. The chosen item comes back in onActivityResult under
            // CODE_IMG_GALLERY.
            i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            startActivityForResult(i, CODE_IMG_GALLERY);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes it with the DEFAULT flag,
     * which inserts line breaks into the output.
     */
    private String encodeToBase64(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Sends the update for a flag from clickUpdate: "1" sends profile fields and photo, "2"
     * profile fields only, "3" profile fields, passwords and photo, "4" profile fields and
     * passwords. The flag must be one of these four, because call stays null otherwise and is then
     * enqueued. The same flag is checked again in the callback to decide whether the new password
     * is saved.
     */
    public void editProfile(String flag) {
        // Resolves pictUser's tag, either a picked content URI or a loaded URL, to a filesystem
        // path with ImageFilePath. The File is built for every flag, but only flags 1 and 3 attach
        // it.
        String filePath = ImageFilePath.getPath(this, Uri.parse(pictUser.getTag().toString()));
        File file = new File(Uri.parse(filePath).getPath());
        SharedPrefManager sharedPrefManager = new SharedPrefManager(this);
        // Wraps the file itself, so its bytes are read when OkHttp writes the request, not here.
        RequestBody photoBody = RequestBody.create(MediaType.parse("image/*"), file);

        // Each form field becomes a text/plain part. The map keys below are the field names the
        // server receives.
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), namaUser.getText().toString());
        RequestBody username = RequestBody.create(MediaType.parse("text/plain"), usernameUser.getText().toString());
        RequestBody emailUser = RequestBody.create(MediaType.parse("text/plain"), this.emailUser.getText().toString());
        RequestBody alamatUser = RequestBody.create(MediaType.parse("text/plain"), this.alamatUser.getText().toString());
        RequestBody phoneUser = RequestBody.create(MediaType.parse("text/plain"), this.phoneUser.getText().toString());
        RequestBody oldPass = RequestBody.create(MediaType.parse("text/plain"), oldPassUser.getText().toString());
        RequestBody newPass = RequestBody.create(MediaType.parse("text/plain"), newPassUser.getText().toString());
        RequestBody confirmPass = RequestBody.create(MediaType.parse("text/plain"), confirmPassUser.getText().toString());


        Call<String> call = null;
        if (flag.equals("1")) {
            // photo, name, username, phone, email, address
            Log.d(TAG, "editProfile: 1");
            Map<String, RequestBody> map = new HashMap<>();
            map.put("username", username);
            map.put("email", emailUser);
            map.put("phone", phoneUser);
            map.put("address", alamatUser);
            map.put("name", name);

            // The photo part is named "photo" and carries the local file's name as its filename.
            MultipartBody.Part file_upload =
                    MultipartBody.Part.createFormData("photo", file.getName(), photoBody);

            call = RetrofitClientScalars
                    .getInstance()
                    .getApi()
                    .updateProfile(sharedPrefManager.getSPToken(), map, file_upload);
        } else if (flag.equals("2")) {
            Log.d(TAG, "editProfile: 2");
            Map<String, RequestBody> map = new HashMap<>();
            map.put("username", username);
            map.put("email", emailUser);
            map.put("phone", phoneUser);
            map.put("address", alamatUser);
            map.put("name", name);


            // Same fields as flag 1, but null is passed in place of the photo part.
            call = RetrofitClientScalars
                    .getInstance()
                    .getApi()
                    .updateProfile(sharedPrefManager.getSPToken(), map, null);
        } else if (flag.equals("3")) {
            Log.d(TAG, "editProfile: 3");
            Map<String, RequestBody> map = new HashMap<>();
            map.put("username", username);
            map.put("email", emailUser);
            map.put("phone", phoneUser);
            map.put("address", alamatUser);
            map.put("name", name);
            map.put("old_password", oldPass);
            map.put("new_password", newPass);
            map.put("confirm_password", confirmPass);

            MultipartBody.Part file_upload =
                    MultipartBody.Part.createFormData("photo", file.getName(), photoBody);

            call = RetrofitClientScalars
                    .getInstance()
                    .getApi()
                    .updateProfile(sharedPrefManager.getSPToken(), map, file_upload);
        } else if (flag.equals("4")) {
            Log.d(TAG, "editProfile: 4");
            Map<String, RequestBody> map = new HashMap<>();
            map.put("username", username);
            map.put("email", emailUser);
            map.put("phone", phoneUser);
            map.put("address", alamatUser);
            map.put("name", name);
            map.put("old_password", oldPass);
            map.put("new_password", newPass);
            map.put("confirm_password", confirmPass);


            call = RetrofitClientScalars
                    .getInstance()
                    .getApi()
                    .updateProfile(sharedPrefManager.getSPToken(), map, null);
        }

        // Disable the button while the request is in flight
        btnSave.setEnabled(false);
        // Every failure path re-enables the save button. The success path does not, because the
        // activity finishes.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    if (json.getBoolean("success")) {
                        // The new password is stored only when the flag shows a password change
                        // was sent.
                        if (flag.equals("3") || flag.equals("4")) {
                            sharedPrefManager.saveSPString("spPass", newPassUser.getText().toString());
                        }
                        // The email is saved from the field on every successful update, so
                        // preferences follow whatever the user submitted.
                        sharedPrefManager.saveSPString("spEmail", actEditProfile.this.emailUser.getText().toString());
                        Toasty.success(actEditProfile.this, "Berhasil Mengubah Data", Toast.LENGTH_SHORT, true).show();
                        // Opens a new actProfil and finishes this screen instead of returning to
                        // an earlier instance.
                        Intent intent = new Intent(actEditProfile.this, actProfil.class);
                        startActivity(intent);
                        finish();
                    } else {
                        btnSave.setEnabled(true);
                        Toasty.error(actEditProfile.this, json.getString("message"), Toast.LENGTH_SHORT, true).show();
                    }
                } catch (Exception e) {
                    btnSave.setEnabled(true);
                    Toasty.error(actEditProfile.this, e.toString() + " lol", Toast.LENGTH_SHORT, true).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                btnSave.setEnabled(true);
                Toasty.error(actEditProfile.this, "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                t.printStackTrace();
            }
        });
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then returns all
     * bytes. The stream is not closed here, so the caller still owns it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(actEditProfile.this, actProfil.class));
        finish();
    }

    Uri pickedImageUri, imageUriResultCrop;
    /**
     * File name in the cache directory used by startCrop as the crop destination, so each crop
     * overwrites the previous one.
     */
    private final String SAMPLE_CROPPED_IMG_NAME = "SampleCropImg";

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery result and the UCrop result are told apart by request code. Only RESULT_OK
        // is handled, so a cancelled pick leaves the photo and changePP unchanged.
        if (requestCode == CODE_IMG_GALLERY && resultCode == RESULT_OK) {
            pickedImageUri = data.getData();
            if (pickedImageUri != null) {
                Log.d(TAG, "path gan: " + pickedImageUri);
                // Clearing the image and tag first makes the ImageView reload even if the same URI
                // is picked again, since setImageURI ignores an unchanged URI.
                pictUser.setImageURI(null);
                pictUser.setTag(null);
                pictUser.setImageURI(pickedImageUri);
                pictUser.setTag(pickedImageUri.toString());
                changePP = true;
                // The resolved path is not kept. editProfile resolves it again from the tag when
                // saving.
                ImageFilePath.getPath(this, Uri.parse(pictUser.getTag().toString()));

            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // In this branch the tag holds the Uri object itself rather than a string. editProfile
            // calls toString on it either way.
            imageUriResultCrop = UCrop.getOutput(data);
            if (imageUriResultCrop != null) {
                pictUser.setImageURI(null);
                pictUser.setTag(null);
                pictUser.setImageURI(imageUriResultCrop);
                pictUser.setTag(imageUriResultCrop);
                Log.d(TAG, "lokasi: " + imageUriResultCrop);
            }
        }
    }

    /**
     * Starts UCrop on the given image with a fixed 1:1 aspect ratio, writing the result to the
     * cache file. The cropped URI comes back in onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(@NonNull Uri uri) {
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), SAMPLE_CROPPED_IMG_NAME));
        UCrop uCrop = UCrop.of(uri, destinationUri);
        uCrop.withAspectRatio(1, 1);
        uCrop.withOptions(getCropOptions());
        uCrop.start(actEditProfile.this);
    }

    /**
     * Shows the bottom controls, turns off free-style cropping so the frame stays at the set
     * aspect ratio, and colors the status bar with colorPrimaryDark.
     */
    private UCrop.Options getCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        return options;
    }


    @Override
    public void onRefresh() {
        // Reloads the profile and hides the spinner after a fixed 3000 ms, whether or not the
        // response has arrived by then.
        refreshEditProfile.setRefreshing(true);
        loadProfile();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshEditProfile.setRefreshing(false);
            }
        }, 3000);
    }
}
