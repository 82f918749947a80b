/*
 * Builds a screen that holds one support fragment, chosen by class name at run time and placed in
 * R.id.fragment_container. The fragment receives a copy of every intent extra, so it also sees
 * "clazz" and "title". It is created only on the first onCreate, and the activity closes itself if
 * the class cannot be created. The Up arrow, when requested, closes the activity.
 */
package com.melvovio.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.initialsetupalcatellucent5265.R;

/**
 * Shows the support Fragment named by the extra "clazz", with all extras as its arguments, under
 * the title of the extra "title".
 */
public class FragmentActivityHost extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        String title = getIntent().getStringExtra("title");
        if (!StringUtil.isNullOREmpty(title)) {
            setTitle(title);
        }
        // The Up arrow appears only when the caller sets Navigation.EXTRA_HOME_AS_UP. Its press
        // reaches onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null && getIntent().getBooleanExtra(Navigation.EXTRA_HOME_AS_UP, false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            String clazz = getIntent().getStringExtra("clazz");
            // new Bundle(Bundle) copies the extras, so the fragment's arguments are a separate
            // bundle from the intent's.
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            try {
                // Fragment.instantiate throws a RuntimeException when the class is null, missing
                // or cannot be created. The catch logs this and closes the screen rather than
                // leaving an empty container.
                Fragment fragment = Fragment.instantiate(this, clazz, arguments);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            } catch (RuntimeException e) {
                App.Dev.log("FragmentActivityHost", "Cannot show " + clazz + ": " + e.getMessage());
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to the activity that started this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
