/*
 * Shows daily location updates in a RecyclerView as a mix of plain section header rows and
 * detailed card rows. getItemViewType reads each entry's section flag, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills either the header title or the card from the
 * same DailyUpdates entry. The adapter keeps the caller's list by reference, so insertItem changes
 * that list and then tells the RecyclerView about the new row. Delete requests leave the adapter
 * only through the listener registered with setOnItemClickListener.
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

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.model.DailyUpdates;
import ser.dhanu.sec.evmtracking.utility.Constants;

public class AdapterDailyUpdates extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so all instances share it, and each new adapter overwrites it with its own list.
     */
    static List<DailyUpdates> dbData = Collections.emptyList();
    String searchText = "";

    public interface OnItemClickListener {
        void onItemClick(View view, DailyUpdates obj, int pos, String type);
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds the caller's list itself, not a copy, so edits made through insertItem show up in the
     * caller's list and the reverse.
     */
    private List<DailyUpdates> items = new ArrayList<DailyUpdates>();

    /**
     * View type codes returned by getItemViewType and read back by onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_SECTION = 0;

    private Context ctx;

    public AdapterDailyUpdates(Context context, List<DailyUpdates> items) {
        this.items = items;
        this.dbData = items;
        this.ctx = context;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder vh;
        // Any type other than VIEW_ITEM, which here can only be VIEW_SECTION, gets the section
        // layout.
        if (type == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            vh = new OriginalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
            vh = new SectionViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The entry is fetched before the type check because both row kinds read from it, and
        // header rows use only its State.
        final DailyUpdates dailyUpdate = items.get(position);

        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;

            // 1. Animation
            view.lyt_parent.setAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_scale_animation));

            // 2. Dynamic Theming: Location Tracker Update (green soft colors)
            view.iconContainer.setBackgroundResource(R.drawable.bg_circle_soft_green);
            // The icon and its tint are set on every bind because holders are recycled between
            // rows and must not keep another row's look.
            view.ivCardIcon.setImageResource(R.drawable.ic_location_on_24);
            ImageViewCompat.setImageTintList(view.ivCardIcon, ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.status_success)));

            // 3. Header
            view.tvOrderNo.setText("Daily Transit Update");

            // 4. Location Label
            view.tvState.setVisibility(View.VISIBLE);
            // State and district codes are turned into display names through Constants. The
            // district lookup also needs the state code, and the two names are joined with a
            // bullet.
            view.tvState.setText(Constants.getStateName(dailyUpdate.State, ctx) + "  •  " + Constants.getDistrictName(dailyUpdate.District, dailyUpdate.State, ctx));
            // tvDistrict is hidden because the joined text in tvState already carries the
            // district.
            view.tvDistrict.setVisibility(View.GONE);

            // 5. Date Chip
            view.tvDate.setVisibility(View.VISIBLE);
            view.tvDate.setBackgroundResource(R.drawable.bg_badge_soft_green);
            view.tvDate.setTextColor(ContextCompat.getColor(ctx, R.color.status_success));
            view.tvDate.setText(dailyUpdate.Date);

            // 6. Hide Options Menu
            view.buttonViewOption.setVisibility(View.GONE);

            // 7. Hide EVM Metric Box and Show Info Box
            view.llEvmMetrics.setVisibility(View.GONE);
            view.llInfoBox.setVisibility(View.VISIBLE);
            view.tvBoxLabel.setText("WORK / MOVEMENT STATUS");
            // The Work field fills the info box, which is the only part of the card that shows
            // update content besides place and date.
            view.tvBoxNo.setText(dailyUpdate.Work);

            // 8. Hide Transport Vehicle Data
            view.rlOption.setVisibility(View.GONE);
            view.tvUnitType.setVisibility(View.GONE);
            view.tvUnitNo.setVisibility(View.GONE);

            // 9. Remarks/Status Banner
            view.tvReason.setVisibility(View.VISIBLE);
            view.tvReason.setText("Location update stored offline");

            // 10. Menu Options
            view.buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A new popup is built on each click and anchored to the options button.
                    PopupMenu popup = new PopupMenu(ctx, view.buttonViewOption);
                    popup.inflate(R.menu.custom_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the delete item is handled. It reports type "D" with the
                            // position captured at bind time, and it consumes the click even when
                            // no listener is set. Any other item returns false, so the click is
                            // not consumed.
                            if (item.getItemId() == R.id.menu_custom_delete) {
                                if (mOnItemClickListener != null) {
                                    mOnItemClickListener.onItemClick(v, items.get(position), position, "D");
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });

        } else {
            SectionViewHolder view = (SectionViewHolder) holder;
            // Section rows show the raw State value as their title, with no name lookup.
            view.title_section.setText(dailyUpdate.State);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Entries whose section flag is true become headers, and all others become cards.
        return (!items.get(position).section) ? VIEW_ITEM : VIEW_SECTION;
    }

    /**
     * Takes an int, so it overloads Object.notify() instead of replacing it. It only asks the
     * RecyclerView to rebind that one row.
     */
    public void notify(int position) {
        notifyItemChanged(position);
    }

    /**
     * The position must lie between 0 and the list size, as List.add requires. The list is changed
     * first so that the rebind triggered by notifyItemInserted sees the new entry.
     */
    public void insertItem(int position, DailyUpdates data) {
        items.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter. The lookups below
     * expect history_item to contain every listed id.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView tvState, tvDistrict, tvOrderNo, tvDate, tvReason, tvBoxNo, tvUnitNo, tvUnitType, tvBoxLabel, buttonViewOption;
        public RelativeLayout rlOption;
        public View lyt_parent, llEvmMetrics, llInfoBox, iconContainer;
        public ImageView ivCardIcon, deleteImageView, shareImageView;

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

    /**
     * Static because it touches only its own title view.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title_section;

        public SectionViewHolder(View v) {
            super(v);
            title_section = v.findViewById(R.id.title_section);
        }
    }
}
