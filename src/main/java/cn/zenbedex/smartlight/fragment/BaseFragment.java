/*
 * Base for BLE fragments that share one toolbar: the layout resource id arrives in the arguments
 * under LAYOUT, onCreateView inflates it and caches the toolbar views, and subclasses fill the
 * toolbar in setToolbar on every start and undo it in resetToolbar on every stop. The helpers
 * switch between a small and a large title and show or hide a product image, resizing the large
 * title to match.
 */
package cn.zenbedex.smartlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import cn.zenbedex.smartlight.R;

public abstract class BaseFragment extends BleFragment {
    public static String LAYOUT = "layout_xml";
    private int mLayoutId;

    private ProgressBar mLoadingProgressBar;
    private ImageButton mRightTopBtn;
    private ImageButton mBackNav;
    private TextView mToolbarLgTitle;
    private TextView mToolbarSmTitle;
    private TextView mToolbarParentTitle;
    private ImageView mProductImg;

    /**
     * Search and title state for subclasses; this class itself only writes smTitleDisplayed.
     */
    protected String mSearchText;
    protected boolean searchBarDisplayed;
    protected boolean smTitleDisplayed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must put the layout id under LAYOUT before the fragment is created; without
        // arguments mLayoutId stays 0 when onCreateView inflates it.
        if (getArguments() != null) {
            mLayoutId = getArguments().getInt(LAYOUT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(mLayoutId, container, false);
        // These lookups return null when a subclass layout lacks an id, and the helpers below then
        // fail on first use, so a layout that uses them needs all these views.
        mLoadingProgressBar = view.findViewById(R.id.indeterminateBar);
        mRightTopBtn = view.findViewById(R.id.top_right_corner_btn);
        mBackNav = view.findViewById(R.id.back_nav);
        mToolbarLgTitle = view.findViewById(R.id.toolbar_lg_title);
        mToolbarSmTitle = view.findViewById(R.id.toolbar_title);
        mToolbarParentTitle = view.findViewById(R.id.toolbar_parent_title);
        mProductImg = view.findViewById(R.id.toolbar_img);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setToolbar();
    }

    @Override
    public void onStop() {
        super.onStop();
        resetToolbar();
    }

    protected abstract void setToolbar();

    protected abstract void resetToolbar();

    protected ImageButton getRightTopBtn() {
        return mRightTopBtn;
    }

    protected ImageButton getBackNavBtn() {
        return mBackNav;
    }

    protected TextView getToolbarLgTitle() {
        return mToolbarLgTitle;
    }

    protected TextView getToolbarSmTitle() {
        return mToolbarSmTitle;
    }

    protected TextView getToolbarParentTitle() {
        return mToolbarParentTitle;
    }

    protected ProgressBar getLoadingProgressBar() {
        return mLoadingProgressBar;
    }

    protected boolean isSearchBarDisplayed() {
        return this.searchBarDisplayed;
    }

    protected boolean isSmTitleDisplayed() {
        return this.smTitleDisplayed;
    }

    /**
     * Exactly one of the two titles is visible at a time, and the flag records which one for
     * isSmTitleDisplayed.
     */
    protected void setSmTitleVisibility(boolean display) {
        this.smTitleDisplayed = display;
        if (display) {
            mToolbarSmTitle.setVisibility(View.VISIBLE);
            mToolbarLgTitle.setVisibility(View.GONE);
        } else {
            mToolbarSmTitle.setVisibility(View.GONE);
            mToolbarLgTitle.setVisibility(View.VISIBLE);
        }
    }

    protected void setTitle(String title) {
        mToolbarSmTitle.setText(title);
        mToolbarLgTitle.setText(title);
    }

    /**
     * Each update is queued on the UI thread through View.post, because setTitle touches the views
     * directly and must run on that thread.
     */
    protected void setTitleFromNonUIThread(String title) {
        // Post to the UI thread
        mToolbarLgTitle.post(() -> mToolbarLgTitle.setText(title));
        mToolbarSmTitle.post(() -> mToolbarSmTitle.setText(title));
    }

    protected void showProductImage(int imgId) {
        // Showing the image pairs with the taller large-title height and hiding it with the
        // shorter one, both taken from dimension resources.
        mProductImg.setVisibility(View.VISIBLE);
        mProductImg.setImageDrawable(getResources().getDrawable(imgId));
        setLgTitleLgHeight();
    }

    protected void hideProductImage() {
        mProductImg.setVisibility(View.GONE);
        setLgTitleSmHeight();
    }

    protected void setProductImgTransitionName(String name) {
        ViewCompat.setTransitionName(mProductImg, name);
    }

    protected void setLgTitleSmHeight() {
        // Only the height of the existing layout params changes; reassigning them makes the view
        // lay out again.
        ViewGroup.LayoutParams params = mToolbarLgTitle.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.lg_title_without_img);
        mToolbarLgTitle.setLayoutParams(params);
    }

    protected void setLgTitleLgHeight() {
        ViewGroup.LayoutParams params = mToolbarLgTitle.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.lg_title_with_img);
        mToolbarLgTitle.setLayoutParams(params);
    }

    protected ImageView getProductImage() {
        return mProductImg;
    }

}
