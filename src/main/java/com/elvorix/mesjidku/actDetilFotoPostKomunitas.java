/*
 * Shows the image URLs passed in the "imgList" extra as swipeable pages through
 * adapterImagePostPager. The back button returns to the previous screen.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.elvorix.mesjidku.adapter.adapterImagePostPager;

public class actDetilFotoPostKomunitas extends AppCompatActivity implements View.OnClickListener {

    String[] imageUrls;
    ImageButton btnBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_detil_foto_post_komunitas);
        // If the extra is missing, this is null and is passed to the adapter unchanged.
        imageUrls = getIntent().getStringArrayExtra("imgList");
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        ViewPager viewPager = findViewById(R.id.view_pager);
        adapterImagePostPager adapter = new adapterImagePostPager(actDetilFotoPostKomunitas.this, imageUrls);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; any other view sent here is ignored.
        switch (view.getId()){
            case R.id.btnBack :
                onBackPressed();
                break;
        }
    }
}
