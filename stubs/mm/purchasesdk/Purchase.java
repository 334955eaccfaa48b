/* Stand-in for the MM billing SDK's Purchase (mm.purchasesdk), a billing
 * service that is not rebuilt here. It reports init at once and answers every
 * order as unpaid; only a test's own call to answerPaidForTest makes it answer
 * paid (102). Nothing in src/main calls that. */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int UNPAID = 401;

	private static final Purchase INSTANCE = new Purchase();
	private static boolean paid = false;

	public static Purchase getInstance() {
		return INSTANCE;
	}

	public static void answerPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "init ok";
		case ORDER_OK:
			return "paid";
		case UNPAID:
			return "not paid (billing stand-in)";
		default:
			return "code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	/**
	 * Answers at once on the caller's thread and shows no payment screen, unlike the MM SDK, which
	 * runs its own order UI before calling back.
	 */
	public void order(Context context, String paycode, OnPurchaseListener listener) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Paycode", paycode);
		listener.onBillingFinish(paid ? ORDER_OK : UNPAID, info);
	}
}
