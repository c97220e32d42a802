/*
 * Opens an email app with a prepared plain-text message that holds the school's name and link,
 * then flags syncChanges.
 */
package com.minobex.mitt.schema;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class SendNewSchoolEmailClickListener implements DialogInterface.OnClickListener{

private final String schoolName;
private final String schoolLink;
final SchoolsDP owner;

SendNewSchoolEmailClickListener(SchoolsDP ownerInstance, String name, String link){
owner = ownerInstance;
schoolName = name;
schoolLink = link;
}

@Override
public void onClick(DialogInterface dialog, int which) {
Intent email = new Intent(Intent.ACTION_SEND);
email.setType("text/plain");
email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@schedule-app.example"});
email.putExtra(Intent.EXTRA_SUBJECT, "Mitt Schema - Ny Skola");
email.putExtra(Intent.EXTRA_TEXT, schoolName + "\n" + schoolLink);
// If no app handles ACTION_SEND, startActivity throws ActivityNotFoundException and an error toast
// is shown instead of the thanks toast.
try {
owner.context.startActivity(email);
Toast.makeText(owner.context, R.string.tack_forbattra_appen, Toast.LENGTH_SHORT).show();
} catch (ActivityNotFoundException e) {
Toast.makeText(owner.context, R.string.det_uppstod_ett_fel, Toast.LENGTH_SHORT).show();
}
// syncChanges is set whether or not an email app opened.
owner.prefs.edit().putBoolean("syncChanges", true).commit();
}

}
