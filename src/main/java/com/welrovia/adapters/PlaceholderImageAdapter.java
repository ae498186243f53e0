/*
 * Binds paired lists of titles and image URLs to RecyclerView tiles. Each bind sets the title from
 * names and queues an ImageRequest for the URL at the same index on the shared ApiClient queue.
 * The request's listener puts the decoded bitmap into that tile's image. The item count follows
 * urls, so names must have at least as many entries.
 */
package com.welrovia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.welrovia.R;
import com.welrovia.services.ApiClient;

import java.util.List;

/**
 * Shows the named placeholder images, loaded from their URLs, in a row of image tiles.
 */
public class PlaceholderImageAdapter extends RecyclerView.Adapter<PlaceholderImageAdapter.ImageHolder> {
    private Context context;
    private List<String> names;
    private List<String> urls;

    public PlaceholderImageAdapter(Context context, List<String> names, List<String> urls) {
        this.context = context;
        this.names = names;
        this.urls = urls;
    }

    /** An image tile with its title (row_item_image). */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not search the row again;
         * SelectedImageAdapter reuses this holder too.
         */
        ImageView image;
        TextView title;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.row_image);
            title = (TextView) itemView.findViewById(R.id.row_image_title);
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.row_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        holder.title.setText(names.get(position));
        // The tile stays empty if the image cannot be loaded.
        ApiClient.getInstance(context).addToRequestQueue(new ImageRequest(urls.get(position),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The bitmap comes decoded at full size, since max width and height are 0,
                        // in ARGB_8888; no error listener is given.
                        holder.image.setImageBitmap(bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null));
    }

    @Override
    public int getItemCount() {
        // The count comes from urls alone.
        return urls.size();
    }
}
