/*
 * Saves the week-sync toggle as Vecka_sync_state and shows or hides the owner's five week labels
 * and inputs together. They are VISIBLE when checked and GONE when unchecked, so hidden fields
 * take no space in the layout.
 */
package com.minobex.mitt.schema;

import android.view.View;
import android.widget.CompoundButton;

class SyncToggleListener implements CompoundButton.OnCheckedChangeListener{

final SyncingDP owner;

SyncToggleListener(SyncingDP ownerInstance){
owner = ownerInstance;
}

@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
if(isChecked){
owner.prefs.edit().putBoolean("Vecka_sync_state", true).commit();
owner.weekLabel.setVisibility(View.VISIBLE);
owner.weekBeforeLabel.setVisibility(View.VISIBLE);
owner.weekAfterLabel.setVisibility(View.VISIBLE);
owner.weekAfterEdit.setVisibility(View.VISIBLE);
owner.weekBeforeEdit.setVisibility(View.VISIBLE);
}
else{
owner.prefs.edit().putBoolean("Vecka_sync_state", false).commit();
owner.weekLabel.setVisibility(View.GONE);
owner.weekBeforeLabel.setVisibility(View.GONE);
owner.weekAfterLabel.setVisibility(View.GONE);
owner.weekAfterEdit.setVisibility(View.GONE);
owner.weekBeforeEdit.setVisibility(View.GONE);
}
}

}
