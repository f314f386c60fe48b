package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NiceSpinner (org.angmarch.views), which is not served here: a TextView showing the
 * selected entry of its list. A click opens a single-choice dialog of the entries (like a Spinner
 * in dialog mode); picking one selects it, shows it and tells the listener. setSelectedIndex only
 * selects and shows, without calling the listener.
 */
public class NiceSpinner extends TextView {
    private final List<Object> items = new ArrayList<>();
    private int selectedIndex;
    private OnSpinnerItemSelectedListener listener;

    public NiceSpinner(Context context) {
        super(context);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoices();
            }
        });
    }

    public <T> void attachDataSource(List<T> dataset) {
        items.clear();
        items.addAll(dataset);
        selectedIndex = 0;
        showSelected();
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        showSelected();
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.listener = listener;
    }

    private void showSelected() {
        setText(items.isEmpty() ? "" : String.valueOf(items.get(selectedIndex)));
    }

    private void showChoices() {
        if (items.isEmpty()) {
            return;
        }
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(labels, selectedIndex, null)
                .create();
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                selectedIndex = position;
                showSelected();
                if (listener != null) {
                    listener.onItemSelected(NiceSpinner.this, view, position, position);
                }
            }
        });
        dialog.show();
    }
}
