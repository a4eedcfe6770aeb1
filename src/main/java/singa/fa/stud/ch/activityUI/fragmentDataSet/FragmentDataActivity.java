/*
 * Shows either a settings fragment or an about text with the app version, chosen by the int extra
 * "pageSet" of the starting intent.
 */
package singa.fa.stud.ch.activityUI.fragmentDataSet;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import singa.fa.stud.ch.R;
import singa.fa.stud.ch.activityUI.itemFragment.SettingsFragment;

public class FragmentDataActivity extends Activity {
    public static final int PAGE_ABOUT = 2;
    public static final int PAGE_SETTINGS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_data);
        // A missing extra defaults to PAGE_ABOUT, and any value other than PAGE_SETTINGS (for
        // example 0 or 7) also shows the about text.
        int pageSet = getIntent().getIntExtra("pageSet", PAGE_ABOUT);
        if (pageSet == PAGE_SETTINGS) {
            getFragmentManager().beginTransaction().replace(R.id.frame_data, new SettingsFragment()).commit();
        } else {
            TextView txtAbout = findViewById(R.id.txt_about);
            try {
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                txtAbout.setText(getString(R.string.app_name) + "\nVersion " + version);
            } catch (PackageManager.NameNotFoundException e) {
                txtAbout.setText(R.string.app_name);
            }
        }
    }
}
