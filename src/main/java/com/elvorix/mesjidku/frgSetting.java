/*
 * Settings screen of the home activity: it shows the language choice, the notification and
 * automatic-location switches, and entries that open the profile, about, contact, adzan choice,
 * FAQ and donation screens. Each control starts from the values stored in SharedPrefManager and
 * writes back to it when changed. Changing the language sets the app locale, stores the code and
 * asks both the host activity and this fragment to relabel their menus. The notification switch
 * joins or leaves push topics through Firebase Cloud Messaging, and the location switch flips the
 * custom-place flag that onResume reads back. The host is cast to actHome, so the fragment works
 * only inside that activity.
 */
package com.elvorix.mesjidku;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.elvorix.mesjidku.helper.AppLocale;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.suke.widget.SwitchButton;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

public class frgSetting extends Fragment implements View.OnClickListener {
    /**
     * Created in onCreateView; every listener and refreshMenu reads and writes settings through
     * it, so it must exist before they run.
     */
    SharedPrefManager sharedPrefManager;
    Toolbar toolbar;
    private LinearLayout containerProfile;
    TextView txtAutoLoc, txtMyProfile, txtLanguages, txtNotif, txtAbout, txtContact;
    SwitchButton switchButtonNotif, switchButtonLoc;
    NiceSpinner spinnerBahasa;
    RelativeLayout menuProfile, btnAbout, btnContact, btnDonate, btnFaq;
    private RelativeLayout btnSelectAdzan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        txtAutoLoc = v.findViewById(R.id.txtAutoLoc);
        switchButtonLoc = v.findViewById(R.id.switch_button_loc);
        txtMyProfile = v.findViewById(R.id.txtMyProfile);
        txtLanguages = v.findViewById(R.id.txtLanguages);
        txtNotif = v.findViewById(R.id.txtNotif);
        txtAbout = v.findViewById(R.id.txtAbout);
        txtContact = v.findViewById(R.id.txtContact);
        toolbar = v.findViewById(R.id.toolbar);
        containerProfile = v.findViewById(R.id.containerProfile);
        // Built here, before any stored value is read below.
        sharedPrefManager = new SharedPrefManager(getContext());
        switchButtonNotif = v.findViewById(R.id.switch_button);
        spinnerBahasa = v.findViewById(R.id.spinnerBahasa);
        // The list order fixes the mapping used further down: index 0 is Indonesia with code "in",
        // and index 1 is English with code "en".
        List<String> dataset = new LinkedList<>(Arrays.asList("Indonesia", "English"));
        spinnerBahasa.attachDataSource(dataset);
        menuProfile = v.findViewById(R.id.menuProfile);
        btnAbout = v.findViewById(R.id.btnAbout);
        btnContact = v.findViewById(R.id.btnContact);
        btnDonate = v.findViewById(R.id.btnDonate);
        btnFaq = v.findViewById(R.id.btnFaq);
        btnSelectAdzan = v.findViewById(R.id.btnSelectAdzan);

        // onclick select adzan
        btnSelectAdzan.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnFaq.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnDonate.setOnClickListener(this);

        menuProfile.setOnClickListener(this);

        // A stored code other than "in" or "en" leaves the spinner at the index it starts with.
        if (sharedPrefManager.getSpBahasa().equals("in")) {
            spinnerBahasa.setSelectedIndex(0);
        }else if (sharedPrefManager.getSpBahasa().equals("en")){
            spinnerBahasa.setSelectedIndex(1);
        }

        // Both switches get their saved state here, before their listeners are attached further
        // down, so restoring them cannot start the topic chain or write the custom-place flag.
        if (sharedPrefManager.getSPNotif()) {
            switchButtonNotif.setChecked(true);
        } else {
            switchButtonNotif.setChecked(false);
        }

        // The switch shows automatic location, so it is the inverse of the stored custom-place
        // flag: custom place true means switch off.
        if (sharedPrefManager.getSPIsCustomPlace()) {
            switchButtonLoc.setChecked(false);
        } else {
            switchButtonLoc.setChecked(true);
        }

        // Fires when the user picks a language; both branches run the same steps, one with "in"
        // and one with "en".
        spinnerBahasa.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            // Initialized once, when the listener is created in onCreateView, so it holds the
            // activity attached at that moment; a host that is not actHome throws
            // ClassCastException here.
            actHome home = (actHome) getActivity();
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                if (position == 0) {
                    // The steps run in order: set the app locale, store the code, relabel the
                    // activity menu, relabel this fragment, then have the activity reload its
                    // language-dependent content.
                    AppLocale appLocale = new AppLocale(getContext());
                    appLocale.setAppLocale("in");
                    sharedPrefManager.saveSPString("en","in");
                    home.refreshMenu("in");
                    refreshMenu("in");
                    ((actHome)getActivity()).loadSemuaBahasa();
                }else if (position == 1){
                    AppLocale appLocale = new AppLocale(getContext());
                    appLocale.setAppLocale("en");
                    sharedPrefManager.saveSPString("en","en");
                    home.refreshMenu("en");
                    refreshMenu("en");
                    ((actHome)getActivity()).loadSemuaBahasa();
                }
            }
        });

        // Each toggle walks three topics in a fixed chain: "user" + id, then "berita", then
        // "kegiatan". Each step starts only after the previous one succeeds. "spNotifOn" is
        // written only when all three succeed. A failure at any step shows a toast (if this screen
        // is still shown) and stops the chain. Topics already handled stay as they are, the stored
        // flag keeps its old value, and the switch keeps its new position.
        switchButtonNotif.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // The first topic is per user: "user" followed by the stored user id, so id 42
                    // gives "user42".
                    FirebaseMessaging.getInstance().subscribeToTopic("user" + sharedPrefManager.getSPId())
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    FirebaseMessaging.getInstance().subscribeToTopic("berita")
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    FirebaseMessaging.getInstance().subscribeToTopic("kegiatan")
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    // Only this innermost success stores the flag, so
                                                                    // the stored state flips only after all three
                                                                    // subscriptions succeed.
                                                                    sharedPrefManager.saveSPBoolean("spNotifOn", true);
                                                                }
                                                            }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            // Task callbacks can arrive after the fragment has
                                                            // left its activity, when getContext would return
                                                            // null; this check skips the toast in that case.
                                                            if (!isAdded()) return;
                                                            Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                                                        }
                                                    });
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            if (!isAdded()) return;
                                            Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (!isAdded()) return;
                            Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                        }
                    });
                } else {
                    // Leaving mirrors joining: the same three topics in the same order, with the
                    // same toast on a failed step.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("user" + sharedPrefManager.getSPId())
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("berita")
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("kegiatan")
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    // Stored as false only once all three topics have
                                                                    // been left.
                                                                    sharedPrefManager.saveSPBoolean("spNotifOn", false);
                                                                }
                                                            }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            if (!isAdded()) return;
                                                            Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                                                        }
                                                    });
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            if (!isAdded()) return;
                                            Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (!isAdded()) return;
                            Toasty.error(getContext(), "terjadi kesalahan", Toast.LENGTH_SHORT, true).show();
                        }
                    });
                }
            }
        });
        // Checked means use the device location: the custom-place flag is cleared and the home
        // activity is asked to refresh its location. Unchecking only sets the flag and leaves the
        // home screen as it is.
        switchButtonLoc.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_isCustomPlace, false);
                    ((actHome) getContext()).refreshLocHome();
                } else {
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_isCustomPlace, true);
                }
            }
        });

        return v;
    }

    /**
     * Relabels six views of this screen from resources built for the language stored in
     * SharedPrefManager, not from the lang argument, so the code must be saved before this is
     * called, as the spinner listener does. Views not named here keep their old text.
     */
    public void refreshMenu(String lang){
        Resources resources = new AppLocale(getContext()).updateResource(sharedPrefManager.getSpBahasa()).getResources();
        txtMyProfile.setText(resources.getString(R.string.my_profile));
        txtLanguages.setText(resources.getString(R.string.bahasa));
        txtNotif.setText(resources.getString(R.string.notifikasi));
        txtAbout.setText(resources.getString(R.string.tentang));
        txtContact.setText(resources.getString(R.string.contact));
        toolbar.setTitle(resources.getString(R.string.pengaturan));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied each time the screen returns, so the switch matches the stored flag even if
        // the flag changed while this screen was hidden.
        if (sharedPrefManager.getSPIsCustomPlace()) {
            switchButtonLoc.setChecked(false);
        } else {
            switchButtonLoc.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The six rows that use this fragment as their
        // listener each open their own activity, and any other id does nothing.
        if (v.getId() == R.id.menuProfile) {
            startActivity(new Intent(getContext(), actProfil.class));
        } else if (v.getId() == R.id.btnAbout){
            startActivity(new Intent(getContext(), actAbout.class));
        }else if (v.getId() == R.id.btnContact){
            startActivity(new Intent(getContext(), actContact.class));
        }else if (v.getId() == R.id.btnSelectAdzan) {
            startActivity(new Intent(getContext(), PilihAdzanActivity.class));
        }else if (v.getId() == R.id.btnFaq){
            startActivity(new Intent(getContext(), actFaq.class));
        }else if (v.getId() == R.id.btnDonate){
            startActivity(new Intent(getContext(), DonateActivity.class));
        }
    }
}
