/*
 * Holds one login session's credentials (user type, uid, game token, timestamp, expiry) and
 * converts them to and from a JSON object keyed by the public constants. toJson is package-private
 * and is used by the cache manager. fromJson rebuilds an instance through the constructor.
 */
package com.lanrato.riversdk.auth;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo {
    public static final String UID = "uid";
    public static final String USER_TYPE = "userType";
    public static final String EXPIRE_TIME = "expireTime";
    public static final String GAME_TOKEN = "gameToken";
    public static final String TIME_STAMP = "timeStamp";

    private UserType loginType;// 登录类型
    private String uid;
    private String gameToken;
    private String timeStamp;
    private long expireTime = 0L;
    /**
     * Starts true and is neither written by toJson nor read by fromJson, so every instance,
     * including a restored one, reports expired until setExpired is called.
     */
    private boolean expired = true;

    public AuthInfo(UserType loginType, String uid, String gameToken, String timeStamp, long expireTime) {
        this.loginType = UserType.NULL_TYPE;
        this.loginType = loginType;
        this.uid = uid;
        this.gameToken = gameToken;
        this.timeStamp = timeStamp;
        this.expireTime = expireTime;
    }

    @Deprecated
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Deprecated
    public boolean isExpired() {
        return expired;
    }

    @Deprecated
    public long getExpireTime() {
        return expireTime;
    }

    public UserType getLoginType() {
        return loginType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "AuthInfo{" +
                "originLoginType=" + loginType +
                ", uid='" + uid + '\'' +
                ", timeStamp=" + timeStamp +
                ", gameToken='" + gameToken + '\'' +
                ", expireTime=" + expireTime +
                ", isExpired=" + expired +
                '}';
    }

    JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The enum constant's name is what fromJson later passes to UserType.toUserType to recover
        // the type.
        jsonObject.put(USER_TYPE, loginType.name());
        jsonObject.put(UID, uid);
        jsonObject.put(TIME_STAMP, timeStamp);
        jsonObject.put(GAME_TOKEN, gameToken);
        jsonObject.put(EXPIRE_TIME, expireTime);
        return jsonObject;
    }

    public static AuthInfo fromJson(JSONObject json) throws JSONException{
        UserType type = UserType.toUserType(json.getString(USER_TYPE));
        String uid = json.getString(UID);
        String gameToken = json.getString(GAME_TOKEN);
        String timeStamp = json.getString(TIME_STAMP);
        // optLong yields 0 when the key is absent or not numeric, while the getString calls above
        // throw JSONException when their key is missing.
        long expireTime = json.optLong(EXPIRE_TIME);
        return new AuthInfo(type, uid, gameToken, timeStamp, expireTime);
    }

}
