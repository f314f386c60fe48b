/*
 * Lists notifications with a title and a plain-text body, and gives unread rows a separate
 * background color. A tap picks a target screen from the notification type: news detail, event
 * detail, or the community forum for posts and sales. Each target receives detailNotif set to true
 * and the notification id as a string.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actDetilBerita;
import com.elvorix.mesjidku.actDetilKegiatan;
import com.elvorix.mesjidku.actForumHome;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelListNotif;

import java.util.List;

public class adapterListNotif extends RecyclerView.Adapter<adapterListNotif.ViewHolder> {
    private static final String TAG = "adapterListNotif";
    List<modelListNotif> list;
    Context context;

    public adapterListNotif(List<modelListNotif> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_notif, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final modelListNotif model = list.get(position);

        // The body holds HTML, which html2text turns into plain text; it is trimmed so leading or
        // trailing blank lines do not show.
        String deskripsi = function.html2text(model.getBody());
        Log.d(TAG, "Desc: "+deskripsi.trim());
        holder.judulNotif.setText(model.getJudul());
        holder.descNotif.setText(deskripsi.trim());

        // Both branches set a background because rows are recycled; without the white branch, a
        // read item could keep the unread color of an earlier row.
        if (model.isRead()) {
            // Read rows get a literal white color, while unread rows use the unread color
            // resource.
            holder.containerListNotif.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.containerListNotif.setBackgroundResource(R.color.unread);
        }

        holder.containerListNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getType() must not be null, since equals is called on it. A type other than
                // "berita", "kegiatan", "post" or "sale" makes the tap do nothing.
                if (model.getType().equals("berita")) {
                    Intent intent = new Intent(context, actDetilBerita.class);
                    intent.putExtra("detailNotif", true);
                    // The notification id is converted to a string, while the module id is passed
                    // as getModule_id returns it.
                    intent.putExtra("notif_id", String.valueOf(model.getId()));
                    intent.putExtra("id", model.getModule_id());
                    context.startActivity(intent);
                } else if (model.getType().equals("kegiatan")) {
                    Intent intent = new Intent(context, actDetilKegiatan.class);
                    intent.putExtra("detailNotif", true);
                    intent.putExtra("notif_id", String.valueOf(model.getId()));
                    intent.putExtra("id", model.getModule_id());
                    // Only event notifications carry the mosque id, which the event detail screen
                    // also receives from the event list.
                    intent.putExtra("masjid_id", model.getMesjidID());
                    context.startActivity(intent);
                } else if (model.getType().equals("post") || model.getType().equals("sale")) {
                    Intent intent = new Intent(context, actForumHome.class);
                    intent.putExtra("detailNotif", true);
                    // "ya" sets this entry apart from a normal community list tap, which sends an
                    // empty "from".
                    intent.putExtra("from", "ya");
                    intent.putExtra("community_id", model.getKomID());
                    // Post and sale notifications carry the whole post (list id, text, author,
                    // photo, date and type) along with the community id.
                    intent.putExtra("list_id", model.getListID());
                    intent.putExtra("desc", model.getDesc());
                    intent.putExtra("username", model.getUsername());
                    intent.putExtra("photo", model.getFoto());
                    intent.putExtra("date", model.getDate());
                    intent.putExtra("type", model.getType());
                    intent.putExtra("notif_id", String.valueOf(model.getId()));
                    intent.putExtra("id", model.getModule_id());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the title, the body and the tappable container of card_list_notif.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView judulNotif;
        TextView descNotif;
        LinearLayout containerListNotif;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            judulNotif = itemView.findViewById(R.id.judulNotif);
            descNotif = itemView.findViewById(R.id.descNotif);
            containerListNotif = itemView.findViewById(R.id.containerListNotif);
        }
    }

}
