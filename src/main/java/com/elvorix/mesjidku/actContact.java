/*
 * Contact screen whose six contact rows and back button share one click handler. Each row opens a
 * fixed web link through ACTION_VIEW, except the phone row, which opens the dialer with a preset
 * number; back leaves the screen.
 */
package com.elvorix.mesjidku;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class actContact extends AppCompatActivity implements View.OnClickListener {
    LinearLayout btnWa, btnIg, btnFb, btnLinkedin, btnTwitter, btnTelp;
    ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);


        btnWa = findViewById(R.id.btnWa);
        btnWa.setOnClickListener(this);
        btnIg = findViewById(R.id.btnIg);
        btnIg.setOnClickListener(this);
        btnFb = findViewById(R.id.btnFb);
        btnFb.setOnClickListener(this);
        btnTwitter = findViewById(R.id.btnTwitter);
        btnTwitter.setOnClickListener(this);
        btnLinkedin = findViewById(R.id.btnLinkedin);
        btnLinkedin.setOnClickListener(this);
        btnTelp = findViewById(R.id.btnTelp);
        btnTelp.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One VIEW intent is built per click and only its data changes per case; the system picks
        // the app that handles each link, and startActivity throws ActivityNotFoundException if
        // none can.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Any other id falls through with no action, and the intent goes unused.
        switch (view.getId()) {
            case R.id.btnWa:
                intent.setData(Uri.parse("https://wa.me/+6280000000000"));
                startActivity(intent);
                break;
            case R.id.btnIg:
                intent.setData(Uri.parse("https://www.instagram.com/contohkarya/"));
                startActivity(intent);
                break;
            case R.id.btnFb:
                intent.setData(Uri.parse("https://id-id.facebook.com/contohkarya/"));
                startActivity(intent);
                break;
            case R.id.btnLinkedin:
                intent.setData(Uri.parse("https://id.linkedin.com/company/contohkarya"));
                startActivity(intent);
                break;
            case R.id.btnTwitter:
                intent.setData(Uri.parse("https://twitter.com/contohkarya"));
                startActivity(intent);
                break;
            case R.id.btnTelp:
                // ACTION_DIAL only fills in the number in the dialer and needs no call permission;
                // the user still places the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel","02100000000",null));
                startActivity(dialIntent);
                break;
            case R.id.btnBack:
                // Back goes through onBackPressed, so the activity's normal back handling applies.
                onBackPressed();
                break;
        }
    }
}
