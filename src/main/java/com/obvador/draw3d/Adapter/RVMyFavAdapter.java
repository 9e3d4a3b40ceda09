/*
 * Shows the saved favourites in swipeable rows of the swipeable_home_item layout, reading every
 * field from the list it is given. Swiping a row reveals a delete area. Tapping it opens a confirm
 * dialog, and on OK the entry is deleted in the database by its category, removed from the list,
 * and Share.datalist is reloaded from the database before the listener is told. A tap on the row's
 * surface goes to the same listener. Each bind closes the swipe and resets the visibility and
 * colours that a "3" row changes, because holders are reused across row types.
 */
package com.obvador.draw3d.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.obvador.draw3d.Database.DBAdapter;
import com.obvador.draw3d.Model.common;
import com.obvador.draw3d.R;
import com.obvador.draw3d.Share.DisplayMetricsHandler;
import com.obvador.draw3d.Share.Share;

import java.util.ArrayList;

public class RVMyFavAdapter extends RecyclerView.Adapter<RVMyFavAdapter.ViewHolder> {
/**
 * Caches the views of one swipeable row, including the swipe container and the delete controls
 * behind it.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv_thumb;
    public TextView tv_title;
    public TextView tv_description;
    public TextView tv_type;
    public LinearLayout ll_levels;
    public LinearLayout ll_level_main;
    public LinearLayout ll_row;
    public ImageView iv_level;
    public SwipeLayout swipe;
    public Button btn_delete;
    public TextView tv_delete_msg;
    public LinearLayout ll_delete;
    public LinearLayout ll_title;
    public LinearLayout ll_temp;
    public ViewHolder(View v) {
        super(v);
        iv_thumb = v.findViewById(R.id.iv_thumb);
        tv_title = v.findViewById(R.id.tv_title);
        tv_description = v.findViewById(R.id.tv_description);
        tv_type = v.findViewById(R.id.tv_type);
        ll_levels = v.findViewById(R.id.ll_levels);
        ll_level_main = v.findViewById(R.id.ll_level_main);
        ll_row = v.findViewById(R.id.ll_row);
        iv_level = v.findViewById(R.id.iv_level);
        swipe = v.findViewById(R.id.swipe);
        btn_delete = v.findViewById(R.id.btn_delete);
        tv_delete_msg = v.findViewById(R.id.tv_delete_msg);
        ll_delete = v.findViewById(R.id.ll_delete);
        ll_title = v.findViewById(R.id.ll_title);
        ll_temp = v.findViewById(R.id.ll_temp);
    }
}

    Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Made in the three-argument constructor and used for the delete and the reload of favourites,
     * so deletes need that constructor.
     */
    DBAdapter dbAdapter;
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Empty by default, so the no-argument constructor gives an adapter with zero rows whose bind
     * code never runs.
     */
    ArrayList<common> al_commons=new ArrayList<>();
    public RVMyFavAdapter() {

    }
    public RVMyFavAdapter(Context context, ArrayList<common> al_commons,
            OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.al_commons = al_commons;
        this.mOnItemClickListener = onItemClickListener;
        // One database helper is created per adapter and shared by every row's delete dialog.
        dbAdapter=new DBAdapter(mContext);
    }

    @Override
    public RVMyFavAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.swipeable_home_item, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // PullOut makes the bottom view slide in beside the surface. Closing on every bind stops a
        // reused holder from showing up already swiped open.
        holder.swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipe.close();
        // The thumbnail is a square of 30% of the screen width, for example 720 px gives 216 px
        // each side.
        holder.iv_thumb.getLayoutParams().height= (int)(DisplayMetricsHandler.getScreenWidth()*0.30);
        holder.iv_thumb.getLayoutParams().width=(int)(DisplayMetricsHandler.getScreenWidth()*0.30);
        // ll_title can only take ll_temp's width after layout, so a listener waits for the layout
        // pass.
        ViewTreeObserver vto = holder.ll_temp.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override 
            public void onGlobalLayout() {
                // The listener removes itself so it copies the width just once per bind.
                holder.ll_temp.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                int width = holder.ll_temp.getMeasuredWidth();
                holder.ll_title.getLayoutParams().width=width;
            }
        });
            // row_type "1" is a full row with level bar and step count. "3" hides the description,
            // level bar and thumbnail and recolours title and background. Any other value shows
            // the thumbnail without a level bar and with an empty description. A recycled holder
            // may have been a "3" row, so the description, thumbnail and title colour are reset.
            holder.tv_description.setVisibility(View.VISIBLE);
            holder.iv_thumb.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.text_primary));
            if (al_commons.get(position).row_type.equalsIgnoreCase("1")) {
                holder.ll_level_main.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(al_commons.get(position).thumb_image).into(holder.iv_thumb);
                // The first step must exist. Its image count becomes the text, for example 5
                // images give "5 Steps".
                holder.tv_description.setText(al_commons.get(position).steps.get(0).images.size() + " Steps");
            }
            else if (al_commons.get(position).row_type.equalsIgnoreCase("3")) {
                holder.tv_description.setVisibility(View.GONE);
                holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.fav_row_color));
                holder.ll_row.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.ll_level_main.setVisibility(View.GONE);
                holder.iv_thumb.setVisibility(View.GONE);
            }
            else {
                holder.ll_level_main.setVisibility(View.GONE);
                Glide.with(mContext).load(al_commons.get(position).thumb_image).into(holder.iv_thumb);
                holder.tv_description.setText("");
            }
            // Unlike the home list, the title and difficulty come from this adapter's own list.
            holder.tv_title.setText(al_commons.get(position).category);
            // "easy", "medium" and "hard" in any case pick the icon and label. Other values leave
            // the holder's previous icon and text in place.
            if (al_commons.get(position).type.equalsIgnoreCase("easy")) {
                holder.iv_level.setImageDrawable(mContext.getResources()
                                                         .getDrawable(R.drawable.r_green));
                holder.tv_type.setText(mContext.getResources()
                                               .getString(R.string.txt_easy));
            }
            else if (al_commons.get(position).type.equalsIgnoreCase("medium")) {
                holder.iv_level.setImageDrawable(mContext.getResources()
                                                         .getDrawable(R.drawable.r_orange));
                holder.tv_type.setText(mContext.getResources()
                                               .getString(R.string.txt_medium));
            }
            else if (al_commons.get(position).type.equalsIgnoreCase("hard")) {
                holder.iv_level.setImageDrawable(mContext.getResources()
                                                         .getDrawable(R.drawable.r_red));
                holder.tv_type.setText(mContext.getResources()
                                               .getString(R.string.txt_hard));
            }
            // The delete area is behind the swipe surface, so this runs only after the user has
            // swiped the row open.
            holder.ll_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
                    builder.setMessage(mContext.getResources()
                                               .getString(R.string.delete_alert_mgs));
                    builder.setPositiveButton(mContext.getResources()
                                                      .getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The database row is deleted by category, so every saved entry with
                            // that category is affected.
                            dbAdapter.deleteDrawDetails(al_commons.get(position).category);
                            // position is the index captured at bind time. The full rebind below
                            // refreshes the captured index of each remaining row.
                            al_commons.remove(position);
                            // The removal notice animates the row out, and the range change and
                            // full rebind give each later row its shifted position for its click
                            // handlers.
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, al_commons.size());
                            notifyDataSetChanged();
                            // The shared favourites list is emptied and then replaced by a fresh
                            // query, so readers of Share.datalist see the database after the
                            // delete.
                            Share.datalist.clear();
                            Share.datalist=dbAdapter.getFavData();
                            // The listener gets the delete view and the removed position after the
                            // data has changed, so it can tell this call from a surface tap by the
                            // view.
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    });
                    builder.setNegativeButton(mContext.getResources()
                                                      .getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rebinding every row runs swipe.close() in each bind, which shuts the
                            // row the user had swiped open.
                            notifyDataSetChanged();
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
            // Only the surface view gets the tap handler, so taps on the revealed delete area do
            // not also open the item.
            holder.swipe.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
        @Override
        public int getItemCount() {
            // The count follows al_commons, which shrinks by one after each confirmed delete.
            return al_commons.size();
        }
    }
