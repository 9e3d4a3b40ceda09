/*
 * Binds a list of drawing entries to rows of the home_item layout inside a RecyclerView. The type,
 * thumbnail and step count come from the adapter's own list, while the title and difficulty come
 * from Share.all_list at the same position. For each bind, a one-shot layout listener copies the
 * width of ll_temp onto ll_title, and the thumbnail is sized as a square from the screen width.
 * Taps on a row go to the OnItemClickListener given to the constructor, with the position captured
 * when the row was bound.
 */
package com.obvador.draw3d.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvador.draw3d.Model.common;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.DisplayMetricsHandler;
import com.obvador.draw3d.Share.Share;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
/**
 * Holds the views of one home_item row so each bind reuses them instead of looking them up again.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_thumb;
    public TextView tv_title;
    public TextView tv_description;
    public TextView tv_type;
    public LinearLayout ll_level_main;
    public LinearLayout ll_row;
    public ImageView iv_level;
    public LinearLayout ll_title;
    public LinearLayout ll_temp;
    public ViewHolder(View v) {
        super(v);
        iv_thumb = v.findViewById(R.id.iv_thumb);
        tv_title = v.findViewById(R.id.tv_title);
        tv_description = v.findViewById(R.id.tv_description);
        tv_type = v.findViewById(R.id.tv_type);
        ll_level_main = v.findViewById(R.id.ll_level_main);
        ll_row = v.findViewById(R.id.ll_row);
        iv_level = v.findViewById(R.id.iv_level);
        ll_title = v.findViewById(R.id.ll_title);
        ll_temp = v.findViewById(R.id.ll_temp);
    }
}

    Context mContext;
    /**
     * Set only by the three-argument constructor and called on every row tap, so it must be
     * non-null for taps to work.
     */
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Starts as an empty list, so an adapter built with the no-argument constructor reports zero
     * rows and never binds.
     */
    ArrayList<common> al_commons=new ArrayList<>();
    /**
     * Leaves the context and listener null; this is only workable while the list stays empty.
     */
    public HomeAdapter() {

    }
    public HomeAdapter(Context mContext, ArrayList<common> al_commons, OnItemClickListener mOnItemClickListener) {
        this.mContext = mContext;
        this.al_commons = al_commons;
        this.mOnItemClickListener = mOnItemClickListener;
    }
    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.home_item, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
            // ll_temp's width is only known after layout, so a global layout listener waits for
            // that pass before giving ll_title the same width.
            ViewTreeObserver vto = holder.ll_temp.getViewTreeObserver(); 
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override 
                public void onGlobalLayout() {
                    // The listener removes itself first, so it runs once per bind rather than on
                    // every later layout pass.
                    holder.ll_temp.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                    int width = holder.ll_temp.getMeasuredWidth();
                    holder.ll_title.getLayoutParams().width=width;
                }
            });
            // The thumbnail is a square whose side is 30% of the screen width, for example 1080 px
            // wide gives (int)(1080*0.30) = 324 px each way.
            holder.iv_thumb.getLayoutParams().height= (int)(DisplayMetricsHandler.getScreenWidth()*0.30);
            holder.iv_thumb.getLayoutParams().width=(int)(DisplayMetricsHandler.getScreenWidth()*0.30);
                // Only row_type "1" (any case) shows the level bar, loads the thumbnail and fills
                // the step count. Other rows hide and clear them, as a recycled row may show them.
                if (al_commons.get(position).row_type.equalsIgnoreCase("1")) {
                    holder.ll_level_main.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                         .load(al_commons.get(position).thumb_image)
                         .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s,
                                Target<GlideDrawable> glideDrawableTarget,
                                boolean b) {
                            // A missing thumbnail address fails with no exception.
                            if (e != null) {
                                e.printStackTrace();
                                Log.e("onException Adap", e.getMessage() + "");
                            }
                            // Returning false lets Glide go on with its own failure handling for
                            // the target.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable,
                                String s,
                                Target<GlideDrawable> glideDrawableTarget,
                                boolean b, boolean b2) {
                            Log.e("onResourceReady Adap", "sdfs");
                            // Returning false lets Glide put the loaded drawable into iv_thumb
                            // itself.
                            return false;
                        }
                    }).into(holder.iv_thumb);
                    // This needs at least one step. The count is the number of images in the first
                    // step, so 12 images show "12 Steps".
                    holder.tv_description.setText(al_commons.get(position).steps.get(0).images.size() + " Steps");
                }
                else {
                    holder.ll_level_main.setVisibility(View.GONE);
                    Glide.clear(holder.iv_thumb);
                    holder.tv_description.setText("");
                }
            // The title and difficulty are read from Share.all_list at this adapter's position, so
            // that list must hold at least as many entries as al_commons, in the same order.
            holder.tv_title.setText(Share.all_list.get(position).category);
            // The difficulty is matched without regard to case. "easy", "medium" and "hard" set a
            // green, orange or red icon and their label. Any other value sets neither, so the row
            // keeps whatever icon and text the holder already had.
            if (Share.all_list.get(position).type.equalsIgnoreCase("easy")) {
                holder.iv_level.setImageDrawable(mContext.getResources()
                                                         .getDrawable(R.drawable.r_green));

                holder.tv_type.setText(mContext.getResources()
                                               .getString(R.string.txt_easy));
            }
            else if (Share.all_list.get(position).type.equalsIgnoreCase("medium")) {
                holder.iv_level.setImageDrawable(mContext.getResources()
                                                         .getDrawable(R.drawable.r_orange));
                holder.tv_type.setText(mContext.getResources()
                                               .getString(R.string.txt_medium));
            }
            else if (Share.all_list.get(position).type.equalsIgnoreCase("hard")) {
                holder.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.r_red));
                holder.tv_type.setText(mContext.getResources().getString(R.string.txt_hard));
            }
            // position is captured when the row is bound, so the callback gets the index the row
            // had at that moment.
            holder.ll_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
        @Override
        public int getItemCount() {
            // The row count follows al_commons only, not Share.all_list.
            return al_commons.size();
        }
    }
