package com.elvorix.mesjidku;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.elvorix.mesjidku.adapter.adapterFotoEditPostJual;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.ImageFilePath;
import com.elvorix.mesjidku.model.modelPostJualKomunitas;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.elvorix.mesjidku.string.APIList;
import com.google.android.material.textfield.TextInputEditText;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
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
import retrofit2.Response;

public class frgEditJualKomunitas extends Fragment implements View.OnClickListener{

    /**
     * Filled from the server by getData, checked in onClick, and read by updateJual when it builds
     * the request.
     */
    TextInputEditText judulJual, hargaJual, lokasiJual, descJual;

    RecyclerView recyclerImagePost;
    /**
     * Static, so every instance of this fragment shares it. It holds full server URLs for existing
     * images and content URI strings for newly picked ones, in display and upload order.
     */
    public static List<String> imagesEncodedList;
    /**
     * Replaced by a new adapterFotoEditPostJual each time the image list is loaded or extended.
     */
    RecyclerView.Adapter adapter;

    RelativeLayout btnAddPict;
    CircularProgressButton btnSubmitJual;

    /**
     * Request code that onActivityResult checks to recognise the picker's result.
     */
    int PICK_IMAGE_MULTIPLE = 1;

    private static final String TAG = "frgEditJualKomunitas";
    /**
     * Appended to both the fetch URL and the update URL.
     */
    int saleID;
    /**
     * Used after a successful update only to carry the total comment count into the rebuilt model.
     */
    modelPostJualKomunitas modelDef;
    /**
     * Index in actForumHome.listPost that is replaced and refreshed after a successful update.
     */
    int posisi;
    /** Used when Android recreates the fragment; onCreate then takes the values from its saved state. */
    public frgEditJualKomunitas() {
    }

    /**
     * These values are also written to the saved state, so they survive the fragment being
     * recreated.
     */
    public frgEditJualKomunitas(int saleID, int posisi, modelPostJualKomunitas model){
        this.saleID = saleID;
        this.posisi = posisi;
        this.modelDef = model;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null, and the fields keep the values the constructor
        // set.
        if (savedInstanceState != null) {
            saleID = savedInstanceState.getInt("saleID");
            posisi = savedInstanceState.getInt("posisi");
            modelDef = (modelPostJualKomunitas) savedInstanceState.getSerializable("model");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("saleID", saleID);
        outState.putInt("posisi", posisi);
        // putSerializable needs modelPostJualKomunitas to implement Serializable.
        outState.putSerializable("model", modelDef);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_jual_komunitas, container, false);
        recyclerImagePost = v.findViewById(R.id.recyclerImagePost);
        // A vertical list whose item sizes may change as images are added.
        recyclerImagePost.setHasFixedSize(false);
        recyclerImagePost.setLayoutManager(new LinearLayoutManager(getContext()));

        judulJual = v.findViewById(R.id.judulJual);
        hargaJual = v.findViewById(R.id.hargaJual);
        lokasiJual = v.findViewById(R.id.lokasiJual);
        descJual = v.findViewById(R.id.descJual);
        btnSubmitJual = v.findViewById(R.id.btnSubmitJual);
        btnSubmitJual.setOnClickListener(this);

        btnAddPict = v.findViewById(R.id.btnAddPict);

        btnAddPict.setOnClickListener(this);
        // A fresh list on each view creation keeps getData's appended server images from piling up
        // on top of an earlier load.
        imagesEncodedList = new ArrayList<>();
        // Called only after the list exists, because its callback appends into it.
        getData();
        return v;
    }

    /**
     * Fetches the post from parentLink + getSaleUpdate + saleID, using the stored token. If
     * success is false and status is 401, it logs in again through autoLogin and then calls itself
     * once more. Any parsing exception is caught and ignored, and onFailure does nothing, so on
     * either path the fields stay empty.
     */
    public void getData (){
        SharedPrefManager sharedPrefManager = new SharedPrefManager(getContext());
        String url = APIList.parentLink + APIList.getSaleUpdate + saleID;
        String token = sharedPrefManager.getSPToken();
        Call<String> call = RetrofitClientScalars.getInstance().getApi().getPostUpdate(url, token);

        // The background task only enqueues the call. Retrofit runs the request on its own thread
        // and delivers the callbacks on the Android main thread, which lets them touch views.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // For a non-2xx response the body is null, so this line throws and
                            // control goes to the catch below.
                            JSONObject jsonRoot = new JSONObject(response.body().toString());
                            if (jsonRoot.getBoolean("success")){
                                JSONObject object = jsonRoot.getJSONObject("data");
                                judulJual.setText(object.getString("title"));
                                // The price is read as an int and shown as text, so a non-integer
                                // value throws into the catch.
                                hargaJual.setText(String.valueOf(object.getInt("price")));
                                lokasiJual.setText(object.getString("location"));
                                descJual.setText(object.getString("description"));

                                if(!object.isNull("image")){
                                    JSONArray arrPict = object.getJSONArray("image");
                                    // getString(0) throws on an empty array, which skips both the
                                    // loop and the adapter setup.
                                    Log.d(TAG, "tester image: "+arrPict.getString(0) );
                                    for (int i=0; i<arrPict.length(); i++){
                                        // optString returns an empty string for an entry that is
                                        // not a string.
                                        imagesEncodedList.add(arrPict.optString(i));
                                    }
                                    adapter = new adapterFotoEditPostJual(imagesEncodedList, getContext(), "sale");
                                    recyclerImagePost.setAdapter(adapter);
                                }

                            }

                            else if (jsonRoot.getInt("status") == 401){
                                autoLogin("getData");
                            }
                        }
                        catch (Exception e ){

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
     * The tag picks which request is repeated after function.login reports success. A failed login
     * or an unknown tag does nothing. The "update" retry resends the shared list as it stands
     * then.
     */
    private void autoLogin(String method){
        function.login(getActivity(), new function.ApiCallback() {
            @Override
            public void onResponse(boolean success) {
                if (success){
                    if (method.equals("getData")){
                        getData();
                    }
                    else if (method.equals("update")){
                        updateJual(imagesEncodedList);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Opens a chooser for any image type and allows several images to be selected. The result
        // arrives in onActivityResult with PICK_IMAGE_MULTIPLE.
        if (v.getId() == R.id.btnAddPict) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
        }
        else if(v.getId() == R.id.btnSubmitJual){
            // The checks run in this order. The first empty field gets focus and stops the submit,
            // and updateJual runs only when all four fields are filled and at least one image is
            // listed.
            if (TextUtils.isEmpty(judulJual.getText())){
                judulJual.requestFocus();
            }
            else if (TextUtils.isEmpty(hargaJual.getText())){
                hargaJual.requestFocus();
            }
            else if (TextUtils.isEmpty(lokasiJual.getText())){
                lokasiJual.requestFocus();
            }
            else if (TextUtils.isEmpty(descJual.getText())){
                descJual.requestFocus();
            }
            else if (imagesEncodedList.size() == 0) {
                Toasty.error(getContext(), "Tambahkan foto terlebih dahulu", Toast.LENGTH_SHORT, true).show();
            }
            else {
                updateJual(imagesEncodedList);
            }
        }
    }

    public void updateJual(List<String> imagesEncodedList){
        btnSubmitJual.startAnimation();
        SharedPrefManager sharedPrefManager = new SharedPrefManager(getContext());

        // The community id comes from the static field actForumHome.komID.
        RequestBody komID = RequestBody.create(MediaType.parse("text/plain"), actForumHome.komID);
        RequestBody caption = RequestBody.create(MediaType.parse("text/plain"), descJual.getText().toString().trim());
        RequestBody title = RequestBody.create(MediaType.parse("text/plain"), judulJual.getText().toString().trim());
        RequestBody harga = RequestBody.create(MediaType.parse("text/plain"), hargaJual.getText().toString().trim());
        RequestBody area = RequestBody.create(MediaType.parse("text/plain"), lokasiJual.getText().toString().trim());
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(sharedPrefManager.getSPId()));

        //untuk image
        Map<String, RequestBody> params = new HashMap<>();

        params.put("community_id", komID);
        params.put("description", caption);
        params.put("user_id", user_id);
        params.put("title", title);
        params.put("price", harga);
        params.put("location", area);

        // idx counts only file parts, so imageParts fills from slot 0 while i follows the whole
        // list. When some entries are server URLs, the trailing slots stay null.
        int idx = 0;
        MultipartBody.Part[] imageParts = new MultipartBody.Part[frgEditJualKomunitas.imagesEncodedList.size()];
        for (int i=0; i < imagesEncodedList.size(); i++ ){
            // Images already on the server are sent back by their server-relative path
            if (imagesEncodedList.get(i).contains("http://") || imagesEncodedList.get(i).contains("https://")){
                String url = imagesEncodedList.get(i);
                // Keeps the last path segment. For example, ".../UserPost/abc.jpg" becomes
                // "abc.jpg", which is then sent as "UploadedFile/UserPost/abc.jpg".
                String[] urlSplit = url.split("/");
                String finalUrl = urlSplit[urlSplit.length-1];
                String paramsImg  = "image["+i+"]";
                RequestBody filesImg = RequestBody.create(MediaType.parse("text/plain"), "UploadedFile/UserPost/"+finalUrl);

                params.put(paramsImg, filesImg);
                Log.d(TAG, "params: "+paramsImg+" value: "+filesImg );
                continue;
            }


            Log.d(TAG, "idx: "+idx+" index: "+i );
            String imageUri = imagesEncodedList.get(i);
            // ImageFilePath turns the content URI into a file path. Wrapping that path in a Uri
            // and calling getPath gives the plain path back for the File.
            String realPath = ImageFilePath.getPath(getContext(), Uri.parse(imageUri));

            File file = new File(Uri.parse(realPath).getPath());
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            // The form-data name uses i, not idx, so it matches the image's position in the list.
            imageParts[idx] = MultipartBody.Part.createFormData("image["+i+"]", file.getName(), fileBody);
            idx++;


        }

        String updateUrl = APIList.parentLink + APIList.updateSaleKomunitas + saleID;
        Call<String> call = RetrofitClientScalars.getInstance().getApi().updatePostKom(updateUrl, sharedPrefManager.getSPToken(), imageParts, params);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Returns early when the fragment is no longer attached, because getContext and
                // the views would not be usable.
                if (!isAdded()) return;
                try{
                    JSONObject jsonRoot = new JSONObject(response.body().toString());
                    if (jsonRoot.getBoolean("success")){
                        JSONObject object = jsonRoot.getJSONObject("data");

                        List<String> imgs = new ArrayList<>();


                        if(!object.isNull("image")){
                            JSONArray arrPict = object.getJSONArray("image");
                            Log.d(TAG, "response image: "+arrPict.getString(0));
                            for (int i= 0; i < arrPict.length(); i++){
                                imgs.add(arrPict.optString(i));
                            }
                        }

                        // The old entry is read before it is replaced because the device token
                        // comes from it, not from the response.
                        modelPostJualKomunitas modOld = actForumHome.listPost.get(posisi);

                        // The caption argument is the literal "caption" and the type is "sale".
                        // The comment count is copied from modelDef.
                        modelPostJualKomunitas model = new modelPostJualKomunitas(
                                object.getInt("id"),
                                object.getInt("user_id"),
                                object.getInt("community_id"),
                                object.getString("title"),
                                object.getInt("price"),
                                object.getString("location"),
                                "caption",
                                object.getString("description"),
                                imgs,
                                object.getString("created_at"),
                                object.getString("updated_at"),
                                "sale",
                                modelDef.getTotalComments(),
                                object.getString("username"),
                                object.getString("user_photo"),
                                object.getString("whatsapp"),
                                modOld.getDevice_token()
                        );

                        // The row is replaced in place and only that position is redrawn.
                        actForumHome.listPost.set(posisi, model);

                        actForumHome.adapterPost.notifyItemChanged(posisi);

                        Toasty.success(getContext(), "Berhasil mengubah jual", Toast.LENGTH_SHORT, true).show();
                        // The shared list and the fields are cleared. The adapter is then notified
                        // because it displays this same list object.
                        frgEditJualKomunitas.imagesEncodedList.clear();
                        judulJual.setText("");
                        lokasiJual.setText("");
                        hargaJual.setText("");
                        descJual.setText("");

                        adapter.notifyDataSetChanged();

                        // Shows the green done icon, then reverts the button to its normal shape
                        // and resets its background.
                        btnSubmitJual.doneLoadingAnimation(R.color.green,
                                getBitmap(R.drawable.ic_done));
                        btnSubmitJual.revertAnimation();
                        btnSubmitJual.setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.bg_btn_logout));

                        // Closes the panel that hosts this fragment.
                        actForumHome.closeSlideUp();
                    }
                    else if (jsonRoot.getInt("status") == 401){
                        // After a fresh login, the same update is sent again while the button is
                        // still animating.
                        autoLogin("update");
                    }
                    else{
                        // Shows the server's own message and puts the button into its failed
                        // state.
                        Toasty.error(getContext(), jsonRoot.getString("message"), Toast.LENGTH_SHORT, true).show();
                        btnSubmitJual.doneLoadingAnimation(R.color.holo_red_light,
                                getBitmap(R.drawable.ic_failed));
                        btnSubmitJual.revertAnimation();
                        btnSubmitJual.setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.bg_btn_logout));
                    }
                }
                catch (Exception e){
                    // A parsing or view error shows the failed state without a toast.
                    e.printStackTrace();
                    btnSubmitJual.doneLoadingAnimation(R.color.holo_red_light,
                            getBitmap(R.drawable.ic_failed));
                    btnSubmitJual.revertAnimation();
                    btnSubmitJual.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.bg_btn_logout));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Same attachment guard as onResponse, followed by a generic error toast.
                if (!isAdded()) return;
                Log.d(TAG, "error bro: " + t.toString());
                Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                btnSubmitJual.doneLoadingAnimation(R.color.holo_red_light,
                        getBitmap(R.drawable.ic_failed));
                btnSubmitJual.revertAnimation();
                btnSubmitJual.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.bg_btn_logout));
            }
        });
    }

    /**
     * Draws the drawable at its intrinsic width and height into a new ARGB_8888 bitmap, which the
     * button's done animation uses as its icon.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getContext().getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            // When an Image is picked
            if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK && null != data) {
                // Get the Image from data

                if (data.getData() != null) {
                    //for single image pick
                    Uri uri = data.getData();
                    // The resolved path is not kept here. updateJual resolves it again at upload
                    // time.
                    ImageFilePath.getPath(getContext(), uri);

                    // A single pick arrives in getData, and the picked URI is appended after any
                    // existing images.
                    imagesEncodedList.add(uri.toString());
                } else {

                    // A multiple pick arrives as ClipData, and each item's URI is appended in
                    // selection order.
                    if (data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {

                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            ImageFilePath.getPath(getContext(), uri);
                            imagesEncodedList.add(uri.toString());
                        }
                        Log.d(TAG, "Selected Images" + imagesEncodedList.size());
                    }
                }


                // A new adapter is set so the list shows the enlarged image list.
                adapter = new adapterFotoEditPostJual(imagesEncodedList, getContext(), "sale");
                recyclerImagePost.setAdapter(adapter);
            } else {
                // Shown when the result is cancelled, has no data, or comes from another request
                // code.
                Toast.makeText(getContext(), "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
        }

        // The superclass is called only after this fragment has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
