/*
 * Full-screen pause dialog whose show() and dismiss() keep the pause flag in Singleton in step
 * with whether the dialog is showing. Showing the dialog sets the flag. Dismissing it clears the
 * flag and, when a game instance exists, restores the music and effect volumes saved in Singleton.
 */
package org.evdevel.xzxhMM;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdevel.gdx.core.base.BaseGame;

import org.evdevel.xzxy.utils.Singleton;

public class PauseDialog extends Dialog implements View.OnClickListener {

	public boolean isShow =false;
	
	public PauseDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.pause_dialog);
		TextView btn_next = (TextView) findViewById(R.id.next_imgbtn);
		btn_next.setOnClickListener(this);
		
	}
	@Override  
    public void show() {
    	super.show();
    	// isShow makes repeated show() calls set the pause flag only on the first call, until
    	// dismiss() resets it.
    	if(!isShow){
    		isShow = true;
    		Singleton.getIntance().setPause(true);
    	}
    }
	
	@Override  
    public void dismiss() {  
        super.dismiss();  
        isShow =false ;
        if(BaseGame.getIntance() !=null){
        	BaseGame.getIntance().setVolume(Singleton.getIntance().getLastMusic());
    		BaseGame.getIntance().setEffect(Singleton.getIntance().getLastSound());
        }
        Singleton.getIntance().setPause(false);
        
    }
	@Override
	public void onClick(View v) {
        dismiss(); 
		switch (v.getId()) {
		case R.id.next_imgbtn:
        	dismiss(); 
		break;
		}
	}
}
