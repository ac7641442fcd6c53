/*
 * Lets the user pick a playback start time with date and time pickers and passes a start and end
 * range to a listener. nowCal holds the picked moment, which starts at ten minutes before now.
 * Each picker change copies both pickers into it with seconds zeroed, and updateStartTime shows it
 * and hides the playback button while it lies in the future. On the playback button, backToPlay
 * copies nowCal into startDate and sets endDate thirty days later, and then the listener receives
 * both. The now-play button is wired but hidden.
 */
package com.melsatra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seldefen.eview.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeSelectFragment extends Fragment{
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button backPlayBtn;
    private Button nowPlayBtn;
    private onTimeSetPlayListener listener;
    private TextView timeTV;
    private static final String DAY_FORMAT = "%ta %tb%te";
    private Calendar nowCal ;
    /**
     * startDate is seven days back until the first playback press, and getStartTime returns it.
     */
    private Calendar startDate ;
    private Calendar endDate ;
    /**
     * Shown as year-month-day, 24-hour time and the short weekday name.
     */
    private static final SimpleDateFormat sdfFull = new SimpleDateFormat( "yyyy-MM-dd HH:mm E");  
    
    
    
    /**
     * Implemented by the host; if no listener is set, both buttons do nothing.
     */
    public static interface onTimeSetPlayListener {
        public void onTimeSetPlaybackPress(Calendar startTime , Calendar endTime);
        public void onNowPlay();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_time_select, container, false);
        findView(view);
        return view;
    }
    
    public void setOnTimeSetPlayListener(onTimeSetPlayListener l) {
        listener = l;
    }
    
    private void findView(View view){
        datePicker = (DatePicker) view.findViewById(R.id.dpPicker);
        timePicker = (TimePicker) view.findViewById(R.id.tpPicker);
        backPlayBtn= (Button) view.findViewById(R.id.back_play);
        nowPlayBtn = (Button) view.findViewById(R.id.now_play);
        timeTV     = (TextView) view.findViewById(R.id.select_time_tv);
        
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        nowCal = Calendar.getInstance();
        Calendar tmpCal = Calendar.getInstance();
        
        // nowCal and the date picker start ten minutes in the past, so the playback button is
        // visible at first.
        startDate.add(Calendar.DAY_OF_YEAR, -7);
        tmpCal.add(Calendar.MINUTE, -10);
        nowCal.add(Calendar.MINUTE, -10);
        // Safe to call before the pickers are set up, because findView has already found
        // backPlayBtn and timeTV.
        updateStartTime();
        
        
        datePicker.init(  tmpCal.get(Calendar.YEAR) ,tmpCal.get(Calendar.MONTH), tmpCal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so they are copied without
                // adjustment. The time comes from the time picker so that neither part is lost.
                nowCal.set(Calendar.YEAR, year);
                nowCal.set(Calendar.MONTH, monthOfYear);
                nowCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                
                nowCal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                nowCal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                nowCal.set(Calendar.SECOND, 0);
                updateStartTime();
            }
        });
        // Hours are read as 0-23 and go straight into HOUR_OF_DAY.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener( new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                nowCal.set(Calendar.YEAR, datePicker.getYear());
                nowCal.set(Calendar.MONTH, datePicker.getMonth());
                nowCal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                
                nowCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                nowCal.set(Calendar.MINUTE, minute);
                nowCal.set(Calendar.SECOND, 0);
                updateStartTime();
            }
        });
        
        backPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // backToPlay copies the picked time into startDate and endDate first.
                backToPlay();
                if(listener != null)
                    listener.onTimeSetPlaybackPress(startDate, endDate);
            }
        });
        
        nowPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onNowPlay();
            }
        });
        
        nowPlayBtn.setVisibility(View.GONE);
    }
    
    public  Intent backToPlay(){
        Intent intent = new Intent();
        // Both dates start at the picked moment, and the range then ends thirty days later. The
        // returned intent carries both as the extras stime and etime, but the click handler
        // ignores it.
        startDate.setTimeInMillis(nowCal.getTimeInMillis());
        endDate.setTimeInMillis(nowCal.getTimeInMillis());

        endDate.add(Calendar.DAY_OF_YEAR, 30);
        intent.putExtra("stime", startDate);
        intent.putExtra("etime", endDate);
        return intent;
    }
    
    public long getStartTime() {
        return startDate.getTimeInMillis();
    }
    
    public void updateStartTime() {
        if(timeTV != null){
            timeTV.setText(sdfFull.format(nowCal.getTime()));
        }
        
        // This compares the pick against the device clock on each change. INVISIBLE rather than
        // GONE keeps the layout from shifting while the button is hidden.
        if (nowCal.getTimeInMillis() > System.currentTimeMillis()) {
            backPlayBtn.setVisibility(View.INVISIBLE);
        } else {
            backPlayBtn.setVisibility(View.VISIBLE);
        }
    }
}
