/*
 * Shows a fixed donation appeal, with transfer and confirmation details, in one text view, and
 * closes itself when the back button is tapped.
 */
package com.elvorix.mesjidku;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DonateActivity extends AppCompatActivity {

    TextView txtDonateDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        // The whole appeal is one hard-coded literal, so changing the account details or the
        // confirmation number means editing this string.
        txtDonateDetail = findViewById(R.id.donationDetail);
        txtDonateDetail.setText("" +
                "Allah Ta’ala berfirman,\n" +
                "\n" +
                "يَا أَيُّهَا الَّذِينَ آمَنُوا إِن تَنصُرُوا اللَّهَ يَنصُرْكُمْ وَيُثَبِّتْ أَقْدَامَكُمْ\n" +
                "\n" +
                "‘Wahai orang-orang yang beriman, jika kamu menolong (agama) Allah, niscaya Dia akan menolongmu dan meneguhkan kedudukanmu.’ (QS. Muhammad:7)\n" +
                "\n" +
                "TIDAK MUNGKIN, jika ada seorang mukmin yang ikhlas menolong agama Allah, kemudian Allah buat hidupnya susah dan menjadi beban orang lain. karena Allah tidak akan menyia-nyiakan amal seorang muslim\n" +
                "\n" +
                "BERIKAN DONASI TERBAIKMU\n" +
                "Mandiri\n" +
                "1234567890123\n" +
                "a.n. Yayasan Contoh Karya\n" +
                "\n" +
                "Konfirmasikan Donasi Anda ke Nomor :\n" +
                "080000000000");

        // finish() ends this screen directly instead of going through back handling, which returns
        // the user to whatever screen started it.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
