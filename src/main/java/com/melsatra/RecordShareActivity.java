/*
 * Plays a recorded video whose path comes in the videoPath intent extra and offers three actions
 * for it: a general share chooser, an email chooser with a preset subject and text, and saving a
 * copy into the device's media store. Playback starts as soon as the views are built. Saving
 * inserts a MediaStore entry on the UI thread, copies the file into it on a background thread, and
 * reports success or failure with a toast back on the UI thread.
 */
package com.melsatra;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.seldefen.eview.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordShareActivity extends NVBaseActivity {

    public static final String TAG = "RecordShare";
    private RecordShareActivity mainActivity = null;
    private String videoFilepath;
    private String videoName;
    private VideoView recordVideo;
    
    private MediaController mc;
    
    private SharedPreferences mPrefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mPrefs = this.getPreferences(MODE_PRIVATE);
        mPrefs.getString("fb_access_token", null);
        mPrefs.getLong("fb_access_expires", 0);

        setContentView(R.layout.record_main_layout);
        
        videoFilepath = this.getIntent().getStringExtra("videoPath");
        videoName = this.getIntent().getStringExtra("videoName");
        // Without a path there is nothing to play or share, so the screen closes before any view
        // is touched.
        if(videoFilepath==null){
            finish();
            return;
        } 
        recordVideo = (VideoView) findViewById(R.id.record_video_id);
        // The false argument hides the controller's fast-forward and rewind buttons.
        mc = new MediaController(this,false);
        
        // The controller and the video view are linked both ways and anchored to the video, so the
        // controls appear over it.
        recordVideo.setVideoPath(videoFilepath);
        recordVideo.setMediaController(mc);
        mc.setMediaPlayer(recordVideo);
        mc.setAnchorView(recordVideo);
        
        buildMainView();
        recordVideo.start();
    }
    
    /**
     * 初始化界面
     */
    public void buildMainView() {
        TextView backView = (TextView) findViewById(R.id.navbar_back_button_tv);
        backView.setVisibility(View.VISIBLE);
        
        TextView nextView = (TextView) findViewById(R.id.navbar_next_button_tv);
        nextView.setText(R.string.capture_main_shareto_str);      
        nextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The video is handed over as a file URI built from videoFilepath and typed
                // video/mp4, through a system chooser.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoFilepath)));
                shareIntent.setType("video/mp4");
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.capture_main_share_chooser_str)));
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.finish();
            }
        });

        ImageView emailView = (ImageView) findViewById(R.id.record_opt_mail_id);
        emailView.setImageDrawable(NVBusinessUtilA.
                getImageStateListDrawable(R.drawable.shareicon_03_active, mainActivity));
        emailView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" }); // recipients
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getResources().getString(R.string.email_video_subject));
                // The body starts with two blank lines, leaving room for the user to type above
                // the fixed closing text.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n"+mainActivity.getResources().getString(R.string.email_video_texttail));
                emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(videoFilepath)));
                
                mainActivity.startActivity(Intent.createChooser(emailIntent, mainActivity.getResources().
                        getString(R.string.email_chooser_str)));
            }
        });
        ImageView saveView = (ImageView) findViewById(R.id.record_opt_save_id);
        saveView.setImageDrawable(NVBusinessUtilA.
                getImageStateListDrawable(R.drawable.shareicon_05_active, mainActivity));
        saveView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // started stays false only if Resources.NotFoundException is thrown before the
                // thread launches; in that case the failure toast is shown here instead of from
                // the thread.
                boolean started = false;
                try {
                    // A capacity of 4 matches the four columns put below; DATE_ADDED is in
                    // seconds, so 5,500 ms from currentTimeMillis becomes 5.
                    ContentValues values = new ContentValues(4);
                    values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4"); 
                    values.put(MediaStore.Video.VideoColumns.TITLE, "MyNetVue");
                    values.put(MediaStore.Video.VideoColumns.DESCRIPTION, "cool!"); 
                    values.put(MediaStore.Video.VideoColumns.DATE_ADDED, (System.currentTimeMillis()/1000));
                    // Adds an empty entry to external video storage; the returned uri is where the
                    // background thread writes the file's bytes.
                    final Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI , values);
                    System.out.println(uri);
                    // The copy runs off the UI thread; when it is done, the video is scanned and
                    // the result told.
                    new Thread(new Runnable(){
                        public void run() {
                            File f = new File(videoFilepath);
                            boolean copied = false;
                            // try-with-resources closes both streams; any exception while opening
                            // them or copying leaves copied false, which leads to the failure
                            // toast.
                            try (InputStream is = new FileInputStream(f);
                                OutputStream os = getContentResolver().openOutputStream(uri)) {
                                byte[] buffer = new byte[4096];
                                int len;
                                // read returns -1 at end of file, and only len bytes are written
                                // because the last read can fill the buffer partly: a 10,000-byte
                                // file reads 4096, 4096, then 1808.
                                while ((len = is.read(buffer)) != -1){
                                    System.out.println(len);
                                    os.write(buffer, 0, len);
                                }
                                os.flush();
                                copied = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }    
                            // Copied into a final local so the UI-thread runnable can capture it.
                            final boolean saved = copied;
                            if (saved) {
                                // The media scanner is asked to index the entry only after a
                                // complete copy.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            }
                            // Toasts must be shown on the UI thread, so the result is posted back
                            // there.
                            runOnUiThread(new Runnable(){
                                public void run() {
                                    Toast.makeText(mainActivity, saved ? R.string.succ_str : R.string.failed_str, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).start();
                    started = true;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                if(!started){
                    Toast.makeText(mainActivity, R.string.failed_str, Toast.LENGTH_SHORT).show();   
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
}
