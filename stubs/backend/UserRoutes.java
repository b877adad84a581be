// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the app's API server (see ApiServer): the user-account endpoints of the login,
 * sign-up, PIN, profile and account-setting screens (user.UserApi, UserAuthApi, UserPinGetActivity
 * and its subclasses, UserMasterAddActivity, UserLoginActivity). Users live in the server's user
 * store ({@link ApiServer#users()}); this class keeps what the user record doesn't carry, per
 * server: password hashes, the PIN last issued to each phone (as the SMS would carry it),
 * third-party bindings and pending Weixin mini-app logins.
 *
 * A logged-in request carries userId and token (params or cookies); without them the answer is
 * 11001, with a stale token 11002. Account answers carry the user record as data, which the app
 * stores as its login.
 */
public class UserRoutes {
    public static final String PATH_PIN_GET = "/api/pin/pinGet";
    public static final String PATH_PHONE_SIGN_UP = "/api/user/userPhoneSignUp";
    public static final String PATH_LOGIN = "/api/user/userLogin";
    public static final String PATH_SOCIAL_LOGIN = "/api/user/userSocialLogin";
    public static final String PATH_PWD_RESET = "/api/user/userlpwdRest";
    public static final String PATH_PWD_UPDATE = "/api/user/userlpwdUpdate";
    public static final String PATH_PHONE_BIND = "/api/user/userPhoneBind";
    public static final String PATH_UPDATE = "/api/user/userUpdate";
    public static final String PATH_UPLOAD_AVATAR = "/api/user/userUploadAvatarV2";
    public static final String PATH_LOGOUT = "/api/user/userLogout";
    public static final String PATH_DESTROY = "/api/user/userDestroy";
    public static final String PATH_WRITE_MASTER = "/api/user/writeMaster";
    public static final String PATH_AUTH_ADD = "/api/user/authAdd";
    public static final String PATH_AUTH_DELETE = "/api/user/authDelete";
    public static final String PATH_AUTH_INFO = "/api/user/authInfo";
    public static final String PATH_AUTH_LIST = "/api/user/authList";
    public static final String PATH_WX_APP_LOGIN_QRCODE_GET = "/api/user/wxAppLoginQrcodeGet";
    public static final String PATH_WX_APP_LOGIN_CHECK = "/api/user/wxAppLoginCheck";

    /** UserPinGetActivity's pinType values. */
    static final int PIN_TYPE_REGISTER = 1;
    static final int PIN_TYPE_LOGIN = 2;
    static final int PIN_TYPE_BIND = 3;
    static final int PIN_TYPE_RESET = 4;
    static final int PIN_TYPE_CHANGE = 5;
    /** A PIN is good for this long after it was issued. */
    static final long PIN_LIFETIME_MILLIS = 10 * 60 * 1000;
    /** ValidateUtils.isPasswordValid's rule. */
    static final int PASSWORD_MIN_LENGTH = 8;
    static final int NICK_NAME_MAX_LENGTH = 20;

    private static final Map<ApiServer, UserRoutes> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private final ApiServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwordHashes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Pin> pins = Collections.synchronizedMap(new LinkedHashMap<>());
    /** userId -> openType -> binding {"openType","openId","unionId","accessToken","refreshToken"}. */
    private final Map<String, Map<String, Map<String, String>>> auths = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Weixin mini-app login code -> the userId that confirmed it ("" while unconfirmed). */
    private final Map<String, String> wxAppLogins = Collections.synchronizedMap(new LinkedHashMap<>());

    static class Pin {
        final String code;
        final int type;
        final long issuedAt;

        Pin(String code, int type, long issuedAt) {
            this.code = code;
            this.type = type;
            this.issuedAt = issuedAt;
        }
    }

    private UserRoutes(ApiServer server) {
        this.server = server;
    }

    public static void install(ApiServer server) {
        UserRoutes routes = new UserRoutes(server);
        STATES.put(server, routes);
        server.route(PATH_PIN_GET, routes::pinGet);
        server.route(PATH_PHONE_SIGN_UP, routes::phoneSignUp);
        server.route(PATH_LOGIN, routes::login);
        server.route(PATH_SOCIAL_LOGIN, routes::socialLogin);
        server.route(PATH_PWD_RESET, routes::passwordReset);
        server.route(PATH_PWD_UPDATE, routes::passwordUpdate);
        server.route(PATH_PHONE_BIND, routes::phoneBind);
        server.route(PATH_UPDATE, routes::update);
        server.route(PATH_UPLOAD_AVATAR, routes::uploadAvatar);
        server.route(PATH_LOGOUT, routes::logout);
        server.route(PATH_DESTROY, routes::destroy);
        server.route(PATH_WRITE_MASTER, routes::writeMaster);
        server.route(PATH_AUTH_ADD, routes::authAdd);
        server.route(PATH_AUTH_DELETE, routes::authDelete);
        server.route(PATH_AUTH_INFO, routes::authInfo);
        server.route(PATH_AUTH_LIST, routes::authList);
        server.route(PATH_WX_APP_LOGIN_QRCODE_GET, routes::wxAppLoginQrcodeGet);
        server.route(PATH_WX_APP_LOGIN_CHECK, routes::wxAppLoginCheck);
    }

    /** The user routes of server. */
    public static UserRoutes of(ApiServer server) {
        return STATES.get(server);
    }

    /** The PIN last sent to phone (what its SMS says); null when none was sent. */
    public String pinOf(String phone) {
        Pin pin = pins.get(phone);
        return pin == null ? null : pin.code;
    }

    /** The Weixin mini-app's side of its login: userId confirms the code the app showed. */
    public void confirmWxAppLogin(String code, String userId) {
        wxAppLogins.replace(code, userId);
    }

    /* ---- endpoints ---- */

    /** Sends a 6-digit PIN to phone for pinType; tokenKey = md5(appPackage + actKey + phone). */
    private ApiServer.Reply pinGet(ApiServer.Request request) throws Exception {
        String phone = request.param("phone");
        int type = request.param("pinType").isEmpty() ? 0 : Integer.parseInt(request.param("pinType"));
        if (!phone.matches("^1[3-9][0-9]{9}$")) {
            return error("请输入正确的手机号");
        }
        if (!request.param("tokenKey").equalsIgnoreCase(md5(request.param("appPackage") + request.param("actKey") + phone))) {
            return error("请求无效");
        }
        if (type < PIN_TYPE_REGISTER || type > PIN_TYPE_CHANGE) {
            return error("验证码类型无效");
        }
        User owner = userByPhone(phone);
        if (type == PIN_TYPE_REGISTER && owner != null) {
            return error("该手机号已注册，请直接登录");
        }
        if ((type == PIN_TYPE_LOGIN || type == PIN_TYPE_RESET) && owner == null) {
            return error("该手机号未注册");
        }
        if ((type == PIN_TYPE_BIND || type == PIN_TYPE_CHANGE) && owner != null && !owner.userId.equals(request.paramOrCookie("userId"))) {
            return error("该手机号已绑定其他账号");
        }
        pins.put(phone, new Pin(String.format("%06d", random.nextInt(1000000)), type, System.currentTimeMillis()));
        return new ApiServer.Reply(ApiServer.CODE_OK, "验证码已发送", null, null);
    }

    /** A new account for phone with the password newPwd; answers its record. */
    private ApiServer.Reply phoneSignUp(ApiServer.Request request) {
        String phone = request.param("phone");
        if (!takePin(phone, PIN_TYPE_REGISTER, request.param("pin"))) {
            return error("验证码错误或已过期");
        }
        if (userByPhone(phone) != null) {
            return error("该手机号已注册，请直接登录");
        }
        if (request.param("newPwd").length() < PASSWORD_MIN_LENGTH) {
            return error("密码至少8位");
        }
        User user = server.addUser("用户" + phone.substring(phone.length() - 4));
        user.phone = phone;
        setPassword(user, request.param("newPwd"));
        String masterId = request.param("masterId");
        if (!masterId.isEmpty() && server.users().containsKey(masterId)) {
            user.masterId = masterId;
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "注册成功", user, null);
    }

    /** act is a phone or a user id; answers the user's record when pwd is its password. */
    private ApiServer.Reply login(ApiServer.Request request) {
        String act = request.param("act");
        User user = server.users().get(act);
        if (user == null) {
            user = userByPhone(act);
        }
        if (user == null || !hash(request.param("pwd")).equals(passwordHashes.get(user.userId))) {
            return error("账号或密码错误");
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "登录成功", user, null);
    }

    /** Logs in the user bound to type + key, creating one from the platform's profile if none is. */
    private ApiServer.Reply socialLogin(ApiServer.Request request) {
        String type = request.param("type");
        String key = request.param("key");
        if (type.isEmpty() || key.isEmpty()) {
            return error("授权信息无效");
        }
        synchronized (auths) {
            User user = userByAuth(type, key);
            if (user == null) {
                user = server.addUser(request.param("nickName"));
                user.avatar = request.param("avatar");
                user.gender = request.param("gender").matches("[12]") ? Integer.parseInt(request.param("gender")) : 0;
                bind(user.userId, type, key, request.param("unionid"), request.param("accessToken"), request.param("refreshToken"));
            }
            return new ApiServer.Reply(ApiServer.CODE_OK, "登录成功", user, null);
        }
    }

    /** Sets the password of phone's account to newPwd with a reset PIN; answers its record. */
    private ApiServer.Reply passwordReset(ApiServer.Request request) {
        String phone = request.param("phone");
        if (!takePin(phone, PIN_TYPE_RESET, request.param("pin"))) {
            return error("验证码错误或已过期");
        }
        User user = userByPhone(phone);
        if (user == null) {
            return error("该手机号未注册");
        }
        if (request.param("newPwd").length() < PASSWORD_MIN_LENGTH) {
            return error("密码至少8位");
        }
        setPassword(user, request.param("newPwd"));
        return new ApiServer.Reply(ApiServer.CODE_OK, "密码已重置", user, null);
    }

    /** Sets newPwd; oldPwd must match when the account has a password. */
    private ApiServer.Reply passwordUpdate(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        if ("1".equals(user.lpwd) && !hash(request.param("oldPwd")).equals(passwordHashes.get(user.userId))) {
            return error("原密码错误");
        }
        if (request.param("newPwd").length() < PASSWORD_MIN_LENGTH) {
            return error("密码至少8位");
        }
        setPassword(user, request.param("newPwd"));
        return new ApiServer.Reply(ApiServer.CODE_OK, "密码已修改", user, null);
    }

    /** Binds phone to the logged-in user with a PIN; newPwd becomes the password if it has none. */
    private ApiServer.Reply phoneBind(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        String phone = request.param("phone");
        if (!takePin(phone, PIN_TYPE_BIND, request.param("pin")) && !takePin(phone, PIN_TYPE_CHANGE, request.param("pin"))) {
            return error("验证码错误或已过期");
        }
        User owner = userByPhone(phone);
        if (owner != null && owner != user) {
            return error("该手机号已绑定其他账号");
        }
        if (!"1".equals(user.lpwd)) {
            if (request.param("newPwd").length() < PASSWORD_MIN_LENGTH) {
                return error("密码至少8位");
            }
            setPassword(user, request.param("newPwd"));
        }
        user.phone = phone;
        return new ApiServer.Reply(ApiServer.CODE_OK, "绑定成功", user, null);
    }

    /** Changes whichever of nickName, signature and gender the request carries. */
    private ApiServer.Reply update(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        if (request.params.containsKey("nickName")) {
            String nickName = request.param("nickName").trim();
            if (nickName.isEmpty() || nickName.length() > NICK_NAME_MAX_LENGTH) {
                return error("昵称为1到20个字");
            }
            user.nickName = nickName;
        }
        if (request.params.containsKey("signature")) {
            user.signature = request.param("signature");
        }
        if (request.params.containsKey("gender")) {
            if (!request.param("gender").matches("[012]")) {
                return error("性别无效");
            }
            user.gender = Integer.parseInt(request.param("gender"));
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "修改成功", user, null);
    }

    /** avatar is the URL of the uploaded image. */
    private ApiServer.Reply uploadAvatar(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        if (request.param("avatar").isEmpty()) {
            return error("头像上传失败");
        }
        user.avatar = request.param("avatar");
        return new ApiServer.Reply(ApiServer.CODE_OK, "头像已更新", user, null);
    }

    /** Ends the session: the token changes, so the old one no longer logs in. */
    private ApiServer.Reply logout(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        user.token = newToken();
        return new ApiServer.Reply(ApiServer.CODE_OK, "已退出登录", null, null);
    }

    /** Deletes the logged-in user with its password and bindings. */
    private ApiServer.Reply destroy(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        server.users().remove(user.userId);
        passwordHashes.remove(user.userId);
        auths.remove(user.userId);
        return new ApiServer.Reply(ApiServer.CODE_OK, "账号已注销", null, null);
    }

    /** Sets the referrer once; the account needs a phone (11003 opens the bind screen). */
    private ApiServer.Reply writeMaster(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        if (user.phone == null || user.phone.isEmpty()) {
            return new ApiServer.Reply(11003, "请先绑定手机号", user, null);
        }
        if (user.masterId != null && !user.masterId.isEmpty() && !"0".equals(user.masterId)) {
            return error("已填写推荐人");
        }
        String masterId = request.param("masterId").trim();
        if (masterId.equals(user.userId) || !server.users().containsKey(masterId)) {
            return error("推荐人不存在");
        }
        user.masterId = masterId;
        return new ApiServer.Reply(ApiServer.CODE_OK, "提交成功", user, null);
    }

    private ApiServer.Reply authAdd(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        String openType = request.param("openType");
        String openId = request.param("openId");
        if (openType.isEmpty() || openId.isEmpty()) {
            return error("授权信息无效");
        }
        synchronized (auths) {
            User owner = userByAuth(openType, openId);
            if (owner != null && owner != user) {
                return error("该账号已绑定其他用户");
            }
            bind(user.userId, openType, openId, request.param("unionId"), request.param("accessToken"), request.param("refreshToken"));
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "绑定成功", null, null);
    }

    private ApiServer.Reply authDelete(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        synchronized (auths) {
            Map<String, Map<String, String>> bindings = auths.get(user.userId);
            if (bindings == null || bindings.remove(request.param("openType")) == null) {
                return error("未绑定该账号");
            }
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "已解除绑定", null, null);
    }

    private ApiServer.Reply authInfo(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        synchronized (auths) {
            Map<String, String> binding = auths.getOrDefault(user.userId, Collections.emptyMap()).get(request.param("openType"));
            return binding == null ? error("未绑定该账号") : ApiServer.Reply.ok(new LinkedHashMap<>(binding));
        }
    }

    private ApiServer.Reply authList(ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.loginError(request);
        }
        synchronized (auths) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> binding : auths.getOrDefault(user.userId, Collections.emptyMap()).values()) {
                list.add(new LinkedHashMap<>(binding));
            }
            return ApiServer.Reply.ok(list);
        }
    }

    /** A one-time code {"code"} for the Weixin mini-app page to confirm. */
    private ApiServer.Reply wxAppLoginQrcodeGet(ApiServer.Request request) {
        String code = newToken();
        wxAppLogins.put(code, "");
        Map<String, String> data = new LinkedHashMap<>();
        data.put("code", code);
        return ApiServer.Reply.ok(data);
    }

    /** The record of the user who confirmed code in the mini-app; the code is then used up. */
    private ApiServer.Reply wxAppLoginCheck(ApiServer.Request request) {
        String code = request.param("code");
        String userId = wxAppLogins.get(code);
        if (userId == null) {
            return error("登录码无效，请重试");
        }
        User user = server.users().get(userId);
        if (user == null) {
            return error("请在微信中确认登录");
        }
        wxAppLogins.remove(code);
        return new ApiServer.Reply(ApiServer.CODE_OK, "登录成功", user, null);
    }

    /* ---- helpers ---- */

    private static ApiServer.Reply error(String message) {
        return ApiServer.Reply.error(ApiServer.CODE_ERROR, message);
    }

    /** True when code is phone's unexpired PIN of type; a matching PIN is used up. */
    private boolean takePin(String phone, int type, String code) {
        synchronized (pins) {
            Pin pin = pins.get(phone);
            if (pin == null || pin.type != type || !pin.code.equals(code) || System.currentTimeMillis() - pin.issuedAt > PIN_LIFETIME_MILLIS) {
                return false;
            }
            pins.remove(phone);
            return true;
        }
    }

    private User userByPhone(String phone) {
        synchronized (server.users()) {
            for (User user : server.users().values()) {
                if (phone.equals(user.phone)) {
                    return user;
                }
            }
        }
        return null;
    }

    private User userByAuth(String openType, String openId) {
        for (Map.Entry<String, Map<String, Map<String, String>>> entry : auths.entrySet()) {
            Map<String, String> binding = entry.getValue().get(openType);
            if (binding != null && openId.equals(binding.get("openId"))) {
                return server.users().get(entry.getKey());
            }
        }
        return null;
    }

    private void bind(String userId, String openType, String openId, String unionId, String accessToken, String refreshToken) {
        Map<String, String> binding = new LinkedHashMap<>();
        binding.put("openType", openType);
        binding.put("openId", openId);
        binding.put("unionId", unionId);
        binding.put("accessToken", accessToken);
        binding.put("refreshToken", refreshToken);
        auths.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(openType, binding);
    }

    private void setPassword(User user, String password) {
        passwordHashes.put(user.userId, hash(password));
        user.lpwd = "1";
    }

    private String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        return token.toString();
    }

    private static String hash(String password) {
        return digest("SHA-256", "user:" + password);
    }

    private static String md5(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
