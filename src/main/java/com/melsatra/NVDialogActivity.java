/*
 * Shows one message in its own screen. goToNVDialogActivity puts the string into the launch intent
 * under KEY_STRING, and findView copies it into the message view. The back view only finishes the
 * activity.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldefen.eview.R;

public class NVDialogActivity extends Activity
{

    public static final String KEY_STRING = "key_string";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvdialog);
        findView();
    }

    private void findView()
    {
        if (getIntent() != null)
        {
            // getStringExtra yields null when the extra is missing, and that null is passed
            // straight to setText.
            String keyString = getIntent().getStringExtra(KEY_STRING);
            TextView text = (TextView) findViewById(R.id.message);
            text.setText(keyString);
        }
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Starts from the given activity, so the new screen sits on that activity's task.
     */
    public static void goToNVDialogActivity(Activity activity, String string)
    {
        Intent it = new Intent(activity, NVDialogActivity.class);
        it.putExtra(KEY_STRING, string);
        activity.startActivity(it);
    }
}
