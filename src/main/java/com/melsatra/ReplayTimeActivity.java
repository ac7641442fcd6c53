/*
 * Hosts a TimeSelectFragment for choosing a playback range and returns the chosen start and end
 * times to the calling activity. When the fragment reports a playback press, backToPlay puts both
 * Calendar values into the result intent under stime and etime, sets RESULT_OK and finishes;
 * onNowPlay does nothing, so that path sets no result.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melsatra.fragment.TimeSelectFragment;
import com.seldefen.eview.R;

import java.util.Calendar;

public class ReplayTimeActivity extends NVBaseActivity {
    TimeSelectFragment timeSelectFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);
        findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
        findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is declared in the layout, so it exists once setContentView has run and can
        // be found by its id.
        timeSelectFragment = (TimeSelectFragment) this.getSupportFragmentManager().findFragmentById(R.id.time_replay);
        timeSelectFragment.setOnTimeSetPlayListener(new TimeSelectFragment.onTimeSetPlayListener() {
            
            @Override
            public void onTimeSetPlaybackPress(Calendar startTime, Calendar endTime) {
                
                ReplayTimeActivity.this.backToPlay(startTime,endTime);
            }
            
            @Override
            public void onNowPlay() {
                
            }
        });
    }
    
    private void backToPlay(Calendar startTime,Calendar endTime){
        Intent intent = new Intent();
        // Calendar is Serializable, so both times travel as serializable extras that the caller
        // reads back under the same keys.
        intent.putExtra("stime", startTime);
        intent.putExtra("etime", endTime);
        
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
