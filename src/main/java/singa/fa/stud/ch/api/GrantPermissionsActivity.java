/*
 * Asks the user for VPN consent when it is needed, then starts OpenVpnService with the profile
 * UUID it was given. It finishes itself in every case.
 */
package singa.fa.stud.ch.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import singa.fa.stud.ch.appcore.OpenVpnService;

public class GrantPermissionsActivity extends Activity {
    private static final int REQUEST_VPN_PERMISSION = 1;
    private String mUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra's key is the package name plus ".UUID", the same key that
        // OpenVpnService.onStartCommand reads.
        mUUID = getIntent().getStringExtra(getPackageName() + ".UUID");
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            startActivityForResult(prepare, REQUEST_VPN_PERMISSION);
        } else {
            // VpnService.prepare returns null when consent is already given, so the result
            // handling runs directly with RESULT_OK.
            onActivityResult(REQUEST_VPN_PERMISSION, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VPN_PERMISSION && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OpenVpnService.class);
            intent.putExtra(getPackageName() + ".UUID", mUUID);
            startService(intent);
        }
        // finish runs whether or not consent was granted, so a refusal just closes the screen
        // without starting the service.
        finish();
    }
}
