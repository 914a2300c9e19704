/*
 * Hosts the pixel effect pages in a ViewPager2 fed by PixelAdapter. Swiping is turned off and tabs
 * are labelled from each position's default effect in PixelFactory. The fragment observes the
 * activity-scoped PixelViewModel and passes every current effect it emits to the adapter. It also
 * remembers the selected page so onResume can restore it.
 */
package cn.zenbedex.smartlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.adapters.PixelAdapter;
import cn.zenbedex.smartlight.entity.pixels.PixelFactory;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelViewModel;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class PixelFragment extends Fragment{

    public static final String CUR_NUM_PARA = "cur_pixel_num";
    public static final String CUR_POWER_PARA = "cur_pixel_power";
    public static final String CUR_OTHER_PARA = "cur_pixel_all_other";
    public static final int NONE = -1;

    /**
     * Last page reported by the pager callback; onResume moves the pager back to it.
     */
    private int curDisplayPixelEfxPos = 0;
    private PixelViewModel model;

    ViewPager2 viewPager;
    PixelAdapter pixelAdapter;
    NestedScrollView scrollView;


    public PixelFragment() {
        // Required empty public constructor
    }

    public static PixelFragment newInstance(PixelFeature feature) {
        PixelFragment fragment = new PixelFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pixels, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so every fragment of that activity that gets PixelViewModel this
        // way shares one instance and its current effect.
        model = new ViewModelProvider(requireActivity()).get(PixelViewModel.class);
        // The parent fragment is cast to the change listener. This fragment must sit inside a
        // parent implementing SinglePixelFragment.OnPixelEffectChangeListener, or this line throws
        // ClassCastException.
        pixelAdapter = new PixelAdapter(this, (SinglePixelFragment.OnPixelEffectChangeListener) getParentFragment());
        viewPager = view.findViewById(R.id.pixel_pager);
        viewPager.setAdapter(pixelAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                curDisplayPixelEfxPos = position;
            }
        });
        // With swiping off, pages change only through the tabs or calls such as the one in
        // onResume.
        viewPager.setUserInputEnabled(false);
        TabLayout tabLayout = view.findViewById(R.id.pixel_tab_layout);

        // Tab n takes its name and icon from PixelFactory's default effect for position n, so
        // labels are right only if that order matches the adapter's pages.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            PixelFeature pixelEfx = PixelFactory.getDefaultPixelEffect(position);
            View tabView = getTabView(pixelEfx.getNameResourceId(), pixelEfx.getIconResourceId());
            tab.setCustomView(tabView);
        });
        tabLayoutMediator.attach();

        // Tied to the view lifecycle, so the observer is dropped when the view is destroyed and no
        // duplicate piles up when it is recreated.
        model.getCurrentEffect().observe(getViewLifecycleOwner(), pixelFeature -> {
            pixelAdapter.updateEffect(pixelFeature);
        });

        scrollView = view.findViewById(R.id.pixel_scrollview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Jumps without animation to the remembered page, for example back to 2 if the pager shows
        // 0 while curDisplayPixelEfxPos holds 2.
        if(viewPager.getCurrentItem() != curDisplayPixelEfxPos) {
            viewPager.setCurrentItem(curDisplayPixelEfxPos, false);
        }
    }

    public View getTabView(int textId, int iconId) {
        // Inflated with the application context and no parent; the tab attaches the returned view
        // as its custom view.
        View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.tab_item_view_efx, null);
        TextView textView = view.findViewById(R.id.efx_tab_text);
        textView.setText(textId);
        ImageView iconView = view.findViewById(R.id.efx_tab_img);
        iconView.setImageResource(iconId);
        return view;
    }

}
