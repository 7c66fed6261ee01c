/*
 * Shows a blocking restriction dialog for the hosting activity, built from a "message" and a
 * "from" value in the activity's intent extras plus an optional code held in the fragment
 * arguments. newInstance stores the code in the arguments, onCreate copies it into a field, and
 * onRootViewInflated passes the message to showLimitedDialog. The dialog's right button either
 * logs out, finishes the activity and ends the process, or only finishes the activity, depending
 * on "from" and the code.
 */
package com.valrevia.fragment.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valrevia.constant.Constant;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.utils.LogUtil;
import com.valrevia.view.AlertDialog;

public class LimitFragment extends BaseFragment {
    /**
     * Key under which newInstance stores the code and onCreate reads it back.
     */
    private static final String ARG_CODE = "code";
    /**
     * Empty until onCreate runs, so without arguments showLimitedDialog takes its empty-code
     * branch.
     */
    private String code = "";

    /**
     * Passing the code through the arguments Bundle lets it survive the system recreating the
     * fragment, which a constructor field would not.
     */
    public static LimitFragment newInstance(String code) {
        LimitFragment fragment = new LimitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "" default also replaces a null stored by newInstance(null), so the later equals
            // calls never see null.
            code = getArguments().getString(ARG_CODE, "");
        }
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        LogUtil.d("quickgame", "onRootViewInflated");
        // The message comes from the activity's intent extras, not from this fragment's arguments.
        String message = mActivity.getIntent().getExtras().getString("message");
        showLimitedDialog(message);
    }



    public void showLimitedDialog(final String message) {
        // "slider_limit" picks both the logout button label and, in the empty-code and default
        // branches, the logout-and-exit action; any other value gets a fixed acknowledgement label
        // and only closes the activity.
        final String from = mActivity.getIntent().getExtras().getString("from");
        String cancel = "";
        final String logoutLabel = getString("R.string.qg_usercenter_limit_logout");
        if (from.equals("slider_limit")) {
            cancel = logoutLabel;
        }else{
            cancel = "我知道了";
        }
        // Three cases: empty code, "9999", and any other code; the first and last build identical
        // dialogs.
        if (TextUtils.isEmpty(code)) {
            final AlertDialog alertDialog = new AlertDialog(mActivity,null,getString("R.string.qg_limited_title"),message,"",cancel) {
                @Override
                public void onDismiss() {

                }
            };
            alertDialog.setClickListener(new AlertDialog.onClick() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    if (from.equals("slider_limit")) {
                        alertDialog.dismiss();
                        NutLoginManager.getInstance().logout(mActivity);
                        mActivity.finish();
                        // Exiting after finish ends the whole process, not just this activity.
                        System.exit(0);
                    } else {
                        alertDialog.dismiss();
                        mActivity.finish();
                    }
                }
            });
            // Not cancelable and with the close control hidden, the right button is the only way
            // to leave the dialog.
            alertDialog.setCancelable(false);
            alertDialog.hideClose();
            alertDialog.show();
        } else if (code.equals("9999")) {
            // With code "9999" a dialog appears only while Constant.logined is true; otherwise
            // nothing is shown.
            if (Constant.logined) {
                final AlertDialog alertDialog = new AlertDialog(mActivity,null,getString("R.string.qg_limited_title_system"),message,"",cancel) {
                    @Override
                    public void onDismiss() {

                    }
                };
                alertDialog.setClickListener(new AlertDialog.onClick() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        // This button always logs out and exits, whatever "from" is, even when its
                        // label is the acknowledgement text.
                        alertDialog.dismiss();
                        NutLoginManager.getInstance().logout(mActivity);
                        mActivity.finish();
                        System.exit(0);
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.hideClose();
                alertDialog.show();
            }
        } else {
            final AlertDialog alertDialog = new AlertDialog(mActivity, null, getString("R.string.qg_limited_title"), message, "", cancel) {
                @Override
                public void onDismiss() {

                }
            };
            alertDialog.setClickListener(new AlertDialog.onClick() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    if (from.equals("slider_limit")) {
                        alertDialog.dismiss();
                        NutLoginManager.getInstance().logout(mActivity);
                        mActivity.finish();
                        System.exit(0);
                    } else {
                        alertDialog.dismiss();
                        mActivity.finish();
                    }
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.hideClose();
            alertDialog.show();
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected String getRootName() {
        // The layout is named by a string rather than a generated resource id.
        return "R.layout.qg_fragment_limit";
    }

}
