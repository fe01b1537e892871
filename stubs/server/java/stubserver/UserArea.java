// Stand-in for the app's backend, for tests and the start: the start and account area (guest registration, login, phone binding, profile, head image, splash, discount tiers).
package stubserver;

import java.io.IOException;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class UserArea extends Area {

	@Override
	public String[] names() {
		return new String[] { "defaultreg.jsp", "queryuser.jsp", "connectlogin.jsp", "login_again.jsp", "logout.jsp",
				"verificationCode.jsp", "connectreg.jsp", "registered.jsp", "edituser.jsp", "forgotPassword.jsp",
				"testjson.jsp", "uploaduserheaderimg.jsp", "getAppStartData.jsp", "discount.jsp" };
	}

	@Override
	public String[] dirs() {
		return new String[] { "userheadimg", "splash" };
	}

	@Override
	public void handle(String name, Req r, Reply out) throws IOException {
		if ("defaultreg.jsp".equals(name)) {
			defaultReg(r, out);
		} else if ("queryuser.jsp".equals(name)) {
			User u = data().byAccount(r.any("userid", "userId"));
			if (u == null) {
				// nothing to say about an unknown or empty id (the personal page asks on every resume)
				out.json(ok(""));
			} else {
				out.json(personal(u, false, ""));
			}
		} else if ("connectlogin.jsp".equals(name)) {
			login(r, out);
		} else if ("login_again.jsp".equals(name) || "logout.jsp".equals(name)) {
			User u = data().byAccount(r.any("userid", "userId"));
			if (u == null) {
				out.json(fail("0001", "用户不存在"));
			} else {
				u.online = "login_again.jsp".equals(name);
				out.json(ok(u.online ? "登录成功" : "已退出"));
			}
		} else if ("verificationCode.jsp".equals(name)) {
			String phone = r.get("mobilenumber");
			if (!isPhone(phone)) {
				out.json(fail("0001", "手机号码格式不正确"));
			} else {
				SmsCodes.issue(phone);
				out.json(ok("验证码已发送"));
			}
		} else if ("connectreg.jsp".equals(name)) {
			bind(r, out);
		} else if ("registered.jsp".equals(name)) {
			register(r, out);
		} else if ("edituser.jsp".equals(name)) {
			edit(r, out);
		} else if ("forgotPassword.jsp".equals(name)) {
			String phone = r.get("mobilenumber");
			User u = isPhone(phone) ? data().byAccount(phone) : null;
			if (u == null || !phone.equals(u.phone)) {
				out.json(fail("0001", "该手机号未注册"));
			} else {
				SmsCodes.outbox.put(phone, "您的密码是" + u.password + "，请妥善保管。");
				out.json(ok("密码已发送"));
			}
		} else if ("testjson.jsp".equals(name)) {
			JsonObject o = ok("");
			o.addProperty("data", r.get("test"));
			out.json(o);
		} else if ("uploaduserheaderimg.jsp".equals(name)) {
			upload(r, out);
		} else if ("userheadimg".equals(name)) {
			String file = r.lastSegment();
			int dot = file.lastIndexOf('.');
			byte[] img;
			synchronized (data()) {
				img = data().heads.get(dot > 0 ? file.substring(0, dot) : file);
			}
			if (img == null) {
				out.notFound(r.path);
			} else {
				out.bytes(img, "image/jpeg");
			}
		} else if ("getAppStartData.jsp".equals(name)) {
			JsonObject splash = data().site.getAsJsonObject("splash");
			JsonObject o = ok("");
			boolean show = "1".equals(Data.str(splash, "show"));
			o.addProperty("isShow", show ? "1" : "0");
			o.addProperty("img_downloadUrl", show ? Data.HOST + "/android2/book/splash/start.png" : "");
			out.json(o);
		} else if ("splash".equals(name)) {
			out.bytes(Images.png(Data.str(data().site.getAsJsonObject("splash"), "color"), 480, 800), "image/png");
		} else if ("discount.jsp".equals(name)) {
			JsonObject d = data().site.getAsJsonObject("discount");
			JsonObject o = ok("");
			o.addProperty("data", Data.str(d, "on"));
			JsonArray tiers = d.getAsJsonArray("tiers");
			o.add("preferentialList", tiers == null ? new JsonArray() : tiers.deepCopy());
			out.json(o);
		}
	}

	static JsonObject personal(User u, boolean isNew, String msg) {
		JsonObject o = ok(msg);
		o.add("personalInfo", u.personalInfo(isNew));
		return o;
	}

	static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** The device's guest account: a new one, or the unbound guest this device made before. */
	private void defaultReg(Req r, Reply out) throws IOException {
		String imei = r.get("imei");
		Data d = data();
		synchronized (d) {
			if (imei.length() > 0) {
				for (User u : d.users.values()) {
					if (imei.equals(u.imei) && !u.bound()) {
						out.json(personal(u, false, "欢迎回来"));
						return;
					}
				}
			}
			User u = d.newUser(imei);
			out.json(personal(u, true, "注册成功"));
		}
	}

	private void login(Req r, Reply out) throws IOException {
		String account = r.get("mobilenumber");
		String password = r.get("password");
		User u = data().byAccount(account);
		if (u == null || u.password == null || u.password.length() == 0 || !u.password.equals(password)) {
			out.json(fail("0001", "账号或密码错误"));
			return;
		}
		u.online = true;
		if (r.get("imei").length() > 0) {
			u.imei = r.get("imei");
		}
		out.json(personal(u, false, "登录成功"));
	}

	/** Binds a phone and password to the guest account of the device (found by imei). */
	private void bind(Req r, Reply out) throws IOException {
		String phone = r.get("mobilenumber");
		String code = r.get("verificationcode");
		String password = r.get("password");
		String nickname = r.get("nickname");
		String imei = r.get("imei");
		if (!isPhone(phone)) {
			out.json(fail("0001", "手机号码格式不正确"));
			return;
		}
		if (password.length() == 0) {
			out.json(fail("0004", "请输入密码"));
			return;
		}
		Data d = data();
		synchronized (d) {
			User owner = d.byAccount(phone);
			if (owner != null && phone.equals(owner.phone)) {
				out.json(fail("0002", "该手机号已被绑定"));
				return;
			}
			if (!SmsCodes.check(phone, code)) {
				out.json(fail("0003", "验证码错误"));
				return;
			}
			User u = null;
			if (imei.length() > 0) {
				for (User v : d.users.values()) {
					if (imei.equals(v.imei) && !v.bound()) {
						u = v;
					}
				}
			}
			boolean isNew = false;
			if (u == null) {
				u = d.newUser(imei);
				isNew = true;
			}
			u.phone = phone;
			u.password = password;
			if (nickname.length() > 0) {
				u.nickname = nickname;
			}
			out.json(personal(u, isNew, "绑定成功"));
		}
	}

	/** A new account with a phone number, password and nickname (needs the issued code). */
	private void register(Req r, Reply out) throws IOException {
		String phone = r.get("mobilenumber");
		String password = r.get("password");
		if (!isPhone(phone)) {
			out.json(fail("0001", "手机号码格式不正确"));
			return;
		}
		if (password.length() == 0) {
			out.json(fail("0004", "请输入密码"));
			return;
		}
		Data d = data();
		synchronized (d) {
			if (d.byAccount(phone) != null) {
				out.json(fail("0002", "该手机号已注册"));
				return;
			}
			if (!SmsCodes.check(phone, r.get("verificationcode"))) {
				out.json(fail("0003", "验证码错误"));
				return;
			}
			User u = d.newUser("");
			u.phone = phone;
			u.password = password;
			if (r.get("nickname").length() > 0) {
				u.nickname = r.get("nickname");
			}
			out.json(personal(u, true, "注册成功"));
		}
	}

	/**
	 * Changes the nickname (when one is sent) or the password (with the code issued for the account's
	 * phone, or for a new phone number, which the account then takes).
	 */
	private void edit(Req r, Reply out) throws IOException {
		Data d = data();
		synchronized (d) {
			User u = d.byAccount(r.any("userid", "userId"));
			if (u == null) {
				out.json(fail("0001", "用户不存在"));
				return;
			}
			String nickname = r.get("nickname");
			String password = r.get("password");
			String phone = r.get("mobilenumber");
			if (nickname.length() == 0 && password.length() == 0) {
				out.json(fail("0004", "没有要修改的内容"));
				return;
			}
			if (password.length() > 0) {
				if (!isPhone(phone)) {
					out.json(fail("0001", "手机号码格式不正确"));
					return;
				}
				User owner = d.byAccount(phone);
				if (owner != null && owner != u && phone.equals(owner.phone)) {
					out.json(fail("0002", "该手机号已被绑定"));
					return;
				}
				if (!SmsCodes.check(phone, r.get("verificationcode"))) {
					out.json(fail("0003", "验证码错误"));
					return;
				}
				u.phone = phone;
				u.password = password;
			}
			if (nickname.length() > 0) {
				u.nickname = nickname;
			}
			out.json(personal(u, false, "修改成功"));
		}
	}

	/** Stores the uploaded "portrait" so that userheadimg/&lt;md5("book_crop_"+uid)&gt;.jpg serves it. */
	private void upload(Req r, Reply out) throws IOException {
		Data d = data();
		byte[] img = r.files.get("portrait");
		String uid = r.any("uid", "userId");
		User u = d.byAccount(uid);
		if (u == null) {
			out.json(fail("0001", "用户不存在"));
			return;
		}
		if (img == null || img.length == 0) {
			out.json(fail("0002", "没有收到图片"));
			return;
		}
		String name = Data.md5("book_crop_" + u.id);
		synchronized (d) {
			d.heads.put(name, img);
			u.head = Data.HOST + "/android2/usercenter/userheadimg/" + name + ".jpg";
		}
		JsonObject o = ok("上传成功");
		o.addProperty("data", u.head);
		out.json(o);
	}
}
