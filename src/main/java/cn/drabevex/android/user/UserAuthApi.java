/*
 * Wraps the user-authorization endpoints as static calls that report back through a consumer. Each
 * method starts from the shared map built by UserApi.buildParams, adds the package name from the
 * user_package string resource plus its own fields, and posts a signed, timestamped,
 * nonce-carrying, encrypted request with caching off. The parsed reply goes to the caller's
 * consumer. A failure only shows a toast with the throwable's message and never reaches the
 * consumer, so callers are never called back on error.
 */
package cn.drabevex.android.user;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.result.SingleResponse;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.http.EasyHttp;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserAuthApi {

	// 新增当前用户的认证
	public static void addAuth(Activity activity, String openType, String openId, String unionId, String openToken, String openTokenSecret, Consumer<Response2> consumer) {
		ArrayMap params = UserApi.buildParams(activity);
		params.put("userPackage", ""+activity.getString(R.string.user_package));
		params.put("openType", ""+openType);
		params.put("openId", ""+openId);
		params.put("unionId", ""+unionId);
		// The token pair is sent under the accessToken and refreshToken keys; the "" + prefix
		// makes a null argument go out as the text "null" instead of being left out.
		params.put("accessToken", ""+openToken);
		params.put("refreshToken", ""+openTokenSecret);
		// observeToEasyBase parses only the base reply fields, delivered to the caller as a
		// Response2.
		EasyHttp.post(activity).url("/api/user/authAdd").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToEasyBase().subscribe(consumer, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) throws Throwable {
				ToastUtils.showToast(activity, throwable.getMessage());
			}
		});
	}

	// 删除当前用户的认证
	public static void deleteAuth(Activity activity, String openType, Consumer<Response2> consumer) {
		ArrayMap params = UserApi.buildParams(activity);
		params.put("userPackage", ""+activity.getString(R.string.user_package));
		params.put("openType", ""+openType);
		// Only openType selects the authorization to remove; no openId or token is sent.
		EasyHttp.post(activity).url("/api/user/authDelete").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToEasyBase().subscribe(consumer, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) throws Throwable {
				ToastUtils.showToast(activity, throwable.getMessage());
			}
		});
	}

	// 获取当前用户某种关系的基本信息
	public static void getAuthInfo(Activity activity, String openType, Consumer<SingleResponse<JsonObject>> consumer) {
		ArrayMap params = UserApi.buildParams(activity);
		params.put("userPackage", ""+activity.getString(R.string.user_package));
		params.put("openType", ""+openType);
		// observeToEasyObject(JsonObject.class) parses the reply's payload as one JsonObject
		// wrapped in a SingleResponse.
		EasyHttp.post(activity).url("/api/user/authInfo").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToEasyObject(JsonObject.class).subscribe(consumer, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) throws Throwable {
				ToastUtils.showToast(activity, throwable.getMessage());
			}
		});
	}

	// 获取当前用户所有的认证信息
	public static void getAuthList(Activity activity, Consumer<ListResponse<JsonObject>> consumer) {
		ArrayMap params = UserApi.buildParams(activity);
		params.put("userPackage", ""+activity.getString(R.string.user_package));
		// observeToEasyList parses the payload as a list of JsonObject wrapped in a ListResponse.
		EasyHttp.post(activity).url("/api/user/authList").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToEasyList(JsonObject.class).subscribe(consumer, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) throws Throwable {
				ToastUtils.showToast(activity, throwable.getMessage());
			}
		});
	}

}
