// Stand-in for the app's backend, for tests and the start: the SMS verification codes the server issued (no SMS is sent).
package stubserver;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * verificationCode.jsp issues a code for a phone number and keeps it here; a registration, a phone
 * binding or a password change is accepted only with the code last issued for that phone. No SMS is
 * sent: a test reads the code from {@link #issued}. What would have been sent as a text message goes
 * to {@link #outbox}.
 */
public class SmsCodes {

	/** Phone number to the code last issued for it. */
	public static final Map<String, String> issued = new ConcurrentHashMap<String, String>();
	/** Phone number to the last text message the server would have sent to it. */
	public static final Map<String, String> outbox = new ConcurrentHashMap<String, String>();

	private static final Random random = new Random();

	static String issue(String phone) {
		String code;
		synchronized (random) {
			code = String.valueOf(100000 + random.nextInt(900000));
		}
		issued.put(phone, code);
		outbox.put(phone, "您的验证码是" + code + "，请勿告诉他人。");
		return code;
	}

	/** Whether the code is the one issued for the phone; a code is good for one use. */
	static boolean check(String phone, String code) {
		String c = issued.get(phone);
		if (c != null && c.equals(code)) {
			issued.remove(phone);
			return true;
		}
		return false;
	}
}
