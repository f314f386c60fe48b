/*
 * Fills a RecyclerView with cards from card_list_faq, one per modelFaq in the list, with no click
 * handling. The question is set as plain text. The answer is parsed as HTML first, so markup in it
 * renders as styled text.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.model.modelFaq;

import java.util.List;

public class adapterFaq extends RecyclerView.Adapter<adapterFaq.ViewHolder>{

    private List<modelFaq> list;
    private Context ctx;

    public adapterFaq(List<modelFaq> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView headerFaq, contentFaq;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            headerFaq = itemView.findViewById(R.id.headerFaq);
            contentFaq = itemView.findViewById(R.id.contentFaq);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_faq, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        modelFaq model = list.get(position);
        // Html.fromHtml turns tags such as <b> into styling, so they are not shown as literal
        // text.
        holder.contentFaq.setText(Html.fromHtml(model.getAnswer()));
        // Set as-is, so any tags in the question would appear verbatim.
        holder.headerFaq.setText(model.getQuestion());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
