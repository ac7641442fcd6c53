/*
 * Edits one switch timer received as a serialized SwitchTimerObj: time of day, on or off action,
 * once or repeat, and which weekdays are checked. Every control writes straight into obj, and the
 * select button returns that object as a RESULT_OK extra under SWITCH_DATA; the back arrow
 * finishes without setting a result. onCreate must run initViews before initTimerState, because
 * the state setters restyle views that initViews looks up. A SWITCH_TIME_OFFSET over one minute in
 * either direction triggers a notice stating it in whole minutes.
 */
package com.melsatra;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.misc.SwitchTimerObj;
import com.seldefen.eview.R;

import java.util.Calendar;

public class SettingSwitchTimerActivity extends NVBaseActivity {
	private static final String TAG = SettingSwitchTimerActivity.class.getSimpleName();
	/**
	 * Intent extra key for the SwitchTimerObj, used both for the incoming timer and for the
	 * returned result.
	 */
	public static final String SWITCH_DATA = "switchdata";
	/**
	 * Optional long extra read as milliseconds, since it is divided by 60000 to get minutes; an
	 * absent value reads as 0.
	 */
	public static final String SWITCH_TIME_OFFSET = "switchtimeoffset";
	/**
	 * Mirrors obj.isOn; the on and off labels both flip it, and setIsOn writes it back into obj.
	 */
	private boolean isOn;
	private TextView on, off;
	private ImageView only, repeat;
	private View mon, tue, wed, thu, fri, sat, sun;
	private View select;
	private TimePicker mTimePicker;
	private SettingSwitchTimerActivity mainActivity = null;
	private SwitchTimerObj obj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_smartswitch_timer_layout);
        mainActivity = this;
        // All edits below change this object, and the same object is what select sends back.
        obj = (SwitchTimerObj) this.getIntent().getSerializableExtra(SWITCH_DATA);
        Log.i(TAG, "hour: " + obj.hourOfDay + " minute: " + obj.minute);
        initViews();
        initTimerState();
        long offsetTime = this.getIntent().getExtras().getLong(SWITCH_TIME_OFFSET, 0);
        Log.i(TAG, "switchtime: " + offsetTime);
        // Offsets of one minute or less are ignored; e.g. -150000 gives abs 150000 > 60000, and
        // the notice shows 150000/60000 = 2 minutes, the integer division dropping the remainder.
        if ( offsetTime != 0 ) {  // abs > 1 minute
          if( Math.abs(offsetTime) > 60000 ) {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(R.string.setting_switch_time_notice1) + Math.abs(offsetTime)/60000 + getString(R.string.setting_switch_time_notice2), mainActivity).show();
          }
        }
 	}
	
	/**
	 * Pushes obj's stored state into the views; each setter also writes the value back into obj,
	 * which leaves it unchanged here. Days are keyed 1 for Monday through 7 for Sunday.
	 */
	private void initTimerState() {
		setIsRepeat(obj.isRepeat);
		isOn = obj.isOn;
		setIsOn(isOn);
		initWeekDayCheckState(mon, 1);
		initWeekDayCheckState(tue, 2);
		initWeekDayCheckState(wed, 3);
		initWeekDayCheckState(thu, 4);
		initWeekDayCheckState(fri, 5);
		initWeekDayCheckState(sat, 6);
		initWeekDayCheckState(sun, 7);
	}

	private void initViews() {
		mTimePicker = (TimePicker) findViewById(R.id.timePicker1);
		mTimePicker.setIs24HourView(true);
		Calendar c = Calendar.getInstance();
		// 00:00 counts as unset and is replaced with the current local time; e.g. a timer stored
		// at 0:00 opened at 14:05 shows and stores 14:05.
		if ( obj.hourOfDay == 0 && obj.minute == 0 ) {
		  obj.hourOfDay = c.get(Calendar.HOUR_OF_DAY);
	      obj.minute = c.get(Calendar.MINUTE);
		}
        mTimePicker.setCurrentHour(obj.hourOfDay);
        mTimePicker.setCurrentMinute(obj.minute);
        // Picker changes go straight into obj, so no separate commit is needed before select.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				obj.hourOfDay = hourOfDay;
				obj.minute = minute;
			}
		});
        
        on = (TextView) findViewById(R.id.setting_switch_on_tv);
        off = (TextView) findViewById(R.id.setting_switch_off_tv);
        repeat = (ImageView) findViewById(R.id.setting_switch_repeat_iv);
        only = (ImageView) findViewById(R.id.setting_switch_only_iv);
        mon = findViewById(R.id.setting_switch_timer_mon_tv);
        tue = findViewById(R.id.setting_switch_timer_tue_tv);
        wed = findViewById(R.id.setting_switch_timer_wed_tv);
        thu = findViewById(R.id.setting_switch_timer_thu_tv);
        fri = findViewById(R.id.setting_switch_timer_fri_tv);
        sat = findViewById(R.id.setting_switch_timer_sat_tv);
        sun = findViewById(R.id.setting_switch_timer_sun_tv);
        findViewById(R.id.navbar_back_button_iv).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        select = findViewById(R.id.setting_switch_timer_select_bt);
        select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(SWITCH_DATA, obj);
				setResult(RESULT_OK, data);
				finish();
			}
		});
        
        // Both labels toggle rather than set a value, so tapping the label that is already active
        // also switches the state.
        on.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOn = !isOn;
				setIsOn(isOn);
			}
		});
        
        off.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isOn = !isOn;
				setIsOn(isOn);
			}
		});
        
        // Unlike on and off, once and repeat each set a fixed value, so tapping the active one
        // changes nothing.
        only.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setIsRepeat(false);
			}
		});
        
        repeat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setIsRepeat(true);
			}
		});
        
        // Each day view toggles its own entry in obj.checkDays, Monday as 1 through Sunday as 7.
        mon.setOnClickListener(new View.OnClickListener() {
			
 			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(mon, 1);
			}
		});
        
        tue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(tue, 2);
			}
		});
        
        wed.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(wed, 3);
			}
		});
        
        thu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(thu, 4);
			}
		});
        
        fri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(fri, 5);
			}
		});
        
        sat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(sat, 6);				
			}
		});
        
        sun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(sun, 7);
			}
		});
	}

	/**
	 * Keeps obj.isRepeat and the two icons in step: the chosen option gets the bg2 background and
	 * the other bg3, each with its matching icon variant.
	 */
	private void setIsRepeat(boolean isRepeat) {
		obj.isRepeat = isRepeat;
		if ( isRepeat ) {
			repeat.setImageResource(R.drawable.setting_switch_repeat);
			repeat.setBackgroundResource(R.drawable.setting_switch_bg2);
			only.setImageResource(R.drawable.setting_switch_only2);
			only.setBackgroundResource(R.drawable.setting_switch_bg3);
		} else {
			repeat.setImageResource(R.drawable.setting_switch_repeat2);
			repeat.setBackgroundResource(R.drawable.setting_switch_bg3);
			only.setImageResource(R.drawable.setting_switch_only);
			only.setBackgroundResource(R.drawable.setting_switch_bg2);
		}
	}

	/**
	 * The active label gets white text on bg2 and the other black text on bg3, with obj.isOn
	 * updated first.
	 */
	private void setIsOn(boolean isOn) {
		obj.isOn = isOn;
		if ( isOn ) {
			on.setTextColor(getResources().getColor(R.color.white));
			on.setBackgroundResource(R.drawable.setting_switch_bg2);
			off.setTextColor(getResources().getColor(R.color.black));
			off.setBackgroundResource(R.drawable.setting_switch_bg3);
		} else {
			on.setTextColor(getResources().getColor(R.color.black));
			on.setBackgroundResource(R.drawable.setting_switch_bg3);
			off.setTextColor(getResources().getColor(R.color.white));			
			off.setBackgroundResource(R.drawable.setting_switch_bg2);
		}
	}
	
	/**
	 * Empties checkDays and resets all seven day views to the unchecked bg5 background.
	 */
	private void unCheckAllWeek() {
		obj.checkDays.clear(); // key: 1-7
		mon.setBackgroundResource(R.drawable.setting_switch_bg5);
		tue.setBackgroundResource(R.drawable.setting_switch_bg5);
		wed.setBackgroundResource(R.drawable.setting_switch_bg5);
		thu.setBackgroundResource(R.drawable.setting_switch_bg5);
		fri.setBackgroundResource(R.drawable.setting_switch_bg5);
		sat.setBackgroundResource(R.drawable.setting_switch_bg5);
		sun.setBackgroundResource(R.drawable.setting_switch_bg5);
	}
	
	/**
	 * A day missing from checkDays counts as unchecked, so the first tap stores true; a stored
	 * null fails to unbox, is caught, and also counts as unchecked. bg4 marks a checked day and
	 * bg5 an unchecked one.
	 */
	private void toggleCheckWeekDay(View v, int dayOfWeek) {
		boolean isCheck = false;
		try {
		  if( obj.checkDays.containsKey(dayOfWeek) ) {
		    isCheck = obj.checkDays.get(dayOfWeek);
		  }
		} catch (Exception e) {
		  e.printStackTrace();
		}
		obj.checkDays.put(dayOfWeek, !isCheck);
		
		if ( !isCheck ) {
			v.setBackgroundResource(R.drawable.setting_switch_bg4);
		} else {
			v.setBackgroundResource(R.drawable.setting_switch_bg5);
		}
	}
	
	/**
	 * Same lookup as toggleCheckWeekDay, but only paints the view from the stored value and never
	 * changes checkDays.
	 */
	private void initWeekDayCheckState(View v, int dayOfWeek) {
		Log.e(TAG, "isCheck? " + obj.checkDays.get(dayOfWeek));
		boolean isCheck = false;
		
		try {
		  if( obj.checkDays.containsKey(dayOfWeek) ) {
		    isCheck = obj.checkDays.get(dayOfWeek);
		  }
		} catch (Exception e) {
		  e.printStackTrace();
		}
		
		if ( isCheck ) {
			v.setBackgroundResource(R.drawable.setting_switch_bg4);
		} else {
			v.setBackgroundResource(R.drawable.setting_switch_bg5);
		}
	}
}
