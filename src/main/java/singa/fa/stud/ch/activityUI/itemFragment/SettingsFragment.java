/*
 * Builds a settings screen that loads a banner ad, shows a stored fast-mode flag in a switch, and
 * writes the user's choices back through SetLocalPreferences. Toggling the switch stores the new
 * flag, hands "fast" or "def" back to the host activity as an OK result under the "result" key,
 * and closes that activity. Picking a radio button stores a boolean user setting. One
 * SetLocalPreferences instance is created per view and shared by both listeners.
 */
package singa.fa.stud.ch.activityUI.itemFragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import singa.fa.stud.ch.R;
import singa.fa.stud.ch.applocalData.SetLocalPreferences;

public class SettingsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        LinearLayout linearLayout = view.findViewById(R.id.liear_back);
        AdView mAdView=view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        RadioButton radioOpenvpn=view.findViewById(R.id.radioOpenvpn);
        RadioButton radioIpsec=view.findViewById(R.id.radioIpsec);
        // Declared final so the anonymous listeners below can capture it; both listeners write
        // through this one instance.
        final SetLocalPreferences setLocalPreferences=new SetLocalPreferences(getActivity());
        Switch switch_fast=view.findViewById(R.id.switch_fast);
        Log.e("setLocalPreferences","---"+setLocalPreferences.getFastSwitch());
        // The saved state is applied before the listener is attached, so restoring it here does
        // not fire the listener and close the activity.
        if (setLocalPreferences.getFastSwitch()){
            switch_fast.setChecked(true);
        }else{
            switch_fast.setChecked(false);
        }

        switch_fast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    Intent intent=new Intent();
                    intent.putExtra("result","fast");
                    // The caller reads this result under the "result" key. finish only schedules
                    // the close, so the preference write after it still runs.
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                    setLocalPreferences.setFastSwitch(true);
                }else{
                    Intent intent=new Intent();
                    intent.putExtra("result","def");
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                    setLocalPreferences.setFastSwitch(false);
                }
            }
        });

        RadioGroup radioGroup = view.findViewById(R.id.radioButtonId);

        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // radioOpenvpn stores false and radioIpsec stores true. Any other id
                        // leaves the stored setting as it was.
                        switch (checkedId) {
                            case R.id.radioOpenvpn:
                                setLocalPreferences.setUserSettings(false);
                                break;
                            case R.id.radioIpsec:
                                setLocalPreferences.setUserSettings(true);
                                break;
                        }
                    }
                });


        // Tapping the back area closes the host activity without setting a result.
        linearLayout.setOnClickListener(view1 -> {
            getActivity().finish();
        });

        return view;
    }
}
