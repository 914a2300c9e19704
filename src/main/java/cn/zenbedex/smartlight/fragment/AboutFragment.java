/*
 * Shows the app's about screen: the installed version name, a check-update button and links that
 * open WebActivity with a page key, while the bottom navigation's equipment item returns to the
 * previous screen.
 */
package cn.zenbedex.smartlight.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.activity.WebActivity;
import cn.zenbedex.smartlight.util.Util;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

/**
 * {@link Fragment} subclass to show information of the app
 */
public class AboutFragment extends Fragment {

    public AboutFragment() {
    }

    /**
     * The arguments bundle is empty and nothing in this class reads it.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // The listener is attached before the about item is selected, so that selection goes
        // through it and returns true without popping the back stack.
        BottomNavigationView bottomNavigation = view.findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        bottomNavigation.setSelectedItemId(R.id.navigation_about);
        Button mContactUs = view.findViewById(R.id.contact_us);
        TextView mUserAgreement = view.findViewById(R.id.user_agreement);
        TextView mPrivacyDeclaration = view.findViewById(R.id.privacy_declaration);
        Button mCheckUpdate = view.findViewById(R.id.check_update);
        mPrivacyDeclaration.setClickable(true);
        mUserAgreement.setClickable(true);
        // The extra named "url" carries a page key such as "privacy", not an address.
        mPrivacyDeclaration.setOnClickListener(v -> startWebViewActivity("privacy"));
        mContactUs.setOnClickListener(v -> startWebViewActivity("contact_us"));
        mUserAgreement.setOnClickListener(v -> startWebViewActivity("user_agreement"));

        TextView textView = view.findViewById(R.id.version_number);
        try {
            // Reads the version name from the package manager; if the lookup fails, the stack
            // trace is printed and the text keeps its layout value.
            textView.setText(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mCheckUpdate.setOnClickListener(v -> {
            Util.checkLatestVersion(getContext());
        });

        return view;
    }

    private void startWebViewActivity(String content) {
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("url", content);
        startActivity(intent);
    }

    private final NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener =
            item -> {
                // Choosing the equipment item pops the fragment back stack instead of replacing
                // this fragment; only the about and equipment items report themselves as handled.
                if (item.getItemId() == R.id.navigation_equip) {
                    FragmentManager manager = requireActivity().getSupportFragmentManager();
                    manager.popBackStack();
                    return true;
                }
                return item.getItemId() == R.id.navigation_about;
            };
}
