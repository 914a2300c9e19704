/*
 * Hosts a tabbed pager of lighting effects and keeps it in step with the effect held in an
 * activity-wide view model. Tabs are built by position from each default effect's name and icon,
 * and the pager's adapter receives both this fragment and the parent fragment as its change
 * listener. Whenever the view model's current effect changes while the view is alive, the adapter
 * is handed the new effect.
 */
package cn.zenbedex.smartlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.adapters.EffectsAdapter;
import cn.zenbedex.smartlight.entity.effects.EffectFactory;
import cn.zenbedex.smartlight.entity.effects.EffectViewModel;
import cn.zenbedex.smartlight.entity.effects.EfxFeature;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class EffectsFragment extends Fragment {

    /**
     * Argument keys for the effect number, power and the middle and right values written by
     * newInstance.
     */
    public static final String CUR_NUM_PARA = "cur_efx_num";
    public static final String CUR_POWER_PARA = "cur_efx_power";
    public static final String CUR_MID_PARA = "cur_efx_cent";
    public static final String CUR_RIGHT_PARA = "cur_efx_right";

    public static int NONE = -1;
    EffectsAdapter effectsAdapter;
    ViewPager2 viewPager;

    private EffectViewModel model;

    public EffectsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the effect's number, power, centre and right values into the arguments as plain ints.
     */
    public static EffectsFragment newInstance(EfxFeature efxFeature) {
        EffectsFragment fragment = new EffectsFragment();
        Bundle args = new Bundle();
        args.putInt(CUR_NUM_PARA, efxFeature.getEfxNum());
        args.putInt(CUR_POWER_PARA, efxFeature.getPower());
        args.putInt(CUR_MID_PARA, efxFeature.getCentValue());
        args.putInt(CUR_RIGHT_PARA, efxFeature.getRightValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt(CUR_NUM_PARA);
            getArguments().getInt(CUR_POWER_PARA);
            getArguments().getInt(CUR_MID_PARA);
            getArguments().getInt(CUR_RIGHT_PARA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_effect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Scoped to the activity, so every fragment in the same activity that asks for
        // EffectViewModel gets this same instance.
        model = new ViewModelProvider(requireActivity()).get(EffectViewModel.class);
        // The parent fragment must implement SingleEffectFragment.OnEffectChangeListener,
        // otherwise this cast throws.
        effectsAdapter = new EffectsAdapter(this, (SingleEffectFragment.OnEffectChangeListener) getParentFragment());
        viewPager = view.findViewById(R.id.efx_pager);
        viewPager.setAdapter(effectsAdapter);

        TabLayout tabLayout = view.findViewById(R.id.efx_tab_layout);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Tab look comes from a fresh default effect for that position, not from the effect
            // currently being edited.
            EfxFeature effect = EffectFactory.getDefaultEffect(position);
            tab.setCustomView(getTabView(effect.getEffectType().getNameResourceId(), effect.getEffectType().getIconResourceId()));
        }).attach();

        // Tied to the view lifecycle, so updates stop when the view is destroyed and resume on a
        // new view without piling up observers.
        model.getCurrentEffect().observe(getViewLifecycleOwner(), efxFeature -> effectsAdapter.updateEffect(efxFeature));
    }

    public View getTabView(int nameResId, int iconResId) {
        // Inflated with no parent, so the tab's custom view takes no layout params from a
        // container.
        View v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.tab_item_view_efx, null);

        TextView name = v.findViewById(R.id.efx_tab_text);
        name.setText(nameResId);

        ImageView imageView = v.findViewById(R.id.efx_tab_img);
        imageView.setImageResource(iconResId);

        return v;
    }
}
