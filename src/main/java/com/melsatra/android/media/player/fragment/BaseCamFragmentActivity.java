/*
 * Passes every result that arrives at the activity on to whichever CamPlayFragment was registered
 * last.
 */
package com.melsatra.android.media.player.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Activity hosting a CamPlayFragment. The screens it starts for a result (replay time, settings)
 * are answered to the fragment, which handles them.
 */
public class BaseCamFragmentActivity extends FragmentActivity {
    /**
     * Null until a fragment registers, and then results are not passed on.
     */
    private CamPlayFragment currCamPlayFragment;

    protected void setCurrCamPlayFragment(CamPlayFragment fragment) {
        currCamPlayFragment = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first, so the activity's own fragment handling happens before the
        // registered fragment sees the result.
        super.onActivityResult(requestCode, resultCode, data);
        if (currCamPlayFragment != null) {
            currCamPlayFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
