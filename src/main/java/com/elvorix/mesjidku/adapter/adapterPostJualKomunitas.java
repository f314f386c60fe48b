/*
 * Binds community feed entries, either plain posts or items for sale, into cards in a
 * RecyclerView. Each bind parses the creation time, shows the options button only on the logged-in
 * user's own entries, and prepares a rupiah currency format. It then registers a one-shot global
 * layout listener on the card container and does the rest there, once the container's width is
 * measured. That width sizes a photo grid, which has one of five layouts chosen by image count and
 * is filled through Glide. Comment and option taps call methods on actForumHome, so ctx must be
 * that activity.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.actDetilFotoPostKomunitas;
import com.elvorix.mesjidku.actForumHome;
import com.elvorix.mesjidku.function.function;
import com.elvorix.mesjidku.model.modelPostJualKomunitas;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pedromassango.doubleclick.DoubleClick;
import com.pedromassango.doubleclick.DoubleClickListener;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class adapterPostJualKomunitas extends RecyclerView.Adapter<adapterPostJualKomunitas.ViewHolder> {

    private static final String TAG = "adapterPostJualKomunita";
    List<modelPostJualKomunitas> list;
    Context ctx;

    int heightParent, widthParent;

    public adapterPostJualKomunitas(List<modelPostJualKomunitas> list, Context ctx, int heightParent, int widthParent) {
        this.list = list;
        this.ctx = ctx;
        this.heightParent = heightParent;
        this.widthParent = widthParent;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_jual_komunitas, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Created on every bind to read the stored login id for the ownership check below.
        SharedPrefManager sharedPrefManager = new SharedPrefManager(ctx);
        // The model and this bind's position are captured by the listeners below, so a listener
        // that fires later still passes this position even if items have moved since.
        final modelPostJualKomunitas model = list.get(position);

        // Data Tanggal
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Formats just the hour and minute of the same parsed date, shown after the day text from
        // function.getDate.
        SimpleDateFormat jam = new SimpleDateFormat("HH:mm");

        Date createdDate = null;
        try {
            // createdAt is read with the pattern yyyy-MM-dd HH:mm. Parse reads from the start of
            // the string and ignores anything after the minutes, so a trailing seconds part such
            // as ":45" is dropped.
            createdDate = simpleDateFormat.parse(model.getCreatedAt());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parsed date is formatted back into the same pattern before function.getDate receives
        // it, so that method gets a string in exactly that pattern, with no seconds.
        String tanggal = function.getDate(simpleDateFormat.format(createdDate));
        String sJam = jam.format(createdDate);

        // Cek Apakah Post Ini Adalah Milik User Login
        if (sharedPrefManager.getSPId() != model.getUserId()) {
            // Visibility is set in both branches on every bind, because a recycled holder may
            // still carry the state from a different post.
            holder.btnOption.setVisibility(View.GONE);
        } else {
            holder.btnOption.setVisibility(View.VISIBLE);
        }

        // pengaturan format RP
        DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        // Replaces the default locale's symbols so amounts use "Rp. " as the currency sign, '.'
        // for thousands grouping and ',' for decimals. The number pattern, including how many
        // decimals show, still comes from the default locale.
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
        formatRp.setCurrencySymbol("Rp. ");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');
        kursIndonesia.setDecimalFormatSymbols(formatRp);

        // Everything that needs the card's width waits for the next layout pass. A fresh listener
        // is added on each bind and removes itself on its first call, so it runs once, with the
        // model and position of that bind.
        holder.container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so
                        // older devices use the earlier, deprecated name for the same removal.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            holder.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            holder.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // This is the base width for every photo size below; for example, a 1080
                        // px container gives cells of 1080, 540, 360 and 270 px.
                        int measuredWidth = holder.container.getMeasuredWidth();

                        // Foto User
                        Picasso.get().load(model.getUserPhoto()).resize(400, 400).centerCrop().onlyScaleDown().into(holder.fotoUser);
                        // Username
                        holder.usernameUser.setText(model.getUsername());
                        // Tanggal
                        holder.tanggal.setText(tanggal + " - " + sJam);
                        // Komentar
                        holder.komentar.setText(function.getString(ctx, R.string.komentar) + " (" + model.getTotalComments() + ")");
                        // btn komentar
                        holder.komentar.setOnClickListener(new DoubleClick(
                                new DoubleClickListener() {
                                    // Single and double taps make the same call, so the comment
                                    // sheet opens however DoubleClick classifies a tap within its
                                    // 500 ms window. The text passed is the caption for "post"
                                    // entries and the description for any other type.
                                    @Override
                                    public void onSingleClick(View view) {
                                        ((actForumHome) ctx).showKomentar(
                                                model.getType().equals("post") ? model.getCaption() : model.getDescription(),
                                                model.getUsername(),
                                                model.getUserPhoto(),
                                                model.getCreatedAt(),
                                                model.getId(),
                                                model.getType(),
                                                position
                                        );
                                    }

                                    @Override
                                    public void onDoubleClick(View view) {
                                        ((actForumHome) ctx).showKomentar(
                                                model.getType().equals("post") ? model.getCaption() : model.getDescription(),
                                                model.getUsername(),
                                                model.getUserPhoto(),
                                                model.getCreatedAt(),
                                                model.getId(),
                                                model.getType(),
                                                position
                                        );
                                    }
                                }, 500
                        ));
                        // btnPesan
                        holder.btnMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The whatsapp field is parsed as a URI and opened with
                                // ACTION_VIEW, so it must hold a full link that some installed app
                                // can view; the system picks that app.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(model.getWhatsapp()));
                                ctx.startActivity(intent);
                            }
                        });
                        // Container Foto
                        holder.containerFotoKom.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Entries without images do nothing on tap. Otherwise the image
                                // URLs are copied into a String array, the form in which the
                                // imgList extra carries them to actDetilFotoPostKomunitas.
                                if (model.getImage().size() > 0) {
                                    String[] imgList = new String[model.getImage().size()];

                                    for (int i = 0; i < model.getImage().size(); i++) {
                                        imgList[i] = model.getImage().get(i);
                                    }

                                    Intent intent = new Intent(ctx, actDetilFotoPostKomunitas.class);
                                    intent.putExtra("imgList", imgList);
                                    ctx.startActivity(intent);
                                }

                            }
                        });
                        // Button Option
                        holder.btnOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((actForumHome) ctx).showOption(position, model.getId(), model.getType());
                            }
                        });

                        // Only the exact type "post" hides the sale block and shows the caption;
                        // any other type is treated as a sale item with title, description and
                        // price.
                        if (model.getType().equals("post")) {
                            holder.containerJual.setVisibility(View.GONE);
                            holder.description.setText(model.getCaption());
                        } else {
                            holder.containerJual.setVisibility(View.VISIBLE);

                            holder.description.setText(model.getDescription());
                            holder.judul.setText(model.getTitle());
                            // The price is turned into text and then parsed as a double, so
                            // whatever getPrice returns must print as a plain number; text such as
                            // "15rb" throws NumberFormatException here.
                            holder.harga.setText(String.valueOf(kursIndonesia.format(Double.parseDouble(model.getPrice().toString()))));
                        }

                        // Integer division truncates. With a width of 1000 the third is 333, and
                        // the big cell in the three-photo grid is 1000 - 333 = 667, so big and
                        // small still add up to the full width.
                        int lebarSetengah = (measuredWidth / 2);
                        int lebarSepertiga = (measuredWidth / 3);
                        int lebarSeperempat = (measuredWidth / 4);
                        // Runs on the main thread inside the layout callback, as Glide requires
                        // for clearMemory. Together with skipMemoryCache below, images then come
                        // from the disk cache or the network rather than from memory.
                        Glide.get(ctx).clearMemory();
                        // These are the default options for every Glide request in the grid:
                        // automatic disk caching, no memory cache, no animation, immediate
                        // priority, PNG encoding for cached results and the default decode format.
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                        requestOptions = requestOptions.skipMemoryCache(true);
                        requestOptions = requestOptions.centerCrop();
                        requestOptions = requestOptions.dontAnimate();
                        requestOptions = requestOptions.dontTransform();
                        requestOptions = requestOptions.priority(Priority.IMMEDIATE);
                        requestOptions = requestOptions.encodeFormat(Bitmap.CompressFormat.PNG);
                        requestOptions = requestOptions.format(DecodeFormat.DEFAULT);

                        // Reset views a recycled holder may have hidden
                        holder.containerFotoKom.setVisibility(View.VISIBLE);
                        holder.img2.setVisibility(View.VISIBLE);
                        holder.img3.setVisibility(View.VISIBLE);
                        holder.img4.setVisibility(View.VISIBLE);
                        holder.containerSisa.setVisibility(View.VISIBLE);

                        // Picks the grid from the image count. Each branch hides the cells it
                        // leaves empty and relies on the reset just above to undo what an earlier
                        // bind hid. With no images the whole photo block is hidden.
                        if (model.getImage().size() == 0) {
                            holder.containerFotoKom.setVisibility(View.GONE);
                        } else if (model.getImage().size() == 1) {
                            // Atur Ukuran Item
                            LinearLayout.LayoutParams img1 = new LinearLayout.LayoutParams(measuredWidth, measuredWidth);
                            // One image fills a square as wide as the card, for example 1080 by
                            // 1080.
                            holder.img1.setLayoutParams(img1);

                            // override fixes the decoded size at 600 by 600 whatever the cell
                            // size, and disallowHardwareConfig keeps the bitmap out of hardware
                            // bitmap memory.
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(0)).override(600, 600).disallowHardwareConfig().into(holder.img1);
                            holder.img2.setVisibility(View.GONE);
                            holder.img3.setVisibility(View.GONE);
                            holder.img4.setVisibility(View.GONE);
                            holder.containerImg4.setVisibility(View.GONE);

                        } else if (model.getImage().size() == 2) {

                            // Atur Ukuran Item
                            LinearLayout.LayoutParams img1 = new LinearLayout.LayoutParams(lebarSetengah, lebarSetengah);
                            // Two images sit as squares of half the width each, 540 for a 1080
                            // container.
                            holder.img1.setLayoutParams(img1);

                            LinearLayout.LayoutParams img2 = new LinearLayout.LayoutParams(lebarSetengah, lebarSetengah);
                            holder.img2.setLayoutParams(img2);

                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(0)).override(400, 400).disallowHardwareConfig().into(holder.img1);
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(1)).override(400, 400).disallowHardwareConfig().into(holder.img2);
                            holder.img3.setVisibility(View.GONE);
                            holder.img4.setVisibility(View.GONE);
                            holder.containerImg4.setVisibility(View.GONE);

                        } else if (model.getImage().size() == 3) {
                            // Atur Ukuran Item
                            LinearLayout.LayoutParams img1 = new LinearLayout.LayoutParams((measuredWidth - lebarSepertiga), (measuredWidth - lebarSepertiga));
                            // Three images use a large square of the width minus one third (720
                            // for 1080) plus two cells one third wide; the third cell takes its
                            // height from its parent through MATCH_PARENT.
                            holder.img1.setLayoutParams(img1);

                            LinearLayout.LayoutParams img2 = new LinearLayout.LayoutParams((lebarSepertiga), (lebarSepertiga));
                            holder.img2.setLayoutParams(img2);

                            LinearLayout.LayoutParams img3 = new LinearLayout.LayoutParams((lebarSepertiga), (ViewGroup.LayoutParams.MATCH_PARENT));
                            holder.img3.setLayoutParams(img3);

                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(0)).override(500, 500).disallowHardwareConfig().into(holder.img1);
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(1)).override(300, 300).disallowHardwareConfig().into(holder.img2);
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(2)).override(300, 300).disallowHardwareConfig().into(holder.img3);
                            holder.img4.setVisibility(View.GONE);
                            holder.containerImg4.setVisibility(View.GONE);

                        } else if (model.getImage().size() == 4) {
                            // Atur Ukuran Item
                            LinearLayout.LayoutParams img1 = new LinearLayout.LayoutParams((measuredWidth - lebarSeperempat), (measuredWidth - lebarSeperempat));
                            // Four or more images use a large square three quarters of the width
                            // (810 for 1080) and three quarter-width cells of 270.
                            holder.img1.setLayoutParams(img1);

                            LinearLayout.LayoutParams img2 = new LinearLayout.LayoutParams((lebarSeperempat), (lebarSeperempat));
                            holder.img2.setLayoutParams(img2);

                            LinearLayout.LayoutParams img3 = new LinearLayout.LayoutParams((lebarSeperempat), (lebarSeperempat));
                            holder.img3.setLayoutParams(img3);

                            RelativeLayout.LayoutParams img4 = new RelativeLayout.LayoutParams(lebarSeperempat, lebarSeperempat);
                            // img4 gets RelativeLayout params, unlike the other cells, so its
                            // parent in the card layout must be a RelativeLayout for the params
                            // type to match.
                            holder.img4.setLayoutParams(img4);

                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(0)).override(500, 500).disallowHardwareConfig().into(holder.img1);
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(1)).override(300, 300).disallowHardwareConfig().into(holder.img2);
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(2)).override(300, 300).disallowHardwareConfig().into(holder.img3);
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(3)).override(300, 300).disallowHardwareConfig().into(holder.img4);
                            holder.containerImg4.setVisibility(View.VISIBLE);
                            // With exactly four images nothing is left over, so the "+N" overlay
                            // stays hidden.
                            holder.containerSisa.setVisibility(View.GONE);

                        } else if (model.getImage().size() > 4) {

                            // Atur Ukuran Item
                            LinearLayout.LayoutParams img1 = new LinearLayout.LayoutParams((measuredWidth - lebarSeperempat), (measuredWidth - lebarSeperempat));
                            holder.img1.setLayoutParams(img1);

                            LinearLayout.LayoutParams img2 = new LinearLayout.LayoutParams((lebarSeperempat), (lebarSeperempat));
                            holder.img2.setLayoutParams(img2);

                            LinearLayout.LayoutParams img3 = new LinearLayout.LayoutParams((lebarSeperempat), (lebarSeperempat));
                            holder.img3.setLayoutParams(img3);

                            RelativeLayout.LayoutParams img4 = new RelativeLayout.LayoutParams(lebarSeperempat, lebarSeperempat);
                            holder.img4.setLayoutParams(img4);

                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(0)).override(500, 500).disallowHardwareConfig().into(holder.img1);
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(1)).override(300, 300).disallowHardwareConfig().into(holder.img2);
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(2)).override(300, 300).disallowHardwareConfig().into(holder.img3);
                            Glide.with(ctx).applyDefaultRequestOptions(requestOptions).load(model.getImage().get(3)).override(300, 300).disallowHardwareConfig().into(holder.img4);
                            holder.containerImg4.setVisibility(View.VISIBLE);

                            // Only the first four images are drawn and the overlay counts the
                            // rest, so seven images show "+3"; the detail screen opened on tap
                            // still gets every image.
                            int jumlahSisa = model.getImage().size() - 4;
                            holder.txtSisa.setText("+" + jumlahSisa);

                        }
                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up every view of card_list_jual_komunitas once per inflated card, so later binds reuse
     * these references instead of searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container, btnMessage, containerFotoKom;
        TextView usernameUser;
        TextView tanggal;
        TextView judul;
        TextView harga;
        TextView description;
        TextView komentar;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;
        TextView txtSisa;
        ImageView btnOption;
        RoundedImageView fotoUser;

        RelativeLayout containerJual, containerImg4, containerSisa;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // container is the view whose measured width drives the photo grid.
            container = itemView.findViewById(R.id.container);
            fotoUser = itemView.findViewById(R.id.fotoUser);
            usernameUser = itemView.findViewById(R.id.usernameUser);
            tanggal = itemView.findViewById(R.id.tanggal);
            description = itemView.findViewById(R.id.description);
            judul = itemView.findViewById(R.id.judul);
            harga = itemView.findViewById(R.id.harga);
            btnMessage = itemView.findViewById(R.id.btnMessage);
            // The comment counter TextView uses the layout id komen, not komentar.
            komentar = itemView.findViewById(R.id.komen);
            img1 = itemView.findViewById(R.id.img1);
            img2 = itemView.findViewById(R.id.img2);
            img3 = itemView.findViewById(R.id.img3);
            img4 = itemView.findViewById(R.id.img4);
            containerJual = itemView.findViewById(R.id.containerJual);
            containerImg4 = itemView.findViewById(R.id.containerImg4);
            txtSisa = itemView.findViewById(R.id.txtSisa);
            containerSisa = itemView.findViewById(R.id.containerSisa);
            containerFotoKom = itemView.findViewById(R.id.containerFotoKom);
            btnOption = itemView.findViewById(R.id.btnOption);

        }
    }
}
