package com.solvitix.tassistive;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity with no UI that turns the screen off through the device admin ClsAdmin, asking the
 * user to activate it first when it is not active, and then finishes.
 */
public class ActScreenoff extends Activity {

    private static final int REQUESTCODE_ADMIN = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // When the lock succeeds the activity finishes here. Otherwise it stays open until the
            // admin request returns to onActivityResult.
            if (lockScreen()) {
                finish();
            } else {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, ClsAdmin.class));
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.str_permissionerror));
                // A result is requested so that onActivityResult can retry the lock after the user
                // answers.
                startActivityForResult(intent, REQUESTCODE_ADMIN);
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == REQUESTCODE_ADMIN) {
                // The result code is ignored: lockScreen checks isAdminActive itself, so a refusal
                // locks nothing.
                lockScreen();
            }
        } catch (Exception e) { }

        // The activity finishes on every path, including a refused request.
        finish();
    }

    /**
     * Locks the screen when ClsAdmin is an active admin; returns whether it did.
     */
    private boolean lockScreen() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // lockNow throws a SecurityException without an active admin, so the check comes first.
        if (devicePolicyManager.isAdminActive(new ComponentName(this, ClsAdmin.class))) {
            devicePolicyManager.lockNow();
            return true;
        }
        return false;
    }
}
