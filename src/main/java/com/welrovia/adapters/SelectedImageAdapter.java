/*
 * Shows local images in the same tile layout and holder as PlaceholderImageAdapter. Titles and
 * uris are paired by index, and the count follows uris.
 */
package com.welrovia.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovia.R;
import com.welrovia.adapters.PlaceholderImageAdapter.ImageHolder;

import java.util.List;

/**
 * Shows the images the user picked, with their titles; a slot without a picked image (a null Uri)
 * is left out.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<ImageHolder> {
    private Context context;
    private List<String> titles;
    private List<Uri> uris;

    public SelectedImageAdapter(Context context, List<String> titles, List<Uri> uris) {
        this.context = context;
        this.titles = titles;
        this.uris = uris;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.row_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        Uri uri = uris.get(position);
        // Set on every bind because holders are recycled: a row hidden for a null Uri must become
        // visible again when it is reused for a picked image.
        holder.itemView.setVisibility(uri == null ? View.GONE : View.VISIBLE);
        holder.title.setText(titles.get(position));
        // A null Uri clears the image, so a reused holder does not keep an older picture.
        holder.image.setImageURI(uri);
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }
}
