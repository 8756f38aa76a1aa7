/*
 * Shows a list of RefApps in a RecyclerView. Each row inflates card_apps, shows the app's full
 * name, and loads its image with Picasso behind a placeholder. Tapping the image opens the item's
 * store link with an ACTION_VIEW intent. The constructor keeps the caller's list by reference, so
 * every count and bind reads that same list.
 */
package com.dorderix.mythoughtsandstories;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, not copied; getItemCount and each bind read its current contents.
     */
    private List<RefApps> feedItems;

    AppsAdapter(List<RefApps> feedItems) {
        this.feedItems = feedItems;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_apps, parent, false);
        return new MyViewHolder(v, feedItems);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // onCreateViewHolder only ever creates MyViewHolder, so this check always passes here.
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.appName.setText(feedItems.get(holder.getAbsoluteAdapterPosition()).app_full_name);
            // Picasso drops an earlier request into the same ImageView, so a recycled row does not
            // end up with a previous item's image.
            Picasso.get().load(feedItems.get(holder.getAbsoluteAdapterPosition()).app_image)
                    .placeholder(R.drawable.classy_default)
                    .into(myViewHolder.appImage);

            // setOnClickListener replaces the listener from any earlier bind, so a recycled view
            // opens only the link set here.
            myViewHolder.appImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feedItems.get(position).app_store_link)));
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    /**
     * Finds the image and name views once per inflated card, so binding does not search the view
     * tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView appImage;
        TextView appName;

        public MyViewHolder(View itemView, List<RefApps> feedItems) {
            super(itemView);
            appImage = itemView.findViewById(R.id.appImage);
            appName = itemView.findViewById(R.id.appName);

        }
    }
}
