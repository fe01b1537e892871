// Stand-in for the app's backend, for tests and the start: one reader account.
package stubserver;

import com.google.gson.JsonObject;

/**
 * An account: a guest made by the device registration (no phone), or one bound to a phone with a
 * password. The seeded accounts are in stubs/server/data/users.json.
 */
public class User {

	public String id;
	public String key;
	public String phone = "";
	public String password = "";
	public String nickname = "";
	public String currency = "0";
	public String maincurrency = "0";
	public String subcurrency = "0";
	public String imei = "";
	public String createTime = "";
	/** URL of the uploaded head image, or "". */
	public String head = "";
	public transient boolean online;

	public boolean bound() {
		return phone != null && phone.length() > 0;
	}

	/** The account name: the phone number once bound, the id for a guest. */
	public String userName() {
		return bound() ? phone : id;
	}

	/** "2" bound to a phone, "1" guest. */
	public String userType() {
		return bound() ? "2" : "1";
	}

	public int balance() {
		try {
			return (int) Double.parseDouble(currency);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The app's PersonalInfo object. */
	public JsonObject personalInfo(boolean isNew) {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", id);
		o.addProperty("user_key", key);
		o.addProperty("user_name", userName());
		// the account number the app sends as "mobilenumber" (the id); the bound phone is user_name
		o.addProperty("user_phoneNumber", id);
		o.addProperty("nickname", nickname);
		o.addProperty("currency", currency);
		o.addProperty("maincurrency", maincurrency);
		o.addProperty("subcurrency", subcurrency);
		o.addProperty("user_type", userType());
		o.addProperty("head_img_path", head == null ? "" : head);
		o.addProperty("isNewUser", isNew ? "0" : "1");
		return o;
	}
}
