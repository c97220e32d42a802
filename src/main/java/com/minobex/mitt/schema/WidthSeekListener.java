/*
 * Keeps Draw's width in step with a seek bar. Each move recomputes draw.width, updates widthText
 * and reloads previewWebView with a box of draw.width by draw.height labelled with both values.
 * Releasing the bar stores the width as "customWidth". The preview uses the height
 * HeightSeekListener maintains.
 */
package com.minobex.mitt.schema;

import android.widget.SeekBar;

class WidthSeekListener implements SeekBar.OnSeekBarChangeListener{
	final Draw draw;

	WidthSeekListener(Draw draw) {
		this.draw = draw;
	}

		@Override
		public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
			// Two scales. For example, progress 75 gives 750 px and progress 76 gives 1140 px, so
			// the width jumps at 76.
			if (progress<76) {
				draw.width=progress*10;
			} else {
				draw.width=progress*15;
			}
			String dataString="<html>"+
			
				"<header>"+
				
				"</header>"+
				
				"<body style=\"margin:0;padding:0;\">"+
			
				"<div style=\"width:"+String.valueOf(draw.width)+"px; height:"+String.valueOf(draw.height)+
				"px; background: #ccff33; font-size:250%; text-align:center;\">"+"<div style=\"position:absolute; bottom:0; right:0; padding:10px;\">"+String.valueOf(draw.width)+" X "+String.valueOf(draw.height)+"</div>"+"</div>"
			
				+"</body>"
			
		+"</html>";
			draw.widthText.setText(String.valueOf(draw.width)+"px");
			draw.previewWebView.loadDataWithBaseURL(null,dataString,"text/html","utf-8",null);
		}

		@Override
		public void onStartTrackingTouch(SeekBar sb) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			// Written only when the drag ends, not on every progress change.
			draw.prefs.edit().putInt("customWidth",draw.width).commit();
		}
}
