/*
 * Shows image files as thumbnails. The adapter keeps the caller's list of file paths, and getView
 * inflates or reuses a row whose ImageView is held in a ContractViewHolder, then has Picasso load
 * the file at that position scaled to 50 by 50 pixels.
 */
package com.fentenix.pas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentenix.pas.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ContractAdapter extends BaseAdapter {
    private List<String> imagePaths;
    private Context context;

    /**
     * Keeps the list the caller passed, not a copy, so the caller's later changes appear once the
     * view refreshes; a null list counts as no rows.
     */
    public ContractAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths == null ? null : imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with an image when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContractViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_contract_item, parent, false);
            holder = new ContractViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContractViewHolder) convertView.getTag();
        }
        // bind view
        if (imagePaths != null && imagePaths.size() > 0) {
            Picasso.with(context).load(new File(imagePaths.get(position)))
                    .resize(50, 50)
                    .into(holder.image);
        }

        return convertView;
    }

    static class ContractViewHolder {
        ImageView image;

        public ContractViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
        }
    }
}
