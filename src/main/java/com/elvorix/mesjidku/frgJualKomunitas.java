/*
 * Builds a community sale post from four text fields and one or more picked images, then uploads
 * it as a multipart request. Picked image URIs accumulate in the static imagesEncodedList:
 * onActivityResult fills it and shows it in the recycler, and submitJual turns it into file parts.
 * On a successful reply the post echoed by the server is appended to actForumHome.listPost, the
 * form is cleared and the slide-up panel is closed. A 401 reply triggers a login and resubmits the
 * same list. The submit button's loading animation starts before each upload and is ended by the
 * reply handlers.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.elvorix.mesjidku.adapter.adapterFotoPostJual;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.helper.ImageFilePath;
import com.elvorix.mesjidku.model.modelPostJualKomunitas;
import com.elvorix.mesjidku.retrofit.RetrofitClientScalars;
import com.elvorix.mesjidku.session.SharedPrefManager;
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

public class frgJualKomunitas extends Fragment implements View.OnClickListener {


    private static final String TAG = "frgJualKomunitas";
    /**
     * Request code for the image picker; onActivityResult only handles results carrying this
     * value.
     */
    int PICK_IMAGE_MULTIPLE = 1;
    /**
     * Static, so every instance of this fragment shares it. It holds content URI strings, not file
     * paths, and is reset each time the view is created.
     */
    public static List<String> imagesEncodedList;
    RecyclerView recyclerImagePost;
    RelativeLayout btnAddPict;
    /**
     * Only assigned in onActivityResult, after a pick; the success path of submitJual notifies it
     * after clearing the list.
     */
    RecyclerView.Adapter adapter;

    TextInputEditText judulJual;
    TextInputEditText hargaJual;
    TextInputEditText lokasiJual;
    TextInputEditText descJual;
    CircularProgressButton btnSubmitJual;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_jual_komunitas, container, false);
        recyclerImagePost = v.findViewById(R.id.recyclerImagePost);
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

        // Each new view starts with an empty picked-image list, discarding picks from an earlier
        // view.
        imagesEncodedList = new ArrayList<>();

        return v;
    }

    @Override
    public void onClick(View view)
    {
        // The picture button and the submit button both use this one listener and are told apart
        // by view id.
        if (view.getId() == R.id.btnAddPict)
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            // With EXTRA_ALLOW_MULTIPLE the picker may return several images as ClipData instead
            // of one data URI; onActivityResult handles both shapes.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
        }
        else if (view.getId() == R.id.btnSubmitJual)
        {
            // Checks run in the order title, price, location, description, then images. The first
            // empty field only receives focus, with no message, and nothing is sent until every
            // check passes.
            if (TextUtils.isEmpty(judulJual.getText()))
            {
                judulJual.requestFocus();
            } else if (TextUtils.isEmpty(hargaJual.getText()))
            {
                hargaJual.requestFocus();
            } else if (TextUtils.isEmpty(lokasiJual.getText()))
            {
                lokasiJual.requestFocus();
            } else if (TextUtils.isEmpty(descJual.getText()))
            {
                descJual.requestFocus();
            } else if (imagesEncodedList.size() == 0)
            {
                // The image check is the only one that explains itself with a toast.
                Toasty.error(getContext(), "Tambahkan foto terlebih dahulu", Toast.LENGTH_SHORT, true).show();
            } else
            {
                submitJual(imagesEncodedList);
            }
        }
    }

    public void submitJual(List<String> image)
    {
        // The animation runs until a reply handler calls doneLoadingAnimation and revertAnimation.
        // The 401 path leaves it running while autoLogin resubmits.
        btnSubmitJual.startAnimation();
        SharedPrefManager sharedPrefManager = new SharedPrefManager(getContext());
        // Every text field is sent as a text/plain part. The community id is read from
        // actForumHome.komID, so that value must be set before submitting.
        RequestBody communityId = RequestBody.create(MediaType.parse("text/plain"), actForumHome.komID.toString());
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), descJual.getText().toString());
        RequestBody title = RequestBody.create(MediaType.parse("text/plain"), judulJual.getText().toString());
        RequestBody location = RequestBody.create(MediaType.parse("text/plain"), lokasiJual.getText().toString());
        RequestBody price = RequestBody.create(MediaType.parse("text/plain"), hargaJual.getText().toString());

        // Keys are the form field names that the jualKom call sends alongside the image parts.
        Map<String, RequestBody> data = new HashMap<>();
        data.put("community_id", communityId);
        data.put("title", title);
        data.put("price", price);
        data.put("location", location);
        data.put("description", description);


        // One file part per picked URI, kept in pick order.
        MultipartBody.Part[] images = new MultipartBody.Part[image.size()];
        for (int i = 0; i < image.size();i++)
        {
            String imageUri = image.get(i);
            // Each stored content URI is resolved to a filesystem path by ImageFilePath. That path
            // is parsed back into a Uri only to read its path component for the File; an absolute
            // path with no scheme comes back unchanged from getPath().
            String path = ImageFilePath.getPath(getContext(), Uri.parse(imageUri));
            Uri uri = Uri.parse(path);
            File file = new File(uri.getPath());

            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"),file);
            // Every part uses the same field name image[] so the files form one array, each
            // carrying its own file name.
            MultipartBody.Part bodyPart=  MultipartBody.Part.createFormData("image[]",file.getName(),requestBody);

            images[i] = bodyPart;

        }

        // The auth token from SharedPrefManager goes with the call. The reply arrives as a raw
        // string and is parsed below as JSON.
        RetrofitClientScalars.getInstance().getApi()
                .jualKom(sharedPrefManager.getSPToken(), images, data)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response)
                    {
                        // The reply can arrive after the fragment is detached, when getContext()
                        // is null and the views are gone, so nothing is touched then.
                        if (!isAdded()) return;
                        try
                        {
                            // Any parse error or missing key in this block falls to the catch
                            // below, which shows the failed button state without a toast.
                            JSONObject object = new JSONObject(response.body().toString());
                            if (object.getBoolean("success"))
                            {
                                JSONObject data = object.getJSONObject("data");

                                List<String> imagePost = new ArrayList<>();
                                // A null image field leaves the new post with an empty image list.
                                if (!data.isNull("image"))
                                {
                                    JSONArray images = data.getJSONArray("image");
                                    // getString(0) throws on an empty array, which sends the whole
                                    // reply to the catch block.
                                    Log.d(TAG, "tester image: "+images.getString(0));
                                    for(int i=0; i < images.length(); i++){
                                        imagePost.add(images.optString(i));
                                    }
                                }

                                // Most arguments come from the server's echo of the new post. The
                                // caption and sale strings and the 0 are literals passed as
                                // written, and the last argument is the device token from
                                // SharedPrefManager.
                                modelPostJualKomunitas postJual = new modelPostJualKomunitas
                                        (data.getInt("id"),
                                                data.getInt("user_id"),
                                                data.getInt("community_id"),
                                                data.getString("title"),
                                                data.getInt("price"),
                                                data.getString("location"),
                                                "caption",
                                                data.getString("description"),
                                                imagePost,
                                                data.getString("created_at"),
                                                data.getString("updated_at"),
                                                "sale",
                                                0,
                                                data.getString("username"),
                                                data.getString("user_photo"),
                                                data.getString("whatsapp"),
                                                sharedPrefManager.getSPDeviceToken());

                                // Appends to the list owned by actForumHome and notifies only the
                                // new last position, so actForumHome.adapterPost must already be
                                // bound to listPost.
                                actForumHome.listPost.add(postJual);
                                actForumHome.adapterPost.notifyItemInserted(actForumHome.listPost.size()-1);

                                Toasty.success(getContext(), "Berhasil membuat jual", Toast.LENGTH_SHORT, true).show();

                                // The form is reset only on success, so a failed upload keeps the
                                // text and images for another try.
                                imagesEncodedList.clear();
                                judulJual.setText("");
                                lokasiJual.setText("");
                                hargaJual.setText("");
                                descJual.setText("");
                                adapter.notifyDataSetChanged();
                                // The green done icon shows briefly before revertAnimation returns
                                // the button to its normal shape.
                                btnSubmitJual.doneLoadingAnimation(R.color.green, getBitmap(R.drawable.ic_done));
                                btnSubmitJual.revertAnimation();
                                btnSubmitJual.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                                // Hides the slide-up panel through actForumHome once the post is
                                // listed.
                                actForumHome.closeSlideUp();
                            }
                            else
                            {
                                // A 401 status sends control to autoLogin, which resubmits on a
                                // successful login. This path shows no error and leaves the button
                                // animating.
                                if (object.getInt("status") == 401)
                                {
                                    autoLogin();
                                }
                                else
                                {
                                    // Other refusals show the server's message field and the
                                    // failed button state.
                                    Toasty.error(getContext(), object.getString("message"), Toast.LENGTH_SHORT, true).show();
                                    btnSubmitJual.doneLoadingAnimation(R.color.holo_red_light, getBitmap(R.drawable.ic_failed));
                                    btnSubmitJual.revertAnimation();
                                    btnSubmitJual.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            btnSubmitJual.doneLoadingAnimation(R.color.holo_red_light, getBitmap(R.drawable.ic_failed));
                            btnSubmitJual.revertAnimation();
                            btnSubmitJual.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t)
                    {
                        if (!isAdded()) return;
                        Log.d(TAG, "error bro: " + t.toString());
                        // Network or conversion failures get a generic error toast and the failed
                        // button state.
                        Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                        btnSubmitJual.doneLoadingAnimation(R.color.holo_red_light, getBitmap(R.drawable.ic_failed));
                        btnSubmitJual.revertAnimation();
                        btnSubmitJual.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_btn_logout));
                    }
                });

    }

    /**
     * Runs function.login and, only when it reports success, submits again with the current
     * imagesEncodedList; a failed login does nothing further here.
     */
    private void autoLogin()
    {
        function.login(getActivity(), new function.ApiCallback() {
            @Override
            public void onResponse(boolean success)
            {
                if (success)
                {
                    submitJual(imagesEncodedList);
                }
            }
        });
    }

    /**
     * Rasterizes a drawable resource into an ARGB_8888 bitmap at its intrinsic width and height,
     * because doneLoadingAnimation is given a Bitmap rather than a resource id.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getContext().getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // A drawable's bounds start empty, so without this call draw() would paint nothing onto
        // the bitmap.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        try
        {
            // Only a successful pick with this request code and a non-null intent is handled; a
            // cancelled pick falls to the else branch toast.
            if (requestCode == PICK_IMAGE_MULTIPLE && resultCode == Activity.RESULT_OK
                    && null != data)
            {
                // A single chosen image comes back in getData(). Several come back in
                // getClipData(), with getData() null.
                if(data.getData()!=null)
                {

                    Uri mImageUri=data.getData();
                    ImageFilePath.getPath(getContext(),mImageUri);
                    // URIs are appended, so repeated picks add to earlier ones rather than
                    // replacing them.
                    imagesEncodedList.add(mImageUri.toString());

                }
                else
                {
                    if (data.getClipData() != null)
                    {
                        ClipData mClipData = data.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++)
                        {
                            ClipData.Item item = mClipData.getItemAt(i);
                            Uri uri = item.getUri();
                            ImageFilePath.getPath(getContext(),uri);
                            imagesEncodedList.add(uri.toString());
                        }

                        Log.d(TAG, "Selected Images"+ imagesEncodedList.size());
                    }
                }
                // A fresh adapter over the same list is bound after each pick, in both the single
                // and the multiple case.
                adapter = new adapterFotoPostJual(imagesEncodedList, getContext(), "jual");
                recyclerImagePost.setAdapter(adapter);
            }
            else
            {
                Toast.makeText(getContext(), "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            // Any exception while reading the result gets a generic toast; URIs added before it
            // stay in the list.
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
