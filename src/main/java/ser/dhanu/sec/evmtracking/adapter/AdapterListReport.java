/*
 * Shows a list of Driver entries in a RecyclerView, where entries flagged as section become header
 * rows and the rest become driver cards. getItemViewType turns the section flag into a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills that holder from the
 * entry at the same position. The adapter works on the very list it is given, so insertItem
 * changes the caller's list too. Deletion starts only from a card's popup menu, which hands the
 * entry to the listener set by setOnItemClickListener; with no listener set, the choice is
 * dropped.
 */
package ser.dhanu.sec.evmtracking.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.model.Driver;
import ser.dhanu.sec.evmtracking.utility.Constants;

public class AdapterListReport extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder builds a card only for
     * VIEW_ITEM, and any other code gets a section holder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_SECTION = 0;
    private List<Driver> items = new ArrayList<>();
    String searchText = "";
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Static, so every adapter instance shares it; each constructor points it at that instance's
     * list, replacing the previous one.
     */
    static List<Driver> dbData = Collections.emptyList();

    /**
     * Callback for row actions; type tells which action fired, and the only value sent here is
     * "D", from the popup's delete entry.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, Driver obj, int pos, String type);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Keeps the caller's list by reference instead of copying it, so changes the caller makes
     * later show up after a notify call.
     */
    public AdapterListReport(Context context, List<Driver> items) {
        this.items = items;
        this.dbData = items;
        ctx = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            return new OriginalViewHolder(v);
        } else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
            return new SectionViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Read before the holder check because section rows need it too, for their title.
        Driver p = items.get(position);
        if(holder instanceof AdapterListReport.OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;

            // The animation is set on every bind, so a recycled card replays it each time it
            // scrolls back into view.
            view.lyt_parent.setAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_scale_animation));

            // Every icon, text and visibility below is set on each bind, so a recycled holder
            // keeps nothing from the row it showed before.
            view.iconContainer.setBackgroundResource(R.drawable.bg_circle_soft_indigo);
            view.ivCardIcon.setImageResource(R.drawable.ic_truck_24);
            ImageViewCompat.setImageTintList(view.ivCardIcon,
                    ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.status_indigo)));

            view.tvOrderNo.setText(p.TruckNo);
            view.tvState.setVisibility(View.VISIBLE);
            // State and district codes become display names through the Constants helpers and are
            // joined with a bullet, giving text like "StateName  •  DistrictName"; the district
            // lookup also takes the state.
            view.tvState.setText(Constants.getStateName(p.State, ctx) + "  •  " + Constants.getDistrictName(p.District, p.State, ctx));
            view.tvDistrict.setVisibility(View.GONE);
            view.tvDate.setVisibility(View.GONE);

            view.buttonViewOption.setVisibility(View.VISIBLE);
            view.llEvmMetrics.setVisibility(View.GONE);
            view.llInfoBox.setVisibility(View.VISIBLE);
            view.tvBoxLabel.setText("DRIVER DETAILS");
            view.tvBoxNo.setText(p.DriverName);

            view.rlOption.setVisibility(View.VISIBLE);
            view.tvUnitType.setVisibility(View.VISIBLE);
            view.tvUnitType.setText("Licence: " + p.LicenceNo);
            view.tvUnitNo.setVisibility(View.VISIBLE);
            view.tvUnitNo.setText("Mob: " + p.MobileNo);
            view.tvReason.setVisibility(View.VISIBLE);
            view.tvReason.setText("Tap ⋮ to manage driver record");

            view.buttonViewOption.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time because rows may
                    // have moved since; NO_POSITION or an index past the end returns before
                    // items.get could throw.
                    int adapterPos = view.getAdapterPosition();
                    if (adapterPos == RecyclerView.NO_POSITION || adapterPos >= items.size()) return;
                    PopupMenu popup = new PopupMenu(ctx, view.buttonViewOption);
                    popup.inflate(R.menu.custom_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the delete entry is handled and consumed with true; any other
                            // menu item returns false.
                            if (item.getItemId() == R.id.menu_custom_delete) {
                                    // Position may have changed while the menu was open
                                    int currentPos = view.getAdapterPosition();
                                    if (currentPos != RecyclerView.NO_POSITION && currentPos < items.size()) {
                                        if (mOnItemClickListener != null) {
                                            // Passes the tapped options button, the entry at the
                                            // position re-read after the menu closed, that
                                            // position and the code "D"; the adapter itself
                                            // removes nothing.
                                            mOnItemClickListener.onItemClick(v, items.get(currentPos), currentPos, "D");
                                        }
                                    }
                                    return true;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }else{
            final SectionViewHolder view = (SectionViewHolder) holder;
            // Header rows show the raw State value, unlike cards, which pass it through
            // Constants.getStateName.
            view.title_section.setText(p.State);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an entry with section true at position 0 yields VIEW_SECTION (0), so it is
        // drawn as a header.
        if (!items.get(position).section) {
            return VIEW_ITEM;
        } else {
            return VIEW_SECTION;
        }
    }

    public void notify(int index){
        notifyItemChanged(index);
    }

    /**
     * position may range from 0 to the current size; List.add throws IndexOutOfBoundsException
     * outside it. The entry lands in the caller's list as well.
     */
    public void insertItem(int position, Driver data) {
        items.add(position, data);
        notifyItemInserted(position);
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder{

        public TextView tvState, tvDistrict, tvOrderNo, tvDate, tvReason, tvBoxNo, tvUnitNo, tvUnitType, tvBoxLabel;
        public RelativeLayout rlOption;
        public ImageView deleteImageView,shareImageView;
        public TextView buttonViewOption;
        public View lyt_parent;
        public View llEvmMetrics;
        public View llInfoBox;
        public View iconContainer;
        public ImageView ivCardIcon;
        public OriginalViewHolder(View v) {
            super(v);
            tvState = v.findViewById(R.id.tvState);
            tvDistrict = v.findViewById(R.id.tvDistrict);
            tvOrderNo = v.findViewById(R.id.tvOrderNo);
            tvDate = v.findViewById(R.id.tvDate);
            tvReason = v.findViewById(R.id.tvReason);
            tvBoxNo = v.findViewById(R.id.tvBoxNo);
            tvUnitNo = v.findViewById(R.id.tvUnitNo);
            tvUnitType = v.findViewById(R.id.tvUnitType);
            tvBoxLabel = v.findViewById(R.id.tvBoxLabel);
            buttonViewOption = v.findViewById(R.id.textViewOptions);
            rlOption = v.findViewById(R.id.rlOption);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            llEvmMetrics = v.findViewById(R.id.llEvmMetrics);
            llInfoBox = v.findViewById(R.id.llInfoBox);
            iconContainer = v.findViewById(R.id.iconContainer);
            ivCardIcon = v.findViewById(R.id.ivCardIcon);
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title_section;

        public SectionViewHolder(View v) {
            super(v);
            title_section = v.findViewById(R.id.title_section);
        }
    }
}
