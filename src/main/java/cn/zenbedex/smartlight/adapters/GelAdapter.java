/*
 * Shows the gel choices with three padding cells before them and three after, so gel n sits at
 * adapter position n + SPAN_COUNT. mSelectedPosition holds the highlighted cell as an adapter
 * position, or -1 when nothing is selected. Clicks, selectedItem and resetSelectedItem move the
 * selection and redraw the old and new cells. A click redraws with a SELECTED_STATUS_CHANGED
 * payload that only recolors the cell, while the public methods trigger full rebinds.
 */
package cn.zenbedex.smartlight.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.GelList;

import java.util.ArrayList;
import java.util.List;

/**
 * RecylerView adapter为gel选项
 */
public class GelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of padding cells at each end; every gel index is offset by it.
     */
    private static final int SPAN_COUNT = 3;

    private static int PADDING = 0;
    private static int ITEM = 1;
    private static int SELECTED_STATUS_CHANGED = 100;

    /**
     * Shared by all instances; the constructor's isEmpty check keeps it to the single tag.
     */
    private static List<Object> PARAMS = new ArrayList<Object>();

    private GelList mGelList;
    private OnGelItemClickListener itemClickListener;
    /**
     * Adapter position of the selected cell, or -1 when none is selected.
     */
    private int mSelectedPosition = -1;
    private Context mContext;

    public GelAdapter(Context context, OnGelItemClickListener listener) {
        if (PARAMS.isEmpty()) {
            PARAMS.add(SELECTED_STATUS_CHANGED);
        }
        this.mGelList = new GelList(context);
        this.itemClickListener = listener;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Example: 10 gels give 16 cells, with positions 0-2 and 13-15 as padding.
        return mGelList.getGelItemCount() + SPAN_COUNT * 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position < SPAN_COUNT || position >= getItemCount() - SPAN_COUNT) ?
                PADDING : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        if (viewType == PADDING) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gel_padding,
                    parent, false);
            holder = new PaddingHolder(v);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gel,
                    parent, false);
            holder = new GelHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM) {
            // Position 3 is gel 0.
            int gelNum = position - SPAN_COUNT;
            GelHolder itemHolder = (GelHolder)holder;
            // The selected cell gets the highlight tint and white text, the others the default
            // tint and light gray text. The partial bind repeats the same colors.
            if(position == mSelectedPosition) {
                itemHolder.root.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(52, 152, 222)));
                itemHolder.nameView.setTextColor(Color.WHITE);
            } else {
                itemHolder.root.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(37, 37, 39)));
                itemHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            }

            itemHolder.nameView.setText(mGelList.getGelName(gelNum));
            ColorStateList cs = ColorStateList.valueOf(mGelList.getGelColorInt(gelNum));
            itemHolder.colorIndicatorView.setBackgroundTintList(cs);
        } else if (position < SPAN_COUNT) {
            PaddingHolder paddingHolder = (PaddingHolder)holder;
            paddingHolder.top.setVisibility(View.VISIBLE);
            paddingHolder.bottom.setVisibility(View.GONE);
        }else {
            PaddingHolder paddingHolder = (PaddingHolder)holder;
            paddingHolder.top.setVisibility(View.GONE);
            paddingHolder.bottom.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i,
                                 @NonNull List<Object> payloads) {
        // Only a payload whose first element is SELECTED_STATUS_CHANGED takes the light path,
        // which recolors the cell without touching its name or gel color. Positions below
        // SPAN_COUNT and any other payload get a full rebind.
        if (i > SPAN_COUNT - 1 && (!payloads.isEmpty()) &&
                (int)payloads.get(0) == SELECTED_STATUS_CHANGED) {
            GelHolder gelHolder = (GelHolder)holder;
            if(i == mSelectedPosition) {
                gelHolder.root.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(52, 152, 222)));
                gelHolder.nameView.setTextColor(Color.WHITE);
            } else {
                gelHolder.root.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(37, 37, 39)));
                gelHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            }
        } else {
            onBindViewHolder(holder, i);
        }

    }

    public int getSelectedGelNum() {
        // With no selection this returns -1 - SPAN_COUNT, which is -4, not -1.
        return mSelectedPosition - SPAN_COUNT;
    }

    /**
     * Clears the selection. The previous cell is redrawn if there was one.
     */
    public void resetSelectedItem() {
        int last = mSelectedPosition;
        mSelectedPosition = -1;
        // The old cell gets a full rebind, since no payload is passed.
        if (last != -1)
            notifyItemChanged(last);
    }

    public void selectedItem(int gelNum) {
        int last = mSelectedPosition;
        // Example: gel 5 becomes position 8. Both the new and the old cell are fully rebound, and
        // the click listener is not called.
        mSelectedPosition = gelNum + SPAN_COUNT;
        notifyItemChanged(mSelectedPosition);
        if (last != -1)
            notifyItemChanged(last);
    }

    public interface OnGelItemClickListener {
        void onGelClick(int gelNum);
    }

    class GelHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View colorIndicatorView;
        private View root;

        GelHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.gel_name);
            this.colorIndicatorView = view.findViewById(R.id.gel_color);
            this.root = view.findViewById(R.id.gel_layout);
            root.setOnClickListener(v -> {
                // The old cell is redrawn with the payload before the selection moves, then the
                // new one.
                if(mSelectedPosition != -1)
                    notifyItemChanged(mSelectedPosition, SELECTED_STATUS_CHANGED);
                // Reads the holder's position at click time, so it stays correct after items
                // shift.
                mSelectedPosition = getBindingAdapterPosition();
                notifyItemChanged(mSelectedPosition, SELECTED_STATUS_CHANGED);
                if(itemClickListener != null)
                    itemClickListener.onGelClick(mSelectedPosition - SPAN_COUNT);
            });
        }
    }

    class PaddingHolder extends RecyclerView.ViewHolder {
        private View top;
        private View bottom;

        PaddingHolder(View view) {
            super(view);
            // Both spacers live in one layout, and onBindViewHolder shows one of them based on
            // position.
            this.top = view.findViewById(R.id.gel_top_padding);
            this.bottom = view.findViewById(R.id.gel_bottom_padding);
        }
    }
}
