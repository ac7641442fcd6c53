/*
 * Builds a menu screen with rows for partners, about, agreement, logout, password change or login,
 * and an update check. setEvents wires every row once from onCreateView, adapting the logout,
 * username and password rows to whether the app is in login mode, and onResume fills in the stored
 * username. checkUpdateTask fetches the server's client version on a background thread, compares
 * its version code with the installed one and reports through dialogs. The running task and its
 * progress dialog live in fields, so a new check or onDestroy can cancel them first.
 */
package com.melsatra.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.AboutActivity;
import com.melsatra.AgreementActivity;
import com.melsatra.ChangePasswordActivity;
import com.melsatra.PartnersActivity;
import com.melsatra.activity.account.Guide02Activity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.application.NVAppListener;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetClientUpdateResponse;
import com.melsatra.manager.NVAppManager;
import com.seldefen.eview.R;

public class MoreFragment extends Fragment {
    /**
     * Shows the stored username; it is hidden outside login mode and filled in by onResume.
     */
    private TextView more_username;
    private AsyncTask<Void, Void, Boolean> checkUpdateTask=null;
    /**
     * Progress dialog shown while a check runs; it is set back to null whenever it is cancelled,
     * so each check starts from null.
     */
    private ProgressDialog pd = null;
    /**
     * The version-check row, disabled while a check is in flight so it can't be tapped twice.
     */
    private View check;
    private View titleView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_main_new_layout, container, false);
        more_username = (TextView)view.findViewById(R.id.more_username_id);
        setEvents(view);
        return view;
    }
    
    public void setEvents(View view) {
        titleView = view.findViewById(R.id.title);
        TextView navbar_back_button_tv = (TextView) view.findViewById(R.id.navbar_back_button_tv);
        TextView navbar_next_button_tv = (TextView) view.findViewById(R.id.navbar_next_button_tv);
        navbar_back_button_tv.setVisibility(View.INVISIBLE);
        navbar_next_button_tv.setVisibility(View.INVISIBLE);
        
        View partners = view.findViewById(R.id.more_partners_rl);
        View logout = view.findViewById(R.id.more_logout_rl);
        View about = view.findViewById(R.id.more_about_rl);
        View agreement = view.findViewById(R.id.more_agreement_rl);
        View more_repassword = view.findViewById(R.id.more_repassword_rl);
        TextView changepassword_str = (TextView)view.findViewById(R.id.changepassword_str);
        // Outside login mode, logout and the username are hidden and the password row is relabeled
        // as login; its click handler checks the mode again to match.
        if(!NVAppManager.getInstance().isLoginMode(getActivity())){
            logout.setVisibility(View.GONE);
            changepassword_str.setText(getActivity().getString(R.string.button_login_str));
            more_username.setVisibility(View.GONE);
            
            
        }
        partners.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PartnersActivity.class);
                startActivity(i);
            }
        });
        
        logout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 弹出对话框
                new AlertDialog.Builder(getActivity())
                .setTitle(R.string.util_info_alert_title_str)
                .setMessage(R.string.more_logout_warning_str)
                .setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            // The confirm dialog is dismissed at once; finishing this activity and
                            // opening Guide02Activity wait for logoutAPP to report completion.
                            NetViewApp.app.logoutAPP(getActivity(), new NVAppListener() {
                                @Override
                                public void onUILogoutComplete() {
                                    getActivity().finish();
                                    Intent it = new Intent(getActivity(), Guide02Activity.class);
                                    startActivity(it);
                                }
                            });
                            dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel_str, null).show();
            }
        });
        
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(intent);
            }
        }); 
        
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AgreementActivity.class);
                getActivity().startActivity(intent);
            }
        }); 
        
        more_repassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time rather than relying on the label set in setEvents.
                // The row opens ChangePasswordActivity only if login mode holds at that moment,
                // and otherwise starts the login flow through MyCamFragment.
                if(NVAppManager.getInstance().isLoginMode(getActivity())) {
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivityForResult(intent,18);
                }else{
                    MyCamFragment.gotoLogin(getActivity());
                }
            }
        }); 
        
        
        check = view.findViewById(R.id.more_version_check_rl);        
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdateTask();
            }
        });
        
        TextView versionTextView = (TextView) view.findViewById(R.id.more_version_id);
        // Displays the version name followed by the numeric version code in parentheses.
        versionTextView.setText(NVBusinessUtilA.getAppVersionName(getActivity()) + "(" + NVBusinessUtilA.getAppVersionCode(getActivity()) + ")");
        
        
        View more_manual = view.findViewById(R.id.more_manual_rl);
        more_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        View more_faq = view.findViewById(R.id.more_faq_rl);
        more_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
    }
    
    @SuppressWarnings("unchecked")
    public void checkUpdateTask() {
        
        // Any earlier check is cancelled and its dialog closed first, so at most one check and one
        // dialog exist at a time.
        if(checkUpdateTask!=null){
            checkUpdateTask.cancel(true);
            checkUpdateTask = null;
        }
        // Any error from closing the old dialog is ignored, so the new check still starts.
        try{
            if(pd!=null&&pd.isShowing()){
                pd.cancel();
                pd=null;
            }
        }catch (Exception e){
            
        }
        checkUpdateTask = new AsyncTask<Void, Void, Boolean>() {
            // Written on the background thread and read in onPostExecute; it stays null when the
            // request throws NVAPIException, which is only printed.
            NVRestAPIGetClientUpdateResponse response;
            protected void onPreExecute() {
                check.setEnabled(false);
                pd = new ProgressDialog(getActivity()); 
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
                pd.setMessage(getActivity().getResources().getString(R.string.pd_message_loading_str)); 
                // Back and outside touches can't dismiss the dialog, so it stays until
                // onPostExecute closes it.
                pd.setCancelable(false); 
                pd.setCanceledOnTouchOutside(false);   
                pd.show(); 
            };
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean b=false;
                try {
                    response = NVRestFactory.getRestClient().getClientUpdate();
                } catch (NVAPIException e) {
                    e.printStackTrace();
                }
                
                if(response == null)
                    return false;
                
                // An update is available when the server's version code is newer
                int latestCode = response.clientVersion.vcode;
                int localCode = NVBusinessUtilA.getAppVersionCode(getActivity());
                // With a server code of 36 and a local 35 the result is true; equal codes, or a
                // local 36 against 35, give false.
                if(latestCode > localCode)
                    b = true;
                else
                    b = false;
                return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {
            	// Re-enables the check row so another check can be started.
            	check.setEnabled(true);
            	if(pd!=null&&pd.isShowing()){
                    pd.cancel(); 
                    pd=null;
            	}
                // response is checked before result, because false also comes back when the request
                // failed.
                if(response == null){
                    NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.local_err_invalid_requestmaker,getActivity()).show();
                }else if (!result){
                    NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.more_version_latest,getActivity()).show();
                }else{
                    // 弹出对话框
                    new AlertDialog.Builder(getActivity()).setCancelable(false)
                    .setTitle(R.string.ok_alert_title)
                    .setMessage(R.string.more_update_notice)
                    .setPositiveButton(R.string.more_update_browser, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The browser path opens a download address taken from the string
                            // resources.
                            Uri uri = Uri.parse(getString(R.string.more_app_down_url));
                            Intent i = new Intent(Intent.ACTION_VIEW, uri); 
                            startActivity(i);
                        }
                    })
                    .setNeutralButton(R.string.more_update_googleplay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens the store listing for this app's own package name. If no app
                            // handles market URIs, startActivity throws and the catch shows a
                            // toast instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + getActivity().getPackageName()))
                                    );
                            
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.more_gplay_available, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                    })
                    .setNegativeButton(R.string.cancel_str, null).show();
                    
                }                
            }
        };
        checkUpdateTask.execute();
    }
    
    @Override
    public void onDestroy() {
        // A check still running when the screen goes would report to no activity, and its dialog
        // would outlive the window.
        if(checkUpdateTask!=null){
            checkUpdateTask.cancel(true);
            checkUpdateTask = null;
        }
        if(pd!=null&&pd.isShowing()){
            pd.cancel();
            pd=null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the label picks up a username saved while the screen was away;
        // a failure loading the credential is printed and leaves the label unchanged.
        try {
        	if(NVAppManager.getInstance().isLoginMode(getActivity())){
	            more_username.setText(getResources().getString(R.string.more_username_pre_str)+
	                    NVRestFactory.getKeyManager().loadUserCredential().username);
        	}
            
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
