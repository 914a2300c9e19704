/*
 * Drives a group control screen for lights addressed over Bluetooth advertising. A stored display
 * type decides which page is shown: the gel grid, a nested effects or pixel fragment, or none.
 * Toolbar dialogs pick the target group and light. Releases of the power, CCT and HSI bars, moves
 * of the HSI colour picker and reports from the nested pages each become a ControlBroadcast built
 * from the current group and light numbers, which live as Integer tags on two toolbar text views
 * and are read back at every send. mGroupProduct mirrors the last group values so the list adapter
 * can be refreshed, and user choices persist in the activity's preferences.
 */
package cn.zenbedex.smartlight.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.activity.MainActivity;
import cn.zenbedex.smartlight.adapters.BriefDeviceRecyclerViewAdapter;
import cn.zenbedex.smartlight.adapters.GelAdapter;
import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.broadcast.ControlBroadcast;
import cn.zenbedex.smartlight.entity.BriefProduct;
import cn.zenbedex.smartlight.entity.CctFeature;
import cn.zenbedex.smartlight.entity.Feature;
import cn.zenbedex.smartlight.entity.GelFeature;
import cn.zenbedex.smartlight.entity.HSIFeature;
import cn.zenbedex.smartlight.entity.SelectorLightItem;
import cn.zenbedex.smartlight.entity.effects.EffectFactory;
import cn.zenbedex.smartlight.entity.effects.EfxFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelFactory;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.util.Util;
import cn.zenbedex.smartlight.views.HSISeekBar;

import com.github.gzuliyujiang.wheelview.widget.NumberWheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import top.defaults.colorpicker.ColorPickerView;

/**
 * Implements the effect and pixel listener interfaces so the nested EffectsFragment and
 * PixelFragment report changes here. It relies on BleFragment for startAdvertising,
 * startMultiAdvertising and buildBluetoothRestartDialog.
 */
public class BriefDeviceFragment extends BleFragment implements SingleEffectFragment.OnEffectChangeListener,
        SinglePixelFragment.OnPixelEffectChangeListener {
    /**
     * Passed as the timeout, always with the count 2, to every advertising call in this class:
     * group bar releases, picker moves and nested page changes alike.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    // MessageBox Editing Mode
    private static final int HUE_EDIT = 0;
    /**
     * Together with HUE_EDIT, this tells setupEditTextWatcher which range to enforce: 0 to 359 for
     * hue, 0 to 100 for saturation.
     */
    private static final int SAT_EDIT = 1;
    // View Pages Mode
    public static final int PAGE_GEL = 6;
    /**
     * These values are stored under brief_display_type beside MainActivity's PAGE_ values and also
     * go to the adapter's setType. They must stay distinct from those, or setupUIByType would pick
     * the wrong page. The nested-page helpers use the bare literals 7 and 8 for the effect and
     * pixel pages, so changing these numbers needs those literals changed too.
     */
    public static final int PAGE_EFX = 7;
    public static final int PAGE_PIXEL = 8;

    /**
     * Its progress is the power percentage, shown with a "%" label and sent as the first value of
     * both the CCT and the gel feature. It is reset to 100 whenever the target group or light
     * changes.
     */
    private SeekBar mPowerBar;
    /**
     * Its progress is a position on the adapter's bi-color scale. CctFeature converts it to Kelvin
     * for the label and to the advertised form for sending.
     */
    private SeekBar mCctBar;
    private HSISeekBar mHSIBar;
    /**
     * This layout and the power and hue layouts below are hidden by showToolbarByType for every
     * display type.
     */
    private LinearLayout mCctLayout;
    private LinearLayout mPowerLayout;
    private LinearLayout mHueLayout;
    /**
     * showModePageByType sets this list to GONE for every type, so it is never shown. Its adapter
     * still receives type changes and refreshes.
     */
    private RecyclerView mSliderRecyclerView;
    private RecyclerView mGelRecyclerView;
    /**
     * Holds the nested EffectsFragment or PixelFragment, which are added lazily and then shown or
     * hidden by tag.
     */
    private FrameLayout mContainerPage;
    /**
     * Hidden by showModePageByType for every type. The colour picker inside it is still wired and
     * reset.
     */
    private ConstraintLayout mHSIPanPage;
    private ColorPickerView mColorPickerView;
    private Button mPanHue;
    private Button mPanSat;
    /**
     * Its tag holds the target group as an Integer in 0 to 99. Every broadcast parses it at send
     * time, so the tag, not the text, is the source of truth.
     */
    private TextView mGroupText;
    /**
     * Its tag holds the target light number. 0 means all lights and selects Broadcast.Mode.GROUP;
     * any other number selects SINGLE.
     */
    private TextView mLightText;
    private TextView mToolbarTitle;

    /**
     * Group-level state: each bar release updates the matching field and then hands the object to
     * the adapter's updateItemsOnGroupBroadcast. A target change resets it.
     */
    private BriefProduct mGroupProduct;
    private BriefDeviceRecyclerViewAdapter mBriefAdapter;
    private GelAdapter mGelAdapter;
    /**
     * Built on first use by getLightData and reused by every later light picker.
     */
    private List<SelectorLightItem> lightData;
    /**
     * Its visibility is how buildGroupLightControlDialog decides whether to offer the light
     * picker. showToolbarByType makes it visible only for the effect and pixel pages.
     */
    private LinearLayout mLightBtnView;

    /**
     * Filled in onCreate with 99 blank products, which are the rows the adapter is created with.
     */
    private ArrayList<BriefProduct> mList;
    private SharedPreferences mSharedPref;
    /**
     * One editor is shared by all writes. Values put here reach the preferences only on the next
     * apply.
     */
    private SharedPreferences.Editor mEditor;

    public BriefDeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all state comes from preferences in onCreate and onCreateView.
     */
    public static BriefDeviceFragment newInstance() {
        return new BriefDeviceFragment();
    }

    /**
     * Creates the product list and the group product before any view exists, so onCreateView can
     * hand them straight to the adapter. The preferences are the activity's own file
     * (getPreferences), which needs the fragment to be attached at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();
        for (int i = 0; i < 99; i++) {
            mList.add(new BriefProduct());
        }
        mGroupProduct = new BriefProduct();

        // keep shared preference
        mSharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The setup calls below depend on order. setupMenuBtns assigns mLightBtnView, which
        // showToolbarByType reads. setupGroupFeatureListeners assigns the bars that the group
        // dialog later resets. All of this runs before setupUIByType decides what is visible.
        View view = inflater.inflate(R.layout.fragment_brief_device, container, false);

        Context context = view.getContext();

        // ui setup
        mSliderRecyclerView = view.findViewById(R.id.list_brief);
        mGelRecyclerView = view.findViewById(R.id.gel_list);
        mContainerPage = view.findViewById(R.id.fragment_container);
        mHSIPanPage = view.findViewById(R.id.hsi_pan_page);
        mColorPickerView = view.findViewById(R.id.colorPicker);
        mPanHue = view.findViewById(R.id.pan_hue);
        mPanSat = view.findViewById(R.id.pan_sat);
        mGroupText = view.findViewById(R.id.group_btn);
        mLightText = view.findViewById(R.id.light_btn);
        mPowerLayout = view.findViewById(R.id.brief_power_layout);
        mCctLayout = view.findViewById(R.id.brief_cct_layout_cct);
        mHueLayout = view.findViewById(R.id.brief_hue_layout_cct);
        mToolbarTitle = view.findViewById(R.id.toolbar_parent_title);


        /*
         * Setup
         */
        setupMenuBtns(view);
        setupGroupFeatureListeners(view);
        initHSIPanColorPicker();
        initGelPage();

        mSliderRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Falls back to type 2 when nothing is stored. The same value goes to both the adapter and
        // setupUIByType, so the rows and the visible page agree.
        int displayType = mSharedPref.getInt("brief_display_type", 2);
        // No product row is ever shown here (see showModePageByType), so the rows need no
        // listener; the adapter keeps the group state and the bi-color range.
        mBriefAdapter = new BriefDeviceRecyclerViewAdapter(context, mList, null, displayType);
        mSliderRecyclerView.setAdapter(mBriefAdapter);
        setupUIByType(displayType);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the toolbar title only for the gel, effect and pixel pages; any other type keeps the
     * title it already had. It then sets toolbar visibility before showing the page.
     */
    private void setupUIByType(int displayType) {
        switch (displayType) {
            case PAGE_GEL:
                mToolbarTitle.setText(R.string.gel);
                break;
            case PAGE_EFX:
                mToolbarTitle.setText(R.string.efx);
                break;
            case PAGE_PIXEL:
                mToolbarTitle.setText(R.string.pixel);
                break;
        }
        showToolbarByType(displayType);
        showModePageByType(displayType);
    }

    /**
     * Seeds both toolbar tags from preferences, each defaulting to 0. Both toolbar views open a
     * freshly built dialog on each tap, so the pickers always start from the current tags.
     */
    private void setupMenuBtns(View view) {
        ViewGroup switchButtonParent = view.findViewById(R.id.toolbar_menu_view);
        switchButtonParent.setOnClickListener(v -> buildSwitchControlDialog());

        // presets
        int groupDisplay = mSharedPref.getInt("brief_display_group", 0);
        mGroupText.setText(String.valueOf(groupDisplay));
        // Stored as an Integer, so the later (int) cast and the parseInt of toString() both read
        // it back.
        mGroupText.setTag(groupDisplay);
        // 0 stands for all lights
        int lightDisplay = mSharedPref.getInt("brief_display_light", 0);
        if (lightDisplay == 0) {
            mLightText.setText(getString(R.string.all));
        }
        else {
            mLightText.setText(String.valueOf(lightDisplay));
        }
        mLightText.setTag(lightDisplay);

        ViewGroup groupBtnView = view.findViewById(R.id.toolbar_group_view);
        mLightBtnView = view.findViewById(R.id.toolbar_light_view);
        groupBtnView.setOnClickListener(v -> buildGroupLightControlDialog().show());
        mLightBtnView.setOnClickListener(v -> buildGroupLightControlDialog().show());

    }

    /**
     * Each call inflates a new popup. The window is anchored to the top at full width so the mode
     * list drops down from the toolbar.
     */
    private void buildSwitchControlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.ColorModeDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") View switchView = inflater.inflate(R.layout.popup_switch_color_mode, null);
        builder.setView(switchView);
        AlertDialog dialog = builder.create();

        // switch dialog style
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.TOP);
        // The dialog sits just below the toolbar; the dimension is already in pixels.
        wlp.y = getResources().getDimensionPixelSize(R.dimen.brief_toolbar_height);
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.DialogAnimations);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores and shows the chosen mode, numbered as MainActivity's PAGE_ constants.
                // The list refresh is posted so it runs on the list's next frame, and the
                // transition then animates the refreshed rows.
                int id = v.getId();
                // Example: tapping popup_gel stores 6, calls setType(6), sets the title to the gel
                // string and shows the gel grid. popup_single_color matches none of the tests, so
                // it takes the final PAGE_SINGLE_COLOR branch.
                int displayType = id == R.id.popup_bi_color_3256 ? MainActivity.PAGE_BI_COLOR_3256
                        : id == R.id.popup_bi_color_2880 ? MainActivity.PAGE_BI_COLOR_2880
                        : id == R.id.popup_hsi_slide_bar ? MainActivity.PAGE_HSI_SLIDER
                        : id == R.id.popup_hsi ? MainActivity.PAGE_HSI_PAN
                        : id == R.id.popup_gel ? PAGE_GEL
                        : id == R.id.popup_efx ? PAGE_EFX
                        : id == R.id.popup_pixel ? PAGE_PIXEL : MainActivity.PAGE_SINGLE_COLOR;
                mEditor.putInt("brief_display_type", displayType);
                mEditor.apply();
                // The adapter's type is set before setupUIByType and before the posted refresh, so
                // the rebound rows already use the new type.
                mBriefAdapter.setType(displayType);
                setupUIByType(displayType);
                mSliderRecyclerView.post(() -> {
                    mBriefAdapter.notifyDataSetChanged();
                    TransitionManager.beginDelayedTransition(mSliderRecyclerView);
                });
                dialog.dismiss();
            }
        };

        // All eight entries share the one listener above, which tells them apart by view id.
        switchView.findViewById(R.id.popup_single_color).setOnClickListener(listener);
        switchView.findViewById(R.id.popup_bi_color_3256).setOnClickListener(listener);
        switchView.findViewById(R.id.popup_bi_color_2880).setOnClickListener(listener);
        switchView.findViewById(R.id.popup_hsi).setOnClickListener(listener);
        switchView.findViewById(R.id.popup_hsi_slide_bar).setOnClickListener(listener);
        switchView.findViewById(R.id.popup_gel).setOnClickListener(listener);
        switchView.findViewById(R.id.popup_efx).setOnClickListener(listener);
        switchView.findViewById(R.id.popup_pixel).setOnClickListener(listener);

        dialog.show();
    }

    /**
     * First hides all four page views, then reveals one. The gel grid falls through to
     * hideFragments so any nested page is hidden. The effect and pixel pages return early so the
     * fragment just shown is not hidden again. Every other type leaves all four views hidden and
     * hides the nested pages.
     */
    private void showModePageByType(int displayType) {
        mSliderRecyclerView.setVisibility(View.GONE);
        mGelRecyclerView.setVisibility(View.GONE);
        mContainerPage.setVisibility(View.GONE);
        mHSIPanPage.setVisibility(View.GONE);

        switch (displayType) {
            case PAGE_GEL:
                mGelRecyclerView.setVisibility(View.VISIBLE);
                break;
            case PAGE_EFX:
                // The literal 7 here is PAGE_EFX, and the 8 below is PAGE_PIXEL, matching the
                // checks in showFragment.
                showFragment(7);
                mContainerPage.setVisibility(View.VISIBLE);
                return;
            case PAGE_PIXEL:
                showFragment(8);
                mContainerPage.setVisibility(View.VISIBLE);
                return;
        }
        hideFragments();
    }

    /**
     * Hides every bar layout and the light button, then shows the light button only for the effect
     * and pixel pages.
     */
    private void showToolbarByType(int displayType) {
        mCctLayout.setVisibility(View.GONE);
        mPowerLayout.setVisibility(View.GONE);
        mHueLayout.setVisibility(View.GONE);
        mLightBtnView.setVisibility(View.GONE);

        switch (displayType) {
            case PAGE_EFX:
            case PAGE_PIXEL:
                mLightBtnView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Position i holds light id i, with "All" at 0 and "1" to "99" after it. Because of this, a
     * picker position can be used directly as a light number.
     */
    public List<SelectorLightItem> getLightData() {
        if (lightData == null) {
            lightData = new ArrayList<>();
            lightData.add(new SelectorLightItem(0, "All"));
            for (int i = 1; i < 100; i++) {
                lightData.add(new SelectorLightItem(i, String.valueOf(i)));
            }
        }
        return lightData;
    }


    /**
     * Builds a fresh group and light picker from the current tags. The light picker is shown only
     * while the toolbar light button is visible. On OK, any change is written to the tags and
     * preferences, and the controls are reset.
     */
    private AlertDialog buildGroupLightControlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.GroupSelectDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") View numPickerView = inflater.inflate(R.layout.popup_number_picker, null);
        ((TextView)numPickerView.findViewById(R.id.picker_title)).setText(R.string.popup_group_select_title);
        NumberWheelView groupPicker = numPickerView.findViewById(R.id.group_picker);
        int previousGroup = Integer.parseInt(mGroupText.getTag().toString());
        // The range starts at 0 with step 1, so a wheel position equals the group number. For
        // example, tag 12 becomes default position 12, which shows 12.
        groupPicker.setRange(0, 99, 1);
        groupPicker.setDefaultPosition(previousGroup);
        NumberWheelView lightPicker = numPickerView.findViewById(R.id.light_picker);

        if (mLightBtnView.getVisibility() == View.VISIBLE) {
            numPickerView.findViewById(R.id.popup_light_lbl).setVisibility(View.VISIBLE);
            lightPicker.setVisibility(View.VISIBLE);
            int previousLight = Integer.parseInt(mLightText.getTag().toString());
            // Passing the previous light as the default position works because position equals
            // light number in getLightData.
            lightPicker.setData(getLightData(), previousLight);
        }
        else {
            numPickerView.findViewById(R.id.popup_light_lbl).setVisibility(View.GONE);
            lightPicker.setVisibility(View.GONE);
        }
        builder.setView(numPickerView);
        AlertDialog dialog = builder.create();

        Button okBtn = numPickerView.findViewById(R.id.picker_ok);

        okBtn.setOnClickListener(v -> {
            // getCurrentItem returns an Object; here it is the boxed group number from the 0 to 99
            // range.
            Integer currentGroup = (Integer) groupPicker.getCurrentItem();
            int newGroup = currentGroup;
            int oldGroup = (int) mGroupText.getTag();
            if (newGroup != oldGroup) {
                // group text field
                mGroupText.setTag(currentGroup);
                mGroupText.setText(String.valueOf(newGroup));
                mEditor.putInt("brief_display_group", newGroup);
            }

            // The position is taken as the light number. For example, position 0 gives the label
            // "All" and tag 0, so the next send uses GROUP mode.
            int newLight = lightPicker.getCurrentPosition();
            int oldLight = (int) mLightText.getTag();
            if (newLight != oldLight) {
                // light text field
                mLightText.setTag(newLight);
                mLightText.setText(getLightData().get(newLight).getName());
                mEditor.putInt("brief_display_light", newLight);
            }

            // Any change of target resets the adapter, the group state, power to 100, the CCT bar
            // to the top of the adapter's bi-color scale, the HSI bar and the picker. The controls
            // then start from defaults for the new target, and preferences are written only in
            // this case.
            if (newGroup != oldGroup || newLight != oldLight) {
                // Commits both puts made above in a single apply.
                mEditor.apply();
                mBriefAdapter.resetItems();
                mGroupProduct.reset();
                mPowerBar.setProgress(100);
                // setMax must come before setProgress. The range can change the maximum, and
                // setProgress clamps to the current maximum.
                mCctBar.setMax(CctFeature.getMaxProgress(mBriefAdapter.getBiColorRange()));
                mCctBar.setProgress(mCctBar.getMax());
                mHSIBar.resetProgress();
                mColorPickerView.reset();
            }
            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * Builds a hue-entry dialog whose hint is the picker's current hue, truncated. For example,
     * hue 210.7 gives the hint "210". OK replaces only the hue, keeping saturation and value, and
     * updates the hue label.
     */
    private AlertDialog buildHueSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.GroupSelectDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") View pickerView = inflater.inflate(R.layout.popup_edit_number, null);
        ((TextView)pickerView.findViewById(R.id.popup_number_title)).setText(R.string.setup_hue);
        builder.setView(pickerView);
        AlertDialog dialog = builder.create();
        Button okButton = pickerView.findViewById(R.id.popup_number_ok);
        EditText hueEditText = pickerView.findViewById(R.id.popup_number_edit);

        float[] hsv = {0, 0, 0};
        Color.colorToHSV(mColorPickerView.getColor(), hsv);
        hueEditText.setHint(String.valueOf((int) hsv[0]));
        setupEditTextWatcher(pickerView, HUE_EDIT);

        okButton.setOnClickListener(v -> {
            String hue = hueEditText.getText().toString();
            // A blank field falls back to the hint, so OK on an empty field re-applies the current
            // hue.
            if (hue.equals("")) hue = hueEditText.getHint().toString();

            int color = mColorPickerView.getColor();
            String hueLabel = getString(R.string.hint_hue) + hue + "°";
            mPanHue.setText(hueLabel);

            float[] hsvColor = {0, 0, 0};
            Color.colorToHSV(color, hsvColor);
            // Only index 0 (hue) changes; saturation and value come from the picker's current
            // colour.
            hsvColor[0] = Float.parseFloat(hue);
            mColorPickerView.setColor(hsvColor);
            dialog.dismiss();
        });
        // Closes the keyboard that the hue button's click handler opened, however the dialog is
        // dismissed.
        dialog.setOnDismissListener(dialogInterface -> Util.closeKeyboard(getContext()));
        return dialog;
    }

    /**
     * Same flow as the hue dialog, but for saturation on a 0 to 100 scale. A stored 0.456 shows
     * the hint "45", and entering "45" sets 0.45.
     */
    private AlertDialog buildSatSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.GroupSelectDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") View pickerView = inflater.inflate(R.layout.popup_edit_number, null);
        ((TextView)pickerView.findViewById(R.id.popup_number_title)).setText(R.string.setup_sat);
        builder.setView(pickerView);
        AlertDialog dialog = builder.create();
        Button okButton = pickerView.findViewById(R.id.popup_number_ok);
        EditText satEditText = pickerView.findViewById(R.id.popup_number_edit);

        float[] hsv = {0, 0, 0};
        Color.colorToHSV(mColorPickerView.getColor(), hsv);
        satEditText.setHint(String.valueOf((int)(hsv[1] * 100)));
        setupEditTextWatcher(pickerView, SAT_EDIT);

        okButton.setOnClickListener(v -> {
            String sat = satEditText.getText().toString();
            if (sat.equals("")) sat = satEditText.getHint().toString();

            int color = mColorPickerView.getColor();
            String satLabel = getString(R.string.hint_sat) + sat + "%";
            mPanSat.setText(satLabel);

            float[] hsvColor = {0, 0, 0};
            Color.colorToHSV(color, hsvColor);
            hsvColor[1] = Float.parseFloat(sat) / 100;
            mColorPickerView.setColor(hsvColor);
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> Util.closeKeyboard(getContext()));
        return dialog;
    }

    /**
     * Checks the field on every text change. An integer in range hides the error and enables OK.
     * An integer out of range, such as 360 for hue, shows the error and disables OK. Text that
     * does not parse as an int, such as "", "-" or "1.5", shows the error but leaves OK as it was.
     * A blank field is handled at OK time by falling back to the hint.
     */
    private void setupEditTextWatcher(View popupView, int type) {
        EditText editText = popupView.findViewById(R.id.popup_number_edit);
        TextView errorMsg = popupView.findViewById(R.id.popup_number_error);
        Button okButton = popupView.findViewById(R.id.popup_number_ok);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    int number = Integer.parseInt(s.toString());
                    switch (type) {
                        case HUE_EDIT:
                            if (number > 359 || number < 0) {
                                errorMsg.setText(getString(R.string.popup_invalid_hue_format));
                                errorMsg.setVisibility(View.VISIBLE);
                                okButton.setEnabled(false);
                                return;
                            }
                            break;
                        case SAT_EDIT:
                            if (number > 100 || number < 0) {
                                errorMsg.setText(getString(R.string.popup_invalid_sat_format));
                                errorMsg.setVisibility(View.VISIBLE);
                                okButton.setEnabled(false);
                                return;
                            }
                            break;
                        default:
                            // Unknown types leave the error text and OK button untouched.
                            return;
                    }
                    errorMsg.setVisibility(View.GONE);
                    okButton.setEnabled(true);

                } catch (Exception e) {
                    errorMsg.setText(getString(type == HUE_EDIT ? R.string.popup_invalid_hue_format : R.string.popup_invalid_sat_format));
                    errorMsg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Wires the power, CCT and HSI controls. Labels follow every move, but sending waits for
     * release. Each release records the new value in mGroupProduct, builds a broadcast from the
     * current tags and bar values, multi-advertises it, and then refreshes the adapter.
     */
    private void setupGroupFeatureListeners(View view) {
        // power bar
        mPowerBar = view.findViewById(R.id.power_bar_brief_1);
        TextView powerText = view.findViewById(R.id.power_percentage_brief);
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                powerText.setText(i + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Power is recorded before the branch, so the adapter refresh at the end sees it
                // in both gel and basic mode.
                mGroupProduct.setPower(seekBar.getProgress());
                ControlBroadcast broadcast;
                // Gel mode is detected by the grid's visibility, not by the stored display type.
                if (mGelRecyclerView.getVisibility() == View.VISIBLE) {
                    // Gel mode
                    int light = Integer.parseInt(mLightText.getTag().toString());
                    Broadcast.Mode mode = (light == 0) ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE;
                    broadcast = new ControlBroadcast(
                            mode,
                            light,
                            Integer.parseInt(mGroupText.getTag().toString()),
                            new GelFeature(new int[]{
                                    mPowerBar.getProgress(),
                                    mGelAdapter.getSelectedGelNum()
                            }));
                }
                else {
                    // Basic mode, 254 addresses all lights
                    broadcast = new ControlBroadcast(
                            Broadcast.Mode.GROUP,
                            ControlBroadcast.GROUP_MODE_NO_LIGHT,
                            Integer.parseInt(mGroupText.getTag().toString()),
                            new CctFeature(new int[]{
                                    seekBar.getProgress(),
                                    CctFeature.progressToAdvCct(mCctBar.getProgress(), mBriefAdapter.getBiColorRange())
                            }));
                }

                startMultiAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
                mBriefAdapter.updateItemsOnGroupBroadcast(mGroupProduct);
            }
        });

        // cct
        mCctBar = view.findViewById(R.id.cct_bar_brief);
        TextView cctText = view.findViewById(R.id.cct_percentage_brief);
        mCctBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs for every change, including the setProgress in the group reset, so the
                // Kelvin label stays in step with the bar.
                cctText.setText(CctFeature.progressToTrueCct(i, mBriefAdapter.getBiColorRange()) + "K");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The group product keeps the true Kelvin value with its range, while the
                // broadcast carries the advertised form from progressToAdvCct.
                mGroupProduct.setCct(CctFeature.progressToTrueCct(seekBar.getProgress(), mBriefAdapter.getBiColorRange()), mBriefAdapter.getBiColorRange());

                ControlBroadcast broadcast = new ControlBroadcast(
                        Broadcast.Mode.GROUP,
                        ControlBroadcast.GROUP_MODE_NO_LIGHT,
                        Integer.parseInt(mGroupText.getTag().toString()),
                        new CctFeature(new int[]{
                                mPowerBar.getProgress(),
                                CctFeature.progressToAdvCct(seekBar.getProgress(), mBriefAdapter.getBiColorRange())
                        }));
                startMultiAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
                mBriefAdapter.updateItemsOnGroupBroadcast(mGroupProduct);
            }
        });

        // hsi
        mHSIBar = view.findViewById(R.id.hue_bar_brief);
        TextView iText = view.findViewById(R.id.intensity_percentage_brief);
        TextView hText = view.findViewById(R.id.hue_percentage_brief);
        TextView sText = view.findViewById(R.id.saturation_percentage_brief);
        mHSIBar.setHueLabel(hText);
        mHSIBar.setIntenLabel(iText);
        mHSIBar.setSaturationLabel(sText);

        // Each per-bar callback records one field in mGroupProduct. onAnyStopTrackingTouch then
        // sends all three current bar values together.
        mHSIBar.setBarChangeListener(new HSISeekBar.OnHSISeekbarChangeListener() {
            @Override
            public void onIntensityStopTrackingTouch(SeekBar seekBar) {
                mGroupProduct.setIntensity(seekBar.getProgress());
            }

            @Override
            public void onHueStopTrackingTouch(SeekBar seekBar) {
                mGroupProduct.setHue(seekBar.getProgress());
            }

            @Override
            public void onSaturationStopTrackingTouch(SeekBar seekBar) {
                mGroupProduct.setSaturation(seekBar.getProgress());
            }

            @Override
            public void onAnyStopTrackingTouch(SeekBar seekBar) {
                // HSIFeature takes intensity, saturation and hue, in that order.
                ControlBroadcast broadcast = new ControlBroadcast(
                        Broadcast.Mode.GROUP,
                        ControlBroadcast.GROUP_MODE_NO_LIGHT,
                        Integer.parseInt(mGroupText.getTag().toString()),
                        new HSIFeature(
                                mHSIBar.getProgress(HSISeekBar.INTENSITY_BAR),
                                mHSIBar.getProgress(HSISeekBar.SATURATION_BAR),
                                mHSIBar.getProgress(HSISeekBar.HUE_BAR)
                        )
                );
                startMultiAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
                mBriefAdapter.updateItemsOnGroupBroadcast(mGroupProduct);
            }
        });
    }

    /**
     * Starts the picker at white and turns off update-on-release-only, so the subscriber fires
     * while dragging. Every callback refreshes both labels, but a broadcast goes out only when
     * shouldPropagate is set.
     */
    private void initHSIPanColorPicker() {
        mColorPickerView.setInitialColor(Color.WHITE);
        mColorPickerView.setOnlyUpdateOnTouchEventUp(false);
        mColorPickerView.subscribe((color, fromUser, shouldPropagate) -> {
            String hueLabel = getString(R.string.hsi_h) + ":" + (int) color[0] + "°";
            String satLabel = getString(R.string.hsi_s) + ":" + (int) (color[1] * 100) + "%";
            mPanHue.setText(hueLabel);
            mPanSat.setText(satLabel);
            int light = Integer.parseInt(mLightText.getTag().toString());
            if (shouldPropagate) {
                // Example: colour {120, 0.5, 1.0} gives HSIFeature(100, 50, 120). With light 0,
                // the mode is GROUP.
                ControlBroadcast broadcast = new ControlBroadcast(
                        (light == 0) ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
                        light,
                        Integer.parseInt(mGroupText.getTag().toString()),
                        new HSIFeature(
                                (int) (color[2] * 100),
                                (int) (color[1] * 100),
                                (int) color[0]
                        )
                );
                startAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
            }

        });

        // The keyboard is opened after the dialog is shown; the dialog's dismiss listener closes
        // it again.
        mPanHue.setOnClickListener(v -> {
            buildHueSetupDialog().show();
            Util.showKeyboard(getContext());
        });
        mPanSat.setOnClickListener(v -> {
            buildSatSetupDialog().show();
            Util.showKeyboard(getContext());
        });
    }

    /**
     * Lays the gels out in a three-column vertical staggered grid.
     */
    private void initGelPage() {
        // Taps only select a gel here; the power bar's release sends the selected one.
        mGelAdapter = new GelAdapter(getContext(), null);
        mGelRecyclerView.setAdapter(mGelAdapter);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mGelRecyclerView.setLayoutManager(layoutManager);
    }

    /*
     * Nested Fragments Convenience Methods
     */
    private void showFragment(int type) {
        // Shows the requested nested page and hides the other one, if it was added, in a single
        // committed transaction. Types other than 7 and 8 do nothing.
        if (type == 7) {
            FragmentTransaction ft = fragmentTransactionShow(7);
            if (isFragmentAdded(8))
                ft.hide(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("PixelFragment")));
            ft.commit();
        }
        else if (type == 8) {
            FragmentTransaction ft = fragmentTransactionShow(8);
            if (isFragmentAdded(7))
                ft.hide(Objects.requireNonNull(getChildFragmentManager().findFragmentByTag("EffectsFragment")));
            ft.commit();
        }
    }

    /**
     * Looks the page up by tag. If it is absent, it is created with default effect 0 and added to
     * the container under that tag; otherwise it is shown. These tags are the same strings that
     * isFragmentAdded and hideFragments look up. Returns null for any other type, and showFragment
     * passes only 7 or 8.
     */
    private FragmentTransaction fragmentTransactionShow(int type) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment fragment = null;
        if (type == 7) {
            fragment = getChildFragmentManager().findFragmentByTag("EffectsFragment");
            if (fragment == null) {
                fragment = EffectsFragment.newInstance(EffectFactory.getDefaultEffect(0));
                return ft.add(R.id.fragment_container, fragment, "EffectsFragment");
            }
        }
        else if (type == 8) {
            fragment = getChildFragmentManager().findFragmentByTag("PixelFragment");
            if (fragment == null) {
                fragment = PixelFragment.newInstance(PixelFactory.getDefaultPixelEffect(0));
                return ft.add(R.id.fragment_container, fragment, "PixelFragment");
            }
        }
        else {
            return null;
        }
        return ft.show(fragment);

    }

    /**
     * True when the child fragment manager holds the page under its tag; false for any other type.
     */
    private boolean isFragmentAdded(int type) {
        if (type == 7) {
            return !(getChildFragmentManager().findFragmentByTag("EffectsFragment") == null);
        }
        else if (type == 8) {
            return !(getChildFragmentManager().findFragmentByTag("PixelFragment") == null);
        }
        return false;
    }

    /**
     * Hides whichever nested pages exist. The transaction is committed even when neither has been
     * added.
     */
    private void hideFragments() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment efx = getChildFragmentManager().findFragmentByTag("EffectsFragment");
        Fragment pixel = getChildFragmentManager().findFragmentByTag("PixelFragment");

        if (isFragmentAdded(7))
            ft.hide(efx);

        if (isFragmentAdded(8))
            ft.hide(pixel);
        ft.commit();
    }

    /*
     * The nested effect and pixel pages report here, as their parent; each change goes to the
     * chosen light, or to the whole group for light 0.
     */
    @Override
    public void onEffectChange(EfxFeature efxFeature) {
        sendToLight(efxFeature);
    }

    @Override
    public void onPixelEffectChange(PixelFeature pixelFeature) {
        sendToLight(pixelFeature);
    }

    @Override
    public void onPixelBlackOut() {
        // Black-out is power 0 at 2800K.
        sendToLight(new CctFeature(new int[]{0, CctFeature.trueCctToAdvCct(2800)}));
    }

    /**
     * Reads both tags at send time and picks GROUP for light 0 and SINGLE otherwise. Unlike the
     * group bars, it uses a single startAdvertising call.
     */
    private void sendToLight(Feature feature) {
        int light = Integer.parseInt(mLightText.getTag().toString());
        ControlBroadcast broadcast = new ControlBroadcast(
                (light == 0) ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
                light, Integer.parseInt(mGroupText.getTag().toString()), feature);
        startAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
    }

    @Override
    public void onAdvertiserStartFailure(int errorCode, byte[] advData) {
        // Every start failure, whatever its errorCode, leads to BleFragment's Bluetooth restart
        // dialog.
        buildBluetoothRestartDialog();
    }
}
