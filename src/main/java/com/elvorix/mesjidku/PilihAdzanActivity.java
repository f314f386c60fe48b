/*
 * Lists the built-in adzan sounds, lets the user preview one at a time and saves the chosen one's
 * id. AdapterAdzan reports play, pause and select taps through its onClick callback. This activity
 * keeps a single MediaPlayer and tells the adapter which id is playing (0 for none) and which is
 * selected. The selection is written to SharedPrefManager and read back, so the list shows the
 * stored value.
 */
package com.elvorix.mesjidku;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.adapter.AdapterAdzan;
import com.elvorix.mesjidku.model.DataAdzan;
import com.elvorix.mesjidku.session.SharedPrefManager;

import java.util.ArrayList;

public class PilihAdzanActivity extends AppCompatActivity {
    SharedPrefManager sharedPrefManager;

    private RecyclerView rvAdzan;
    private AdapterAdzan adapter;
    private ArrayList<DataAdzan> data;
    private ImageButton btnBack;
    /**
     * The one preview player; it is replaced on each play and released on destroy.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilih_adzan);
        sharedPrefManager = new SharedPrefManager(this);

        rvAdzan = findViewById(R.id.rv_data);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Ids 1 to 5 are what gets saved as the chosen sound, so reordering is harmless but
        // changing an id changes which stored choice maps to which sound.
        data = new ArrayList<>();
        data.add(new DataAdzan(1, "Adzan Mekkah", R.raw.adzan_mekkah));
        data.add(new DataAdzan(2, "Adzan Mesir", R.raw.adzan_mesir));
        data.add(new DataAdzan(3, "Adzan Bosnia", R.raw.adzan_bosnia));
        data.add(new DataAdzan(4, "Adzan Al-Aqsa", R.raw.adzan_alaqsa));
        data.add(new DataAdzan(5, "Adzan Misyari Rasyid", R.raw.adzan_misyarirasyid));
        
        rvAdzan.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterAdzan(this, new AdapterAdzan.onClick() {
            @Override
            public void onClickPlay(DataAdzan adzan) {
                playAdzan(adzan);
            }

            @Override
            public void onClickPause(DataAdzan adzan) {
                pauseAdzan(adzan);
            }

            @Override
            public void onSelectAdzan(DataAdzan adzan, boolean isSelected) {
                // Only a selection is saved; with isSelected false nothing changes.
                if (isSelected) {
                    pilihAdzan(adzan);
                }
            }
        });
        adapter.setData(data);
        adapter.setSelectedAdzan(sharedPrefManager.getSPAdzanSound());
        rvAdzan.setAdapter(adapter);
    }

    private void pilihAdzan (DataAdzan adzan) {
        sharedPrefManager.setSpAdzanSound(adzan.getId());
        // Reads the value back from preferences instead of using adzan.getId(), so the list
        // reflects what was stored.
        adapter.setSelectedAdzan(sharedPrefManager.getSPAdzanSound());
    }

    private void playAdzan (DataAdzan adzan) {
        if (player != null) {
            // Stops any current preview so that only one sound plays at a time, and frees it.
            player.stop();
            player.release();
        }
        player = MediaPlayer.create(getApplicationContext(), adzan.getSuaraAdzan());
        player.start();
        // When playback ends on its own, id 0 clears the playing marker in the list.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                adapter.setAdzanPlay(0);
            }
        });
        adapter.setAdzanPlay(adzan.getId());
    }

    private void pauseAdzan (DataAdzan adzan) {
        if (player != null) {
            // stop() without release keeps the player object; the next play releases it before
            // creating a new one.
            player.stop();
        }
        adapter.setAdzanPlay(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops a running preview on back; release still happens in onDestroy.
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the preview player however the screen is left.
        if (player != null) {
            player.release();
        }
    }
}
