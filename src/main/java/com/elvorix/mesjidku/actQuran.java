/*
 * Builds a numbered list of surahs from a string-array resource and shows it in a ListView with
 * the platform's one-line item layout. All the work happens in onCreate, with no network access or
 * session.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvorix.mesjidku.function.function;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the 114 surahs of the Quran with their number and number of verses, read from the
 * string-array "surah" ("name|verses" per item).
 */
public class actQuran extends AppCompatActivity {

    ImageButton btnBack;
    TextView txtTitle;
    ListView listSurah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtTitle = findViewById(R.id.txtTitle);
        // The title goes through function.getString with this activity as context instead of a
        // plain getString call.
        txtTitle.setText(function.getString(actQuran.this, R.string.quran));

        String[] surah = getResources().getStringArray(R.array.surah);
        List<String> listItem = new ArrayList<>();
        // Numbers come from the position in the array, so the resource's order decides each
        // surah's number.
        for (int i = 0; i < surah.length; i++) {
            // The pipe is escaped because split takes a regex. An item "Al-Fatihah|7" at index 0
            // becomes "1. Al-Fatihah (7 ayat)", while an item without a pipe makes part[1] throw
            // and onCreate fails.
            String[] part = surah[i].split("\\|");
            listItem.add((i + 1) + ". " + part[0] + " (" + part[1] + " ayat)");
        }

        listSurah = findViewById(R.id.listSurah);
        // ArrayAdapter shows each string's toString in the single TextView of simple_list_item_1.
        listSurah.setAdapter(new ArrayAdapter<>(actQuran.this, android.R.layout.simple_list_item_1, listItem));
    }
}
