/*
 * Responds to a dialog button click by showing an announcement dialog whose body comes from one of
 * two layouts, picked by whether the API level is at least 11. Five text views in that layout are
 * filled from HTML string resources. Its positive button hands control to CommunityDialogListener,
 * which opens a follow-up dialog, so the two dialogs appear in sequence on the same activity.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class NewAppDialogListener implements DialogInterface.OnClickListener {
    final SchemaMainActivity mainActivity;
    NewAppDialogListener(final SchemaMainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.helt_ny_app);
        builder.setIcon(R.drawable.ic_allas_launcher);
        View v1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutInflater linf = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v1 = linf.inflate(R.layout.dialog_new_app, null);
        }
        else {
            LayoutInflater linf = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v1 = linf.inflate(R.layout.dialog_new_app_pre11, null);
        }
        // findViewById returns null if the chosen layout lacks the ID, so both layout variants
        // must define tvAboutP1 through tvAboutP5 or setText throws.
        TextView tv1 = (TextView) v1.findViewById(R.id.tvAboutP1);
        // Html.fromHtml turns the markup in each string into styled text; the resources are not
        // read in name order, so the mapping to paragraphs is set only by these lines.
        tv1.setText(Html.fromHtml(mainActivity.getResources().getString(R.string.nyhheter4)));
        TextView tv2 = (TextView) v1.findViewById(R.id.tvAboutP2);
        tv2.setText(Html.fromHtml(mainActivity.getResources().getString(R.string.nyhheter8)));
        TextView tv3 = (TextView) v1.findViewById(R.id.tvAboutP3);
        tv3.setText(Html.fromHtml(mainActivity.getResources().getString(R.string.nyhheter5)));
        TextView tv4 = (TextView) v1.findViewById(R.id.tvAboutP4);
        tv4.setText(Html.fromHtml(mainActivity.getResources().getString(R.string.nyhheter6)));
        TextView tv5 = (TextView) v1.findViewById(R.id.tvAboutP5);
        tv5.setText(Html.fromHtml(mainActivity.getResources().getString(R.string.nyhheter7)));
        builder.setView(v1);
        // Passing this lets the follow-up listener reach mainActivity through its parentListener
        // field.
        builder.setPositiveButton(R.string.ok, new CommunityDialogListener(this));
        builder.setNegativeButton( "",
                null);
        AlertDialog alertD = builder.create();
        alertD.show();
    }

}
