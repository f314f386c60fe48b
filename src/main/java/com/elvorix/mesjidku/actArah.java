/*
 * Shows a compass image that turns to match the device heading. Fresco loads the dial image
 * downsampled, and a Compass helper reports azimuth readings to a listener. Each reading is posted
 * to the UI thread and animated from the previous angle to the new one. The sensor is started and
 * stopped with the activity lifecycle.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.elvorix.mesjidku.helper.Compass;
import com.elvorix.mesjidku.helper.SOTWFormatter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class actArah extends AppCompatActivity {
    private static final String TAG = "actArah";
    static SimpleDraweeView kompas;
    private Compass compass;
    /**
     * Last azimuth passed to setCompass, starting at 0; each animation begins from it.
     */
    private float currentAzimuth;
    private SOTWFormatter sotwFormatter;

    ImageButton btnBack;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arah);

        sotwFormatter = new SOTWFormatter(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        kompas = findViewById(R.id.imgKompas);

        // ResizeOptions(800, 800) lets Fresco decode the drawable at about 800 by 800 instead of
        // its full size.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.kompas_masjid_new)
                .setResizeOptions(new ResizeOptions(800, 800))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(kompas.getController())
                .setImageRequest(request)
                .build();
        kompas.setController(controller);

        // Must run here, before onStart, because onStart and onResume call compass.start() on this
        // field.
        setupCompass();
    }

    private void setupCompass() {
        compass = new Compass(this);
        compass.setListener(getCompassListener());
    }

    /**
     * Negated angles turn the image against the heading; for example, a reading change from 30 to
     * 45 rotates the image from -30 to -45 degrees about its centre.
     */
    public void setCompass(float azimuth) {
        // Rotate from the previous azimuth to the new one around the image center
        Animation anim = new RotateAnimation(
                -currentAzimuth,
                -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        currentAzimuth = azimuth;
        anim.setDuration(500);
        anim.setRepeatCount(0);
        // setFillAfter keeps the final angle after the 500 ms run, so the next animation starts
        // where this one visually ended.
        anim.setFillAfter(true);
        kompas.startAnimation(anim);
    }

    private Compass.CompassListener getCompassListener() {
        return new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(final float azimuth) {
                // UI updates only in UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCompass(azimuth);
                    }
                });
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // start runs in both onStart and onResume, and stop in both onPause and onStop, so each is
        // called twice per normal cycle.
        compass.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        compass.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        compass.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        compass.stop();
    }

}
