/*
 * Runs one Google sign-in or sign-out request in its own activity and forwards its start, stop,
 * destroy, activity-result and connection events to a GoogleLoginApi. onCreate reads the
 * orientation and server client id extras, applies the orientation, and initializes the
 * GoogleLoginApi with this activity as both connection listeners. The first onConnected then
 * starts signIn or signOut according to the REQUEST_CODE extra, and the requestStarted flag keeps
 * later connections from starting it again. Connection failures and suspensions both go to
 * GoogleLoginApi.onConnectionFailed.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FixOrientationUtil;
import com.lanrato.riversdk.q5.GoogleLoginApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Google登录界面。
 */
public class GoogleActivity extends FragmentActivity implements
		GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks {
	public static final String TAG = "GoogleActivity";
	/**
	 * Values of the REQUEST_CODE extra; onConnected acts only on these two, and any other value
	 * starts nothing.
	 */
	public static final int REQUEST_GOOGLE_SIGNIN = 60000;
	public static final int REQUEST_GOOGLE_SIGNOUT = 60001;

	public static final String REQUEST_CODE = "REQUEST_CODE";
	public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";
	public static final String SERVER_CLIENT_ID = "SERVER_CLIENT_ID";

	private GoogleLoginApi googleLoginApi = null;
	/**
	 * Set to true by the first onConnected; compareAndSet makes any later onConnected find it
	 * already true and skip the request.
	 */
	private AtomicBoolean requestStarted = new AtomicBoolean(false);

	/************************状态回调************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogHelper.i(TAG, "onCreate");
		// Called before super.onCreate and before any content is set, as Android requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FixOrientationUtil.FixOrientionBug(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra gives 1, which setScreenOrientation sends to its default branch, sensor
		// landscape.
		int requestedOrientation = intent.getIntExtra(SCREEN_ORIENTATION, 1);
		setScreenOrientation(requestedOrientation);

		DisPlayUtil.hideNavigationBar(this);
		String serverClientId = getIntent().getStringExtra(SERVER_CLIENT_ID);
		googleLoginApi = new GoogleLoginApi();
		
		// This activity is passed as both the failure listener and the connection listener, so
		// connection events come back to the overrides below.
		googleLoginApi.init(this, serverClientId, this, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (googleLoginApi!=null) {
			googleLoginApi.onActivityResult(this,requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		LogHelper.i(TAG, "onStart");
		super.onStart();
		if (googleLoginApi!=null) {
			googleLoginApi.onStart();
		}
	}

	@Override
	protected void onStop() {
		LogHelper.i(TAG, "onStop");
		super.onStop();
		if(googleLoginApi!=null){
			googleLoginApi.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		LogHelper.i(TAG, "onDestroy");
		super.onDestroy();
		if (googleLoginApi!=null) {
			googleLoginApi.onDestroy();
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		LogHelper.i(TAG, "onConnectionFailed");
		if (googleLoginApi!=null){
			googleLoginApi.onConnectionFailed(this,result.getErrorCode(), result);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if(requestStarted.compareAndSet(false, true)){
			if(googleLoginApi!=null){
				// Without the extra, the request is a sign-in.
				int requestCode = getIntent().getIntExtra(REQUEST_CODE, REQUEST_GOOGLE_SIGNIN);
				if(requestCode == REQUEST_GOOGLE_SIGNIN){
					googleLoginApi.signIn(this);
				}else if(requestCode == REQUEST_GOOGLE_SIGNOUT){
					googleLoginApi.signOut(this);
				}
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if (googleLoginApi!=null) {
			// A suspension is reported the same way as a failure, with the cause as the code and
			// no ConnectionResult.
			googleLoginApi.onConnectionFailed(this, cause, null);
		}
	}

	/**
	 * 窗体焦点切换时的处理
	 * <br><b>说明：获得焦点时重新隐藏底部导航栏</b>
	 * @param hasFocus true表示获得焦点，false表示失去焦点
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			DisPlayUtil.hideNavigationBar(getWindow());
		}
	}

	// -1 keeps the current orientation; other values map to the SDK's orientation modes
	protected void setScreenOrientation(int orientation){
		switch(orientation){
			case -1:
				break;
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			// Covers 1 and every value other than -1, 0, 2 and 3.
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
		}
	}
}
