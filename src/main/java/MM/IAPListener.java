/*
 * Receives the callbacks of the mm.purchasesdk purchase SDK and turns them into result text, game
 * events and dialog dismissal. The init result goes to the IAPHandler as a message carrying the
 * SDK's reason text. A successful billing derives a billing index from the paycode and forwards it
 * to GameManager as a "docharge" event. Query and unsubscribe results are only printed. Every
 * billing, query and unsubscribe callback ends by dismissing the GameActivity's progress dialog.
 */
package MM;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.evdevel.gdx.core.GameManager;
import com.evdevel.libgdx.android.Activitys.GameActivity;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.evdevel.xzxhMM.MainActivity;

/**
 * 短代支付监听器
 * 
 * 使用短代功能需要实现：
 * 
 * OnPurchaseListener接口
 *
 */
public class IAPListener implements OnPurchaseListener {

    private GameActivity context;
    private IAPHandler iapHandler;
    private final String TAG = "IAPListener";

    /**
     * The constructor casts the given Context, so anything other than a GameActivity fails here
     * with a ClassCastException rather than later in a callback.
     */
    public IAPListener(Context context,IAPHandler iapHandler) {
    	this.context = (GameActivity) context;
		this.iapHandler = iapHandler;        
    }
    
    /**
     * 短代初始化结果回调方法
     * 
     * @param code
     *            状态码
     */
    @Override
    public void onInitFinish(int code) {
        Log.d(TAG,"Init finish, status code = " + code);
        // The message's what is MainActivity.INIT_FINISH and its obj is the readable reason from
        // Purchase.getReason; sendToTarget queues it on iapHandler.
        Message message = iapHandler.obtainMessage(MainActivity.INIT_FINISH);
        String result = "初始化结果：" + Purchase.getReason(code);
        message.obj = result;
        message.sendToTarget();
    }

    /**
     * 短代计费结果回调方法
     * 
     * @param code
     *            状态码
     * @param arg1
     *            订购信息
     */
    @Override
    public void onBillingFinish(int code, HashMap arg1) {
        Log.d(TAG,"billing finish, status code = " + code);
        String result = "订购结果：订购成功";
        Message message = iapHandler.obtainMessage(MainActivity.BILL_FINISH);

        // Codes 102 and 1001 keep the default success text and may trigger the charge; any other
        // code replaces the text with the SDK's reason and grants nothing.
        if (code == 102 || code == 1001) {
            if (arg1 != null) {
            	String paycode = (String) arg1.get("Paycode");
            	// By default the index is the paycode's last character, so a paycode ending in "7"
            	// yields "7".
            	String billingIndex = paycode.substring(paycode.length()-1,paycode.length());
            	// 该计费点取末两位作为序号
            	if(paycode.equals("30000913180110")){
            		billingIndex = paycode.substring(paycode.length()-2,paycode.length());
            	}
            	// The charge is sent only when the details map is present; a success code with a
            	// null map grants nothing.
            	GameManager.getIntance().send("docharge", billingIndex);
            }
        } else {
            result = "订购结果：" + Purchase.getReason(code);
        }

        // The dialog is dismissed on success and failure alike.
        context.dismissProgressDialog();
        System.out.println(result);
    }

    /**
     * 短代查询结果回调
     * 
     * @param code
     *            状态码
     * @param arg1
     *            详细信息
     */
    @Override
    public void onQueryFinish(int code, HashMap arg1) {
        Log.d(TAG,"license finish, status code = " + code);
        Message msg = iapHandler.obtainMessage(10002);
        String result = "查询成功,该商品已购买";
        // Only code 101 reads the details map; LeftDay, OrderId and Paycode are each appended only
        // when present and not blank.
        if (code != 101) {
            result = "查询结果：" + Purchase.getReason(code);
        } else {
            String leftday = (String) arg1.get("LeftDay");
            if (leftday != null && leftday.trim().length() != 0) {
                result += ",剩余时间 ： " + leftday;
            }
            String orderID = (String) arg1.get("OrderId");
            if (orderID != null && orderID.trim().length() != 0) {
                result += ",OrderID ： " + orderID;
            }
            String paycode = (String) arg1.get("Paycode");
            if (paycode != null && paycode.trim().length() != 0) {
                result += ",Paycode:" + paycode;
            }
        }
        
        System.out.println(result);
        
        context.dismissProgressDialog();
    }

    /**
     * 退订结果回调
     * 
     * @param code
     *            状态码
     */
    @Override
    public void onUnsubscribeFinish(int code) {
        String result = "退订结果：" + Purchase.getReason(code);
        System.out.println(result);
        context.dismissProgressDialog();
    }

    /**
     * The SDK's download and apply hooks need no handling here.
     */
    @Override
    public void onAfterApply() {
        // do nothing
    }

    @Override
    public void onAfterDownload() {
        // do nothing

    }

    @Override
    public void onBeforeApply() {
        // do nothing

    }

    @Override
    public void onBeforeDownload() {
        // do nothing

    }

}
