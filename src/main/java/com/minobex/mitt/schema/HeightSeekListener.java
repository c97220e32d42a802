/*
 * Keeps Draw's height in step with a seek bar. Each move recomputes draw.height, updates
 * heightText and reloads previewWebView with a box sized draw.width by draw.height, labelled with
 * both values. Releasing the bar stores the height as "customHeight". The preview also reads
 * draw.width, which WidthSeekListener maintains.
 */
package com.minobex.mitt.schema;

import android.widget.SeekBar;

class HeightSeekListener implements SeekBar.OnSeekBarChangeListener{
	final Draw draw;

	HeightSeekListener(Draw draw) {
		this.draw = draw;
	}

		@Override
		public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
			// Two scales. For example, progress 75 gives 975 px and progress 76 gives 1368 px, so
			// the size jumps at 76.
			if (progress<76) {
				draw.height=progress*13;
			} else {
				draw.height=progress*18;
			}
			String dataString="<html>"+
			
				"<header>"+
				
				"</header>"+
				
				"<body style=\"margin:0;padding:0;\">"+
				
					"<div style=\"width:"+String.valueOf(draw.width)+"px; height:"+String.valueOf(draw.height)+
					"px; background: #ccff33; font-size:250%; text-align:center;\">"+"<div style=\"position:absolute; bottom:0; right:0; padding:10px;\">"+String.valueOf(draw.width)+" X "+String.valueOf(draw.height)+"</div>"+"</div>"
				
					+"</body>"+
			
			"</html>";
			draw.heightText.setText(String.valueOf(draw.height)+"px");
			draw.previewWebView.loadDataWithBaseURL(null,dataString,"text/html","utf-8",null);
		}
		@Override
		public void onStartTrackingTouch(SeekBar sb) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			// Saved only when the drag ends, so moving the bar does not write preferences on every
			// step.
			draw.prefs.edit().putInt("customHeight",draw.height).commit();
		}
	}
