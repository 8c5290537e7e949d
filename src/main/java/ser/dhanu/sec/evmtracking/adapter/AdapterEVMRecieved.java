/*
 * Shows received EVM stock entries in a RecyclerView as section header rows and receipt cards.
 * getItemViewType reads each entry's section flag, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder fills each card with four received counts, and pairs each count with a
 * target read from the app session through EVMApp.getSession(). The caller's list is kept by
 * reference, so insertItem changes it directly before notifying the view. Delete choices go out
 * only through the listener registered with setOnItemClickListener, tagged "D".
 */
package ser.dhanu.sec.evmtracking.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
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

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.model.EVM;
import ser.dhanu.sec.evmtracking.utility.Constants;

public class AdapterEVMRecieved extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every instance shares it, and each new adapter overwrites it with its own list.
     */
    static List<EVM> dbData = Collections.emptyList();
    String searchText = "";

    public interface OnItemClickListener {
        void onItemClick(View view, EVM obj, int pos, String type);
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds the caller's list itself, not a copy, so insertItem edits the caller's list too.
     */
    private List<EVM> items = new ArrayList<EVM>();

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder, where any
     * value other than VIEW_ITEM gets the section layout.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_SECTION = 0;

    private Context ctx;

    public AdapterEVMRecieved(Context context, List<EVM> items) {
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
        final EVM evm = items.get(position);

        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;

            // 1. Animation
            view.lyt_parent.setAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_scale_animation));

            // 2. Dynamic Theming: EVM Stock Details (Using the Standard Primary Blue Soft Colors)
            view.iconContainer.setBackgroundResource(R.drawable.bg_circle_soft_blue);
            view.ivCardIcon.setImageResource(R.drawable.ic_inventory_24);
            ImageViewCompat.setImageTintList(view.ivCardIcon, ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.colorPrimary)));

            // 3. Header
            view.tvOrderNo.setText("EVM Stock Receipt");

            // 4. Location Label
            String stateName = Constants.getStateName(evm.State, ctx);
            // The district lookup also needs the state code, since the district is resolved within
            // its state.
            String distName = Constants.getDistrictName(evm.District, evm.State, ctx);
            // Both names must be non-empty to use the joined form. For example, a state name
            // paired with an empty district name gives the fixed text "ECIL Unit Receipt" instead.
            String locationText = (!TextUtils.isEmpty(stateName) && !TextUtils.isEmpty(distName))
                    ? stateName + "  •  " + distName
                    : "ECIL Unit Receipt";

            view.tvState.setVisibility(View.VISIBLE);
            view.tvState.setText(locationText);
            // tvDistrict is hidden because tvState already holds the joined location.
            view.tvDistrict.setVisibility(View.GONE);

            // 5. Date Chip
            view.tvDate.setVisibility(View.VISIBLE);
            view.tvDate.setBackgroundResource(R.drawable.bg_badge_soft_blue);
            view.tvDate.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
            view.tvDate.setText(evm.Date);

            // 6. Hide Options Menu
            view.buttonViewOption.setVisibility(View.GONE);

            // 7. Show EVM Metric Box and Hide Info Box
            view.llEvmMetrics.setVisibility(View.VISIBLE);
            // The metric box is shown and the info box hidden here. This is the reverse of the
            // daily update card, which is built from the same history_item layout.
            view.llInfoBox.setVisibility(View.GONE);

            // Load target numbers from app session, defaulting to "0"
            String tBelBu = TextUtils.isEmpty(EVMApp.getSession().getBELBU()) ? "0" : EVMApp.getSession().getBELBU();
            String tBelCu = TextUtils.isEmpty(EVMApp.getSession().getBELCU()) ? "0" : EVMApp.getSession().getBELCU();
            String tEcilBu = TextUtils.isEmpty(EVMApp.getSession().getECILBU()) ? "0" : EVMApp.getSession().getECILBU();
            String tEcilCu = TextUtils.isEmpty(EVMApp.getSession().getECILCU()) ? "0" : EVMApp.getSession().getECILCU();

            // Bind data in metric boxes
            view.tvBelBuVal.setText(evm.BELBU);
            // Each count is shown next to its target, so a received BELBU of 12 against a session
            // target of 40 reads "12" and "/ 40". The counts are shown as stored, with no
            // arithmetic.
            view.tvBelBuTarget.setText("/ " + tBelBu);

            view.tvBelCuVal.setText(evm.BELCU);
            view.tvBelCuTarget.setText("/ " + tBelCu);

            view.tvEcilBuVal.setText(evm.ECILBU);
            view.tvEcilBuTarget.setText("/ " + tEcilBu);

            view.tvEcilCuVal.setText(evm.ECILCU);
            view.tvEcilCuTarget.setText("/ " + tEcilCu);

            // 8. Remarks/Status Banner
            view.tvReason.setVisibility(View.VISIBLE);
            view.tvReason.setText("Received Units / Target Allocation");

            // 9. Menu Options
            view.buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A new popup is built on each click and anchored to the options button.
                    PopupMenu popup = new PopupMenu(ctx, view.buttonViewOption);
                    popup.inflate(R.menu.custom_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the delete item is handled. It passes the position captured at
                            // bind time, and it returns true even when no listener is set. Other
                            // items return false, so they are left unconsumed.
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
            // Section rows show the raw State value as the title, with no name lookup.
            view.title_section.setText(evm.State);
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
     * Takes an int, so it overloads Object.notify() rather than replacing it. It only triggers a
     * rebind of that one row.
     */
    public void notify(int position) {
        notifyItemChanged(position);
    }

    /**
     * The position must be between 0 and the list size, as List.add requires. The list is updated
     * before notifyItemInserted so that the new row binds to the new entry.
     */
    public void insertItem(int position, EVM data) {
        items.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter. The history_item
     * layout must contain both the shared card ids and the metric grid ids.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView tvState, tvDistrict, tvOrderNo, tvDate, tvReason,
                tvBoxNo, tvUnitNo, tvUnitType, buttonViewOption,
                tvBelBuVal, tvBelBuTarget, tvBelCuVal, tvBelCuTarget,
                tvEcilBuVal, tvEcilBuTarget, tvEcilCuVal, tvEcilCuTarget;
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
            buttonViewOption = v.findViewById(R.id.textViewOptions);
            rlOption = v.findViewById(R.id.rlOption);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            llEvmMetrics = v.findViewById(R.id.llEvmMetrics);
            llInfoBox = v.findViewById(R.id.llInfoBox);
            iconContainer = v.findViewById(R.id.iconContainer);
            ivCardIcon = v.findViewById(R.id.ivCardIcon);

            // Allocation matrix elements
            tvBelBuVal = v.findViewById(R.id.tvBelBuVal);
            tvBelBuTarget = v.findViewById(R.id.tvBelBuTarget);
            tvBelCuVal = v.findViewById(R.id.tvBelCuVal);
            tvBelCuTarget = v.findViewById(R.id.tvBelCuTarget);
            tvEcilBuVal = v.findViewById(R.id.tvEcilBuVal);
            tvEcilBuTarget = v.findViewById(R.id.tvEcilBuTarget);
            tvEcilCuVal = v.findViewById(R.id.tvEcilCuVal);
            tvEcilCuTarget = v.findViewById(R.id.tvEcilCuTarget);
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
