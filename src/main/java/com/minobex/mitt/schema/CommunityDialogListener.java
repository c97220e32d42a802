/*
 * Handles a click in the new-app dialog by building and showing a second alert dialog on the
 * activity held by that parent listener. Its body comes from one of two layouts, picked by whether
 * the device runs API level 11 or newer.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

class CommunityDialogListener implements DialogInterface.OnClickListener {
    final NewAppDialogListener parentListener;
    CommunityDialogListener(final NewAppDialogListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
            AlertDialog.Builder builder = new AlertDialog.Builder(parentListener.mainActivity);
            builder.setTitle(R.string.nyhet_);
        View v1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutInflater linf = (LayoutInflater) parentListener.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root leaves the view unattached, and setView below places it inside the
            // dialog.
            v1 = linf.inflate(R.layout.dialog_community, null);
        }
        else {
            LayoutInflater linf = (LayoutInflater) parentListener.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v1 = linf.inflate(R.layout.dialog_community_pre11, null);
        }
            builder.setView(v1);
            builder.setPositiveButton(R.string.ok, null);
        // With an empty label and a null listener this adds no negative action, so only the
        // positive button, which just dismisses, remains.
        builder.setNegativeButton( "", null);


            AlertDialog alertD = builder.create();
        alertD.show();

    }
}
