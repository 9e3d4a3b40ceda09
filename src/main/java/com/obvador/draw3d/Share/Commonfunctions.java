/*
 * Builds and shows a yes/no confirmation dialog in the MyTheme style; only the positive button
 * ends the given activity.
 */
package com.obvador.draw3d.Share;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obvador.draw3d.R;

public class Commonfunctions {

    /**
     * Asks before leaving: yes finishes the activity, no keeps it open.
     */
    public static void setExitDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyTheme);
        builder.setMessage(activity.getResources().getString(R.string.exit_msg));
        builder.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before finish, so it is closed before the activity goes
                // away.
                activity.finish();
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // show returns at once; the activity is finished later, and only from the yes callback.
        builder.show();
    }
}
