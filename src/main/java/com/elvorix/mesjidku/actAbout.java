/*
 * Shows the about screen, fills the website text view with a fixed address, and returns to the
 * previous screen when back is tapped.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class actAbout extends AppCompatActivity {

    ImageButton btnBack;
    TextView txtWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        txtWeb = findViewById(R.id.txtWeb);
        // The address is set in code, overriding whatever text the layout holds.
        txtWeb.setText("www.contohkarya.example");

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
