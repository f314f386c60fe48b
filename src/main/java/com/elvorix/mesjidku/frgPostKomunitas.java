/*
 * Builds a screen for writing a community post. It shows the signed-in user's photo and username,
 * fetched with Volley, and lets the user pick one or more images through the system chooser. It
 * then uploads the caption, the images and a community id as a multipart request through Retrofit.
 * Picked image URIs are kept as strings in the static imagesEncodedList, which is read by the
 * preview adapter, by submitPost and by the retry in autoLogin. On success the new post is
 * appended to actForumHome.listPost and the form is reset; a JSON status of 401 from either
 * request runs a login and repeats the failed call.
 */
package com.elvorix.mesjidku;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvorix.mesjidku.adapter.adapterFotoPostJual;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.ImageFilePath;
import com.elvorix.mesjidku.helper.VolleySingleton;
import com.elvorix.mesjidku.model.modelPostJualKomunitas;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Acts as its own click listener for both buttons, so onClick dispatches on the clicked view's id.
 */
public class frgPostKomunitas extends Fragment implements View.OnClickListener{
    // this is the Arraylist
    public static List<String> imagesEncodedList;
    /**
     * Stays null until the first image pick creates it, which is why the success path checks it
     * before notifying.
     */
    public static RecyclerView.Adapter adapter;
    RecyclerView recyclerImagePost;
    EditText etCaption;
    RelativeLayout btnAddPict;
    RoundedImageView fotoUser;
    CircularProgressButton btnSubmitPost;
    TextView usernameUser,tanggal;
    /**
     * Request code given to startActivityForResult and matched in onActivityResult; a result with
     * any other code is handled like a cancelled pick.
     */
    int PICK_IMAGE_MULTIPLE =1;
    private static final String TAG = "frgPostKomunitas";
    public frgPostKomunitas() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_komunitas, container, false);
        recyclerImagePost = view.findViewById(R.id.recyclerImagePost);
        recyclerImagePost.setHasFixedSize(true);
        recyclerImagePost.setLayoutManager(new LinearLayoutManager(getContext()));
        etCaption       = view.findViewById(R.id.etCaption);
        fotoUser        = view.findViewById(R.id.fotoUser);
        usernameUser    = view.findViewById(R.id.usernameUser);
        tanggal         = view.findViewById(R.id.tanggal);
        btnAddPict      = view.findViewById(R.id.btnAddPict);
        btnAddPict.setOnClickListener(this);
        btnSubmitPost   = view.findViewById(R.id.btnSubmitPost);
        btnSubmitPost.setOnClickListener(this);
        // A fresh list per created view, so images picked for an earlier view of this fragment are
        // not sent with a new post.
        imagesEncodedList = new ArrayList<>();


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so the profile is fetched again each time the fragment becomes
        // visible.
        getUser();

        // Both patterns use the default locale and time zone. Only the date part passes through
        // function.getDate; the time is shown as formatted, so a 14:05 start ends the label with "
        // - 14:05".
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        String time = sdfTime.format(now);
        tanggal.setText(function.getDate(strDate)+" - "+time);
    }

    public void getUser(){
        String URL = APIList.parentLink + APIList.myProfile;

        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    //converting the string to json object
                    JSONObject obj = new JSONObject(response);

                    //if no error in response
                    if (obj.getBoolean("success")) {
                        JSONObject objdata = obj.getJSONObject("data");

                        /////Load User
                        Picasso.get()
                                .load(objdata.getString("photo"))
                                .into(fotoUser);

                        // A JSON null username is shown as "-".
                        usernameUser.setText((objdata.isNull("username")) ? "-" : objdata.getString("username"));

                    }
                    else {
                        // Only status 401 starts a login retry; any other failure is ignored.
                        if (obj.getInt("status") == 401){
                            autoLogin("getUser");
                        }
                    }



                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The token is read on each request, so a retry after autoLogin sends whatever
                // token is stored by then.
                SharedPrefManager loadSP = new SharedPrefManager(frgPostKomunitas.this.getContext());
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                // The stored token is sent unchanged as the Authorization value; no scheme prefix
                // is added here.
                params.put("Authorization", loadSP.getSPToken());

                return params;
            }
        };
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddPict) {
            Intent intent = new Intent();
            // With EXTRA_ALLOW_MULTIPLE, pickers that support it return several images in
            // ClipData, others return one in getData; onActivityResult handles both shapes.
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,"Select Picture"), PICK_IMAGE_MULTIPLE);
        }
        else if (v.getId() == R.id.btnSubmitPost) {
            // An empty caption only moves focus to the field. A caption with no images still
            // submits, which builds an empty parts array.
            if (TextUtils.isEmpty(etCaption.getText())) {
                etCaption.requestFocus();
            }
            else {
                submitPost(imagesEncodedList);
            }
        }
    }

    public void submitPost(List<String> imagesEncodedList){
        // Started before the request. The result callbacks revert it after success, a server error
        // message, a parse error or a network failure.
        btnSubmitPost.startAnimation();
        SharedPrefManager loadSP = new SharedPrefManager(getContext());
        // The community id and caption go as plain-text form parts alongside the images.
        RequestBody komID = RequestBody.create(MediaType.parse("text/plain"), actForumHome.komID.toString());
        RequestBody caption = RequestBody.create(MediaType.parse("text/plain"), etCaption.getText().toString());

        // One form part per picked URI, all under the repeated field name "image[]".
        MultipartBody.Part[] uploadImagesParts = new MultipartBody.Part[frgPostKomunitas.imagesEncodedList.size()];
        for (int index = 0; index < imagesEncodedList.size(); index++) {
            String uri = imagesEncodedList.get(index);

            // The content URI string is resolved to a path by ImageFilePath, then parsed again as
            // a Uri so that getPath gives a plain file path for File. The file is read from disk
            // only when the request body is written.
            String filePath = ImageFilePath.getPath(getContext(), Uri.parse(uri));
            File file = new File(Uri.parse(filePath).getPath());
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);

            uploadImagesParts[index] = MultipartBody.Part.createFormData("image[]", file.getName(), imageBody);
        }

        // The token goes as the first argument of postKom. Retrofit on Android delivers these
        // callbacks on the main thread, so views can be touched directly.
        RetrofitClientScalars.getInstance().getApi().postKom(loadSP.getSPToken(),uploadImagesParts, caption, komID)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        // The fragment may be removed while the upload runs; returning early
                        // avoids a null getContext and updates to views that are no longer shown.
                        if (!isAdded()) return;
                        try {
                            // On a non-2xx reply body() is null, so this throws and the catch
                            // below shows the failed animation.
                            JSONObject obj = new JSONObject(response.body().toString());

                            //if no error in response
                            if (obj.getBoolean("success")) {
                                JSONObject objPost = obj.getJSONObject("data");

                                List<String> images = new ArrayList<>();
                                // isNull is also true when the key is missing, so such a post gets
                                // an empty image list.
                                if (!objPost.isNull("image")) {
                                    JSONArray img = objPost.getJSONArray("image");
                                    Log.d(TAG, "tester image: "+img.optString(0));
                                    for (int i = 0; i < img.length(); i++) {
                                        images.add(img.optString(i));
                                    }
                                }

                                Log.d(TAG, "pp gan: "+objPost.getString("user_photo"));
                                // The user photo URL is built by prefixing APIList.photoLink to
                                // the returned file name. The last argument is this device's token
                                // from shared preferences.
                                modelPostJualKomunitas post = new modelPostJualKomunitas(
                                            objPost.getInt("id"),
                                            objPost.getInt("user_id"),
                                            objPost.getInt("community_id"),
                                            "title",
                                            0,
                                            "location",
                                            objPost.getString("caption"),
                                            "description",
                                            images,
                                            objPost.getString("created_at"),
                                            objPost.getString("updated_at"),
                                            "post",
                                            0,
                                            objPost.getString("username"),
                                            APIList.photoLink + objPost.getString("user_photo"),
                                            "whatsapp",
                                            loadSP.getSPDeviceToken()
                                            );

                                // Appended at the end and only that one position is notified, so
                                // existing rows are not rebound.
                                actForumHome.listPost.add(post);
                                actForumHome.adapterPost.notifyItemInserted(actForumHome.listPost.size()-1);

                                Toasty.success(getContext(), "Berhasil membuat postingan", Toast.LENGTH_SHORT, true).show();
                                etCaption.setText("");
                                // Clears the list object the preview adapter shows, then notifies
                                // it so the preview empties.
                                frgPostKomunitas.imagesEncodedList.clear();
                                if (frgPostKomunitas.adapter != null) frgPostKomunitas.adapter.notifyDataSetChanged();
                                btnSubmitPost.setEnabled(true);
                                // Shows the done icon on green, then morphs back to a button. The
                                // background drawable is then set again.
                                btnSubmitPost.doneLoadingAnimation(R.color.green, getBitmap(R.drawable.ic_done));
                                btnSubmitPost.revertAnimation();
                                btnSubmitPost.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                                // Closes the sliding panel that holds this form.
                                actForumHome.closeSlideUp();
                            }
                            else {
                                // After a successful login, autoLogin resubmits whatever the
                                // static list holds at that moment.
                                if (obj.getInt("status") == 401){
                                    autoLogin("submitPost");
                                }
                                else {
                                    Toasty.error(getContext(), obj.getString("message"), Toast.LENGTH_SHORT, true).show();
                                    btnSubmitPost.doneLoadingAnimation(R.color.holo_red_light, getBitmap(R.drawable.ic_failed));
                                    btnSubmitPost.revertAnimation();
                                    btnSubmitPost.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                                }
                            }

                        } catch (Exception e) {
                            // Also reached by JSON parse errors and missing keys, not only by
                            // failed requests.
                            e.printStackTrace();
                            btnSubmitPost.doneLoadingAnimation(R.color.holo_red_light, getBitmap(R.drawable.ic_failed));
                            btnSubmitPost.revertAnimation();
                            btnSubmitPost.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (!isAdded()) return;
                        Log.d(TAG, "error bro: "+t.toString());
                        Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                        btnSubmitPost.doneLoadingAnimation(R.color.holo_red_light, getBitmap(R.drawable.ic_failed));
                        btnSubmitPost.revertAnimation();
                        btnSubmitPost.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                    }
                });
    }

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap of its intrinsic size, for use as
     * the progress button's result icon. Only drawables with a positive intrinsic width and height
     * work, since createBitmap rejects sizes below 1.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getContext().getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // A drawable draws only inside its bounds, which start empty, so without this nothing
        // would be painted.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            // When an Image is picked
            if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK
                    && null != data) {
                // Get the Image from data

                if (data.getData() != null) { //Jika Single
                    Uri mImageUri = data.getData();
                    Log.d(TAG, "onActivityResult: "+ImageFilePath.getPath(this.getContext(),mImageUri)+ " uri: "+mImageUri+" string: "+mImageUri.toString());
                    // Picks accumulate across launches of the chooser, and the same image picked
                    // twice is added twice.
                    imagesEncodedList.add(mImageUri.toString());
                }
                else if (data.getClipData() != null) { //jika multiple
                    ClipData mClipData = data.getClipData();

                    // For adding image to the list
                    for (int i = 0; i < mClipData.getItemCount(); i++) {

                        ClipData.Item item = mClipData.getItemAt(i);
                        Uri uri = item.getUri();

                        // Resolve the path; only the uri itself is kept in the list
                        ImageFilePath.getPath(this.getContext(), uri);

                        imagesEncodedList.add(uri.toString());
                    }
                    Log.d(TAG, "Selected Images" + imagesEncodedList.size());
                }

                // A new adapter is built on every pick, over the same list object, so the preview
                // always shows all images picked so far.
                adapter = new adapterFotoPostJual(imagesEncodedList, getContext(), "post");
                recyclerImagePost.setAdapter(adapter);
            } else {
                Toast.makeText(getContext(), "You haven't picked Image",
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Any exception while reading the result, for example from path resolution, shows a
            // generic toast; images added before it stay in the list.
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG)
                    .show();

        }

        // Called after the handling, whatever branch ran.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * aksi selects the call to repeat after a successful login, either "getUser" or "submitPost".
     * Any other value, or a failed login, does nothing.
     */
    private void autoLogin(final String aksi) {
        function.login(getActivity(), new function.ApiCallback() {
            @Override
            public void onResponse(boolean status) {
                if (status){
                    if (aksi.equals("getUser")){
                        getUser();
                    }
                    else if (aksi.equals("submitPost")){
                        // Passes the static list rather than a copy, so any images picked while
                        // the login ran are sent too.
                        submitPost(frgPostKomunitas.imagesEncodedList);
                    }
                }
            }
        });
    }
}
