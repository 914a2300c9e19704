/*
 * Shows the about page in a fragment placed on the back stack, and closes itself once that stack
 * is empty.
 */
package cn.zenbedex.smartlight.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.fragment.AboutFragment;

/**
 * Hosts {@link AboutFragment}. The fragment sits on the back stack; when the stack empties (the
 * fragment's equipment tab pops it, or back is pressed) this screen closes, returning to the one
 * beneath.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        FragmentManager manager = getSupportFragmentManager();
        // Registered on every creation, including recreation, so the restored back stack is
        // watched as well.
        manager.addOnBackStackChangedListener(() -> {
            if (manager.getBackStackEntryCount() == 0) {
                finish();
            }
        });
        // After recreation the fragment manager restores the fragment and its back stack entry, so
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            manager.beginTransaction()
                    .add(R.id.fragment_container, AboutFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        }
    }
}
