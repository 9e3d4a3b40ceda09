/*
 * Shows a grid of saved image files as cards in a RecyclerView, loading each file from disk with
 * Picasso. The thumbnail and each control on a card (edit, delete, share and the controls bar)
 * report taps to the same OnItemClickListener with the tapped view and the bound position. The
 * listener tells the actions apart by the view it receives. The row count is the size of the file
 * list passed in.
 */
package com.obvador.draw3d.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Widgets.SelectableRoundedImageView;

import java.io.File;
import java.util.List;

public class SavedGalleryAdapter extends RecyclerView.Adapter<SavedGalleryAdapter.MyViewHolder> {
/**
 * Holds the thumbnail and the three action icons plus their container for one card.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {
    public SelectableRoundedImageView thumbnail;
    public ImageView iv_edit_saved;
    public ImageView iv_delete_saved;
    public ImageView iv_share_saved;
    public LinearLayout ll_saved_controlls;
    public MyViewHolder(View view) {
        super(view);
        thumbnail = view.findViewById(R.id.thumbnail);
        iv_edit_saved = view.findViewById(R.id.iv_edit_saved);
        iv_delete_saved = view.findViewById(R.id.iv_delete_saved);
        iv_share_saved = view.findViewById(R.id.iv_share_saved);
        ll_saved_controlls = view.findViewById(R.id.ll_saved_controlls);
    }
}

    private Context mContext;
    /**
     * The files shown. The adapter reads from this list but never changes it.
     */
    private List<File> images;
    private OnItemClickListener mOnItemClickListener;
    ImageLoader imageLoader;
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Builds the adapter over the given files and listener, and stores the ImageLoader singleton.
     */
    public SavedGalleryAdapter(Context context, List<File> images, OnItemClickListener mOnItemClickListener) {
        this.mContext = context;
        this.images = images;
        this.mOnItemClickListener = mOnItemClickListener;
        imageLoader = ImageLoader.getInstance();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated against the parent for its layout params but not attached, since
        // RecyclerView adds it.
        View itemView = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.card_view_layout, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A failure here only prints its stack trace, so the card still gets its click handlers.
        try {
            Picasso.with(mContext).load("file://" + images.get(position).getAbsolutePath()).fit()
                   .memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.thumbnail);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Each view reports the same callback, so the view argument is the only way the listener
        // tells the five taps apart.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, position);
            }
        });
        holder.iv_edit_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, position);
            }
        });
        holder.iv_delete_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, position);
            }
        });
        holder.iv_share_saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, position);
            }
        });
        holder.ll_saved_controlls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, position);
            }
        });
    }
    @Override
    public int getItemCount() {
        // One card per file, so an empty list shows no cards.
        return images.size();
    }
}
