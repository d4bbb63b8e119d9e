/*
 * Korean-privacy variant of the normal login flow: startLogin first shows a privacy login dialog
 * with one button per configured login type. When the dialog reports CODE_CONTINUE_LOGIN, it sets
 * HIDE_PRIVACY in the saved bundle and runs the parent startLogin. Other success codes go to the
 * listener's default handling.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.view.GlobalLoginView;
import com.lanrato.riversdk.global.login.view.KoreaPrivacyLoginDialog;
import com.lanrato.riversdk.global.login.view.KoreaPrivacyLoginDialog.LoginButtonInfo;
import com.lanrato.riversdk.handler.LoginEventSink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class KoreaLoginManager extends NormalLoginManager {
	/**
	 * Static table from UserType to button icon and label resource names. Types without an entry
	 * are skipped when building the list.
	 */
	private static final ArrayMap<UserType, LoginButtonInfo> loginViewMap = new ArrayMap<>();
	private Bundle extraData;
	
	static {
		loginViewMap.put(UserType.GOOGLE_TYPE, new LoginButtonInfo(UserType.GOOGLE_TYPE, "g1_sdk_google_login_round_icon", "g1_sdk_google"));
		loginViewMap.put(UserType.FACEBOOK_TYPE, new LoginButtonInfo(UserType.FACEBOOK_TYPE, "g1_sdk_fb_login_iv", "g1_sdk_fb"));
		loginViewMap.put(UserType.ANYNOMOUS_TYPE, new LoginButtonInfo(UserType.ANYNOMOUS_TYPE, "g1_sdk_guest_login_for_korea_iv", "g1_sdk_guest"));
		loginViewMap.put(UserType.NORMAL_TYPE, new LoginButtonInfo(UserType.NORMAL_TYPE, "g1_sdk_login_avatar", "g1_sdk_account"));

		loginViewMap.put(UserType.TWITTER_TYPE, new LoginButtonInfo(UserType.TWITTER_TYPE, "g1_sdk_tw_login_icon", "g1_sdk_twitter"));
		loginViewMap.put(UserType.LINE_TYPE, new LoginButtonInfo(UserType.LINE_TYPE, "g1_sdk_line_login_icon", "g1_sdk_line"));

		loginViewMap.put(UserType.NAVER_TYPE, new LoginButtonInfo(UserType.NAVER_TYPE, "g1_sdk_naver_login_icon", "g1_sdk_naver"));
	}
	
	private List<LoginButtonInfo> buildThirdPartyLoginList(Activity activity){
		List<LoginButtonInfo> loginButtonInfoList = new ArrayList<>();
		// Button order follows the g1_sdk_third_login_type_array string array resource.
		String[] loginTypes = activity.getResources().getStringArray(ResourceUtils.getArrayId(activity, "g1_sdk_third_login_type_array"));
		// Without configured types, only the account and guest buttons are offered.
		if(loginTypes==null || loginTypes.length==0){
			loginButtonInfoList.add(loginViewMap.get(UserType.NORMAL_TYPE));
			loginButtonInfoList.add(loginViewMap.get(UserType.ANYNOMOUS_TYPE));
		}else {
			List<String> loginList = new ArrayList<>(Arrays.asList(loginTypes));
			for (String item : loginList) {
				LogHelper.d("GlobalBaseLoginManager", "login type=" + item);
				UserType type = UserType.toUserType(item);
				LoginButtonInfo loginInfo = loginViewMap.get(type);
				// Strings whose type has no table entry are skipped.
				if (loginInfo == null) {
					continue;
				}
				loginButtonInfoList.add(loginInfo);
			}
			// Account and guest are always appended last. Example: if the array maps to Google and
			// one unmapped type, the list is Google, Normal, Anonymous. An entry that maps to
			// NORMAL_TYPE or ANYNOMOUS_TYPE therefore appears twice.
			loginButtonInfoList.add(loginViewMap.get(UserType.NORMAL_TYPE));
			loginButtonInfoList.add(loginViewMap.get(UserType.ANYNOMOUS_TYPE));
		}
		return loginButtonInfoList;
	}
	
	@Override
	public void startLogin(final Activity activity, Bundle intentData) {
		// Kept in a field so the listener can reuse and amend it; each startLogin call replaces
		// it.
		extraData = intentData;
		KoreaPrivacyLoginDialog loginDialog = new KoreaPrivacyLoginDialog(activity, buildThirdPartyLoginList(activity),
				new GlobalLoginView.LoginViewListener(activity, new LoginEventSink(null)) {
					@Override
					public void onSuccess(int code, Map<String, String> resultMap) {
						// 37100：继续走父类登录流程，并隐藏隐私条款
						if(code == KoreaPrivacyLoginDialog.CODE_CONTINUE_LOGIN){
							// A null bundle is replaced so the HIDE_PRIVACY flag can be set.
							if(KoreaLoginManager.this.extraData == null){
								KoreaLoginManager.this.extraData = new Bundle();
							}
							KoreaLoginManager.this.extraData.putBoolean("HIDE_PRIVACY", true);
							// Goes through a helper because super inside the anonymous listener
							// refers to LoginViewListener, not to NormalLoginManager.
							KoreaLoginManager.this.superStartLogin(activity, KoreaLoginManager.this.extraData);
						} else {
							super.onSuccess(code, resultMap);
						}
					}
				});
		loginDialog.show();
	}


	private void superStartLogin(Activity activity, Bundle intentData){
		super.startLogin(activity, intentData);
	}
}
