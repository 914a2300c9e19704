/*
 * Shows one row per product with sliders for its light. A padding row sits at adapter position 0
 * and another at size+1, so product i is at position i+1. mType picks the row layout: single
 * color, bi-color with CCT, or hue/saturation/intensity. Bi-color rows convert between slider
 * progress and Kelvin through mBiColorRange. Releasing a slider writes the product object and
 * passes it with its adapter position to the listener. resetItems and updateItemsOnGroupBroadcast
 * change every product and send a payload to the partial bind, which only moves sliders and labels
 * on single and bi-color rows.
 */
package cn.zenbedex.smartlight.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.BriefProduct;
import cn.zenbedex.smartlight.entity.CctFeature;
import cn.zenbedex.smartlight.util.Util;
import cn.zenbedex.smartlight.views.HSISeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} 简要显示产品列表
 * 能够通过滑动条调节各产品
 */
@SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
public class BriefDeviceRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // These values double as mType. No constant holds 3; setType maps an input of 3 to
    // TYPE_BI_COLOR.
    private static final int TYPE_PADDING = 0; // 顶部和底部填充
    private static final int TYPE_SINGLE_COLOR = 1; // 单色LED产品
    private static final int TYPE_BI_COLOR = 2; // 双色LED产品
    private static final int TYPE_HUE = 4; // 色调饱和强度LED产品

    private final List<BriefProduct> mValues;   // 保存产品的简要信息
    private final OnBarsInRecyclerViewListener mListener;   // 栏目变更后的通知监听器
    private final Context mContext; // 执行的上下文

    // Sets the layout of every product row. Padding rows use it only to pick which top spacer to
    // show.
    private int mType;  // 产品类型
    private int mBiColorRange = CctFeature.BI_COLOR_RANGE_3256; // 有效双色LED范围,默认为3256K

    // Values below TYPE_SINGLE_COLOR or above TYPE_HUE are ignored and the current type stays: 0
    // or 5 changes nothing, and 3 becomes TYPE_BI_COLOR. It does not notify the adapter, so
    // visible rows keep their old layout until the caller refreshes them.
    public void setType(int type){
        if(type < TYPE_SINGLE_COLOR || type > TYPE_HUE)
            return;
        mType = type;
        if(type == TYPE_BI_COLOR + 1){
            mType = TYPE_BI_COLOR;
        }
    }
    public int getType(){
        return mType;
    }

    public int getBiColorRange(){
        return mBiColorRange;
    }
    // Only the two known ranges are accepted; any other value falls back to BI_COLOR_RANGE_3256.
    // Like setType, it triggers no redraw.
    public void setBiColorRange(int range){
        mBiColorRange = range;
        if((range != CctFeature.BI_COLOR_RANGE_2880) && (range != CctFeature.BI_COLOR_RANGE_3256))
            mBiColorRange = CctFeature.BI_COLOR_RANGE_3256;
    }

    /**
     * 重置产品的内部状态
     * 并更新栏目
     */
    public void resetItems() {
        for(int i = 0; i < mValues.size(); i++) {
            mValues.get(i).reset();
            List<Object> payload = new ArrayList<>();
            // The RESET tag alone makes a one-element payload, so the partial bind skips its
            // UPDATE branch and shows 100% power and the range's maximum CCT.
            payload.add(RESET);
            // i + 1 skips the top padding row.
            notifyItemChanged(i + 1, payload);
        }
    }

    /**
     * 重置双色LED产品的CCT值的内部状态
     */
    public void resetItemsCCT(){
        for(int i = 0; i < mValues.size(); i++) {
            // Only the CCT for the current range is set: 8000 for the 2880 range, 5600 otherwise.
            // The other range's value is left as is, and no row is notified, so bound rows keep
            // showing the old CCT until they are rebound.
            if(mBiColorRange == CctFeature.BI_COLOR_RANGE_2880) {
                mValues.get(i).setCct_2880(8000);
            }else{
                mValues.get(i).setCct_3256(5600);
            }
        }
    }

    /**
     * 将组广播的产品状态复制到所有产品并更新栏目
     * @param item 广播的产品状态
     */
    public void updateItemsOnGroupBroadcast(BriefProduct item){
        for(int i = 0; i < mValues.size(); i++) {
            mValues.get(i).copy(item);
            List<Object> payload = new ArrayList<>();
            // The payload is [UPDATE, power, cct], exactly three elements, which the partial bind
            // checks before reading the values. The CCT sent belongs to the current mBiColorRange.
            payload.add(UPDATE);
            payload.add(item.getPower());
            if(mBiColorRange == CctFeature.BI_COLOR_RANGE_3256){
                payload.add(item.getCct_3256());
            }else{
                payload.add(item.getCct_2880());
            }
            notifyItemChanged(i + 1, payload);
        }
    }

    // The type is stored as given, without the range check and the 3-to-2 folding done by setType.
    // The list is held by reference, so any change the caller makes to it must be followed by a
    // notify call.
    public BriefDeviceRecyclerViewAdapter(Context context, List<BriefProduct> items,
                                          OnBarsInRecyclerViewListener listener, int type) {
        mValues = items;
        mListener = listener;
        mType = type;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // The default branch handles TYPE_SINGLE_COLOR and any type not matched. Its place between
        // the cases does not change Java switch matching.
        switch (viewType) {
            case TYPE_BI_COLOR:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_brief_bi_color, parent, false);
                return new BicolorViewHolder(v);
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_brief_single_color, parent, false);
                return new SingleColorViewHolder(v);
            case TYPE_HUE:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_brief_hue, parent, false);
                return new HueViewHolder(v);
            case TYPE_PADDING:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_padding, parent, false);
                return new PaddingViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // With an empty list there are still two padding rows, at positions 0 and 1.
        if(position == 0 || position == mValues.size()+1)
            return TYPE_PADDING;
        return mType;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The padding check must come first, because the holder at these positions is a
        // PaddingViewHolder and casting it to a product holder would fail.
        if(position == 0 || position == mValues.size()+1)
            setupPaddingView((PaddingViewHolder)holder, position);
        else{
            // This dispatch mirrors onCreateViewHolder, so the cast matches the holder created for
            // mType. mType must not change between create and bind without a data-set refresh, or
            // these casts would meet a holder of another class.
            switch (mType) {
                case TYPE_BI_COLOR:
                    setupBicolorViewHolder((BicolorViewHolder) holder, position);
                    break;
                default:
                    setupSingleColorViewHolder((SingleColorViewHolder)holder, position);
                    break;
                case TYPE_HUE:
                    setupHueViewHolder((HueViewHolder) holder, position);
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // Empty payloads ask for a normal rebind. Padding rows have no sliders, so they always
        // take the full path.
        if(payloads == null || payloads.isEmpty() || position == 0 || position == mValues.size()+1) {
            onBindViewHolder(holder, position);
        } else {
            int cctProgress;
            int cct;
            // Defaults for a RESET payload are 100% power and the maximum progress and Kelvin of
            // the current range.
            int power = 100;
            cctProgress = CctFeature.getMaxProgress(mBiColorRange);
            cct = CctFeature.getMaxCCT(mBiColorRange);
            // Only the first payload is read; it is expected to be the list built by resetItems or
            // updateItemsOnGroupBroadcast.
            ArrayList items = (ArrayList)payloads.get(0);
            // Example: the payload [UPDATE, 60, 4000] sets the power bar to 60 and converts 4000 K
            // into a CCT progress for mBiColorRange.
            if((items.size() == 3) && ((int)items.get(0) == UPDATE)) {
                power = (int) items.get(1);
                cctProgress = CctFeature.trueCctToProgress((int) items.get(2), mBiColorRange);
                cct = (int)items.get(2);
            }
            switch (mType) {
                case TYPE_BI_COLOR:
                    BicolorViewHolder bicolorViewHolder = (BicolorViewHolder) holder;
                    bicolorViewHolder.mPowerBar.setProgress(power);
                    bicolorViewHolder.mPowerValueView.setText(power + "%");
                    // The CCT bar max is not set here; it keeps the value from the last full bind.
                    bicolorViewHolder.mCctBar.setProgress(cctProgress);
                    bicolorViewHolder.mCctValueView.setText(cct + "K");
                    break;
                default:
                    SingleColorViewHolder singleColorViewHolder = (SingleColorViewHolder)holder;
                    singleColorViewHolder.mPowerBar.setProgress(power);
                    singleColorViewHolder.mPowerValueView.setText(power + "%");
                    break;
                case TYPE_HUE:
                    // Hue rows ignore the payload values and rebind fully from the product, which
                    // both payload producers have already updated.
                    setupHueViewHolder((HueViewHolder) holder, position);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the top and bottom padding.
        return mValues.size()+2;
    }

    /** 单色LED产品 **/
    public static class SingleColorViewHolder extends RecyclerView.ViewHolder {

        public final View mView; // 根视图
        public final TextView mLightView; // 灯号
        public final TextView mPowerValueView; // 功率
        public final SeekBar mPowerBar; // 滑动条控件
        /**
         * Set on each bind and read by the slider listeners on release, so it points at the
         * product the row currently shows.
         */
        public BriefProduct mItem; // 产品对象

        public SingleColorViewHolder(View view) {
            super(view);
            mView = view;
            mLightView = (TextView) view.findViewById(R.id.power_light_brief_item_single);
            mPowerValueView = (TextView) view.findViewById(R.id.power_percentage_brief_item_single);
            mPowerBar = (SeekBar) view.findViewById(R.id.power_bar_brief_item_single);
        }
    }

    /** 双色LED产品 **/
    public static class BicolorViewHolder extends RecyclerView.ViewHolder {

        public final View mView; // 根视图
        public final TextView mLightView; // 灯号
        public final TextView mPowerValueView; // 功率
        public final SeekBar mPowerBar; // 滑动条控件
        public final TextView mCctValueView; // 色温
        public final SeekBar mCctBar; // 滑动条控件
        public BriefProduct mItem; // 产品对象

        public BicolorViewHolder(View view) {
            super(view);
            mView = view;
            mLightView = (TextView) view.findViewById(R.id.bi_light_brief_item);
            mPowerValueView = (TextView) view.findViewById(R.id.power_percentage_brief_item);
            mPowerBar = (SeekBar) view.findViewById(R.id.power_bar_brief_item);
            mCctValueView = (TextView) view.findViewById(R.id.cct_percentage_brief_item);
            mCctBar = (SeekBar) view.findViewById(R.id.cct_bar_brief_item);
        }
    }

    /** Hue类型的LED产品 **/
    public static class HueViewHolder extends RecyclerView.ViewHolder {

        public final View mView; // 根视图
        public final TextView mLightView; // 灯号
        public final TextView mIntensityValueView; // 功率
        public final HSISeekBar mHsiBar; // HSI滑动条控件
        public final TextView mSaturationValueView; // 饱和度
        public final TextView mHueValueView; // 色调
        public BriefProduct mItem; // 产品对象

        public HueViewHolder(View view) {
            super(view);
            mView = view;
            mLightView = (TextView) view.findViewById(R.id.hue_light_brief_item);
            mIntensityValueView = (TextView) view.findViewById(R.id.intensity_percentage_brief_item);
            mHueValueView = (TextView) view.findViewById(R.id.hue_percentage_brief_item);
            mSaturationValueView = (TextView) view.findViewById(R.id.saturation_percentage_brief_item);
            mHsiBar = (HSISeekBar) view.findViewById(R.id.hsi_bars_brief_item);
            // The bar receives the three value labels once per holder; setupHueViewHolder only
            // writes their text at bind time.
            mHsiBar.setIntenLabel(mIntensityValueView);
            mHsiBar.setSaturationLabel(mSaturationValueView);
            mHsiBar.setHueLabel(mHueValueView);
        }
    }

    /** 顶部和底部填充视图 **/
    public static class PaddingViewHolder extends RecyclerView.ViewHolder {

        public final View mTopPaddingSingleColor; // 单色顶部填充用来支撑
        public final View mTopPaddingBiColor; // 双色顶部填充用来支撑
        public final View mToppaddingHue; // Hue类型顶部填充用来支撑
        public final View mBottomPadding; // 底部填充用来支撑

        public PaddingViewHolder(View view) {
            super(view);
            // All four spacers live in one layout, and setupPaddingView shows exactly one of them
            // per padding row.
            mTopPaddingSingleColor = view.findViewById(R.id.item_top_padding_single);
            mTopPaddingBiColor = view.findViewById(R.id.item_top_padding_bi);
            mToppaddingHue = view.findViewById(R.id.item_top_padding_hue);
            mBottomPadding = view.findViewById(R.id.item_bottom_padding);
        }
    }

    /** 设置单色ViewHolder **/
    private void setupSingleColorViewHolder(final SingleColorViewHolder holder, final int position) {
        // position - 1 undoes the top padding offset, and the light number shown is the 1-based
        // position.
        holder.mItem = mValues.get(position -1);
        holder.mLightView.setText(Util.toTwoDigits(position));
        holder.mPowerValueView.setText(holder.mItem.getPower() + "%");
        holder.mPowerBar.setProgress(holder.mItem.getPower());

        // A new listener on each bind replaces the one from the row's previous product, so the
        // captured position matches the row now shown.
        holder.mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            /** 更新X%标签 **/
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires on programmatic setProgress, since fromUser is not checked,
                // which keeps the label in step with the bar.
                holder.mPowerValueView.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The product is written only on release. The listener gets the adapter position,
                // which is the product index + 1.
                holder.mItem.setPower(seekBar.getProgress());
                mListener.onBarsStopTouch(holder.mItem, position);
            }
        });
    }

    /** 设置双色ViewHolder **/
    private void setupBicolorViewHolder(final BicolorViewHolder holder, final int position) {
        holder.mItem = mValues.get(position -1);
        holder.mLightView.setText(Util.toTwoDigits(position));
        holder.mPowerValueView.setText(holder.mItem.getPower() + "%");
        holder.mPowerBar.setProgress(holder.mItem.getPower());

        holder.mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            /** 更新X%标签 **/
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                holder.mPowerValueView.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                holder.mItem.setPower(seekBar.getProgress());
                mListener.onBarsStopTouch(holder.mItem, position);
            }
        });

        // The CCT stored for the active range is shown. Max is set before progress, so the
        // progress is not clamped to the max of the other range.
        holder.mCctValueView.setText(holder.mItem.getCct(mBiColorRange) + "K");
        holder.mCctBar.setMax(CctFeature.getMaxProgress(mBiColorRange));
        holder.mCctBar.setProgress(CctFeature.trueCctToProgress(holder.mItem.getCct(mBiColorRange), mBiColorRange));

        // The track drawable differs for each range.
        if(mBiColorRange == CctFeature.BI_COLOR_RANGE_3256)
            holder.mCctBar.setProgressDrawable(mContext.getDrawable(R.drawable.light_ct_bar_style));
        else
            holder.mCctBar.setProgressDrawable(mContext.getDrawable(R.drawable.ct_bar_style));

        holder.mCctBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /** 更新XK标签 **/
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows Kelvin converted from the progress, not the raw progress.
                holder.mCctValueView.setText(CctFeature.progressToTrueCct(progress, mBiColorRange) +"K");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, progress is converted back to Kelvin and stored under the active
                // range before the listener is told.
                holder.mItem.setCct(CctFeature.progressToTrueCct(seekBar.getProgress(), mBiColorRange), mBiColorRange);
                mListener.onBarsStopTouch(holder.mItem, position);
            }
        });
    }

    /** 设置Hue类型ViewHolder **/
    private void setupHueViewHolder(final HueViewHolder holder, final int position) {
        holder.mItem = mValues.get(position -1);
        holder.mLightView.setText(Util.toTwoDigits(position));

        // 强度条
        holder.mIntensityValueView.setText(holder.mItem.getIntensity() + "%");
        // HSI bar index 0 is intensity, 1 is hue and 2 is saturation, matching the label set just
        // before each call.
        holder.mHsiBar.setProgress(0, holder.mItem.getIntensity());

        // 色调条
        holder.mHueValueView.setText(holder.mItem.getHue()+"°");
        holder.mHsiBar.setProgress(1, holder.mItem.getHue());

        // 饱和度条
        holder.mSaturationValueView.setText(holder.mItem.getSaturation()+"%");
        holder.mHsiBar.setProgress(2, holder.mItem.getSaturation());

        // Each per-bar stop callback stores only its own value; onAnyStopTrackingTouch is the one
        // that reports the product to the listener.
        holder.mHsiBar.setBarChangeListener(new HSISeekBar.OnHSISeekbarChangeListener() {
            @Override
            public void onAnyStopTrackingTouch(SeekBar seekBar) {
                mListener.onBarsStopTouch(holder.mItem, position);
            }

            @Override
            public void onIntensityStopTrackingTouch(SeekBar seekBar) {
                holder.mItem.setIntensity(seekBar.getProgress());
            }

            @Override
            public void onHueStopTrackingTouch(SeekBar seekBar) {
                holder.mItem.setHue(seekBar.getProgress());
            }

            @Override
            public void onSaturationStopTrackingTouch(SeekBar seekBar) {
                holder.mItem.setSaturation(seekBar.getProgress());
            }
        });
    }

    /** 设置填充ViewHolder **/
    private void setupPaddingView(PaddingViewHolder holder, final int position) {
        // The top row shows the spacer that matches mType's row layout, with single color as the
        // default; the bottom row shows only the bottom spacer.
        if (position == 0) {
            holder.mBottomPadding.setVisibility(View.GONE);
            switch (mType) {
                case TYPE_BI_COLOR:
                    holder.mTopPaddingSingleColor.setVisibility(View.GONE);
                    holder.mTopPaddingBiColor.setVisibility(View.VISIBLE);
                    holder.mToppaddingHue.setVisibility(View.GONE);
                    break;
                case TYPE_HUE:
                    holder.mTopPaddingSingleColor.setVisibility(View.GONE);
                    holder.mTopPaddingBiColor.setVisibility(View.GONE);
                    holder.mToppaddingHue.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.mTopPaddingSingleColor.setVisibility(View.VISIBLE);
                    holder.mTopPaddingBiColor.setVisibility(View.GONE);
                    holder.mToppaddingHue.setVisibility(View.GONE);
                    break;
            }
        } else if (position == mValues.size()+1) {
            holder.mTopPaddingSingleColor.setVisibility(View.GONE);
            holder.mTopPaddingBiColor.setVisibility(View.GONE);
            holder.mToppaddingHue.setVisibility(View.GONE);
            holder.mBottomPadding.setVisibility(View.VISIBLE);
        }
    }

    /** 栏目变更通知接口 **/
    public interface OnBarsInRecyclerViewListener {
        /**
         * barIndex is the adapter position, so the product index is barIndex - 1.
         */
        void onBarsStopTouch(BriefProduct item, final int barIndex);
    }

    // Payload tags are read as element 0 of the payload list. They are compared only with each
    // other, never with the view type constants.
    private static final int RESET = 0;
    private static final int UPDATE = 1;
}
