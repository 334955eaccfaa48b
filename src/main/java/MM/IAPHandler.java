/*
 * Handler bound to the main looper, so its messages run on the UI thread. A message whose what
 * equals MainActivity.INIT_FINISH dismisses the activity's progress dialog, and every other
 * message is ignored.
 */
package MM;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evdevel.libgdx.android.Activitys.GameActivity;

import org.evdevel.xzxhMM.MainActivity;

/**
 * 处理短代支付监听器发来的消息
 */
public class IAPHandler extends Handler {
	private GameActivity activity;

	public IAPHandler(GameActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MainActivity.INIT_FINISH) {
			activity.dismissProgressDialog();
		}
	}
}
