/*
 * Holds one process-wide copy of the logged-in user's display name and, per platform, a bind
 * status, a name and an account, all as volatile strings. init copies each value from
 * GlobalLoginDao through the setters. The setters turn null into "" for texts, and null or empty
 * into "0" for statuses. clear puts those same defaults back without touching storage. Getters
 * return the fields directly and never return null. getSkinBrand reads the global config rather
 * than these fields.
 */
package com.lanrato.riversdk.global.model;

import android.content.Context;

import com.lanrato.riversdk.core.model.GlobalConfigHolder;
import com.lanrato.riversdk.globallogin.GlobalLoginDao;

/**
 * The current user's display name and third-party bindings in memory. init restores them from
 * GlobalLoginDao, which stores the same values at login (saveBindInfo / saveUserInfo). A bind
 * status is "1" when bound and "0" when not; names and accounts are "" when unknown.
 */
public class GlobalModelManager {
    private static final String TAG = "GlobalModelManager";
    /**
     * The default bind status; status() also returns it for null or empty input.
     */
    private static final String UNBOUND = "0";

    /**
     * volatile so that a thread reading it outside the lock sees a fully built instance after the
     * double check in getInstance.
     */
    private static volatile GlobalModelManager instance;

    /**
     * Each read sees the latest write from any thread. init writes the fields one at a time,
     * though, so a reader running during init can see a new name next to an old binding.
     */
    private volatile String displayName = "";

    private volatile String isBindGp = UNBOUND;
    private volatile String gpName = "";
    private volatile String gpAccount = "";
    private volatile String isBindFb = UNBOUND;
    private volatile String fbName = "";
    private volatile String fbAccount = "";
    private volatile String isBindTw = UNBOUND;
    private volatile String twName = "";
    private volatile String twAccount = "";
    private volatile String isBindLine = UNBOUND;
    private volatile String lineName = "";
    private volatile String lineAccount = "";
    private volatile String isBindNaver = UNBOUND;
    private volatile String naverName = "";
    private volatile String naverAccount = "";
    private volatile String isBindHuawei = UNBOUND;
    private volatile String huaweiName = "";
    private volatile String huaweiAccount = "";
    private volatile String isBindVk = UNBOUND;
    private volatile String vkName = "";
    private volatile String vkAccount = "";

    private GlobalModelManager() {
    }

    public static GlobalModelManager getInstance() {
        // The first check, without the lock, keeps later calls lock-free; the second, inside it,
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (GlobalModelManager.class) {
                if (instance == null) {
                    instance = new GlobalModelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Restores the display name and bindings stored by the last login.
     */
    public void init(Context context) {
        // Every value passes through its setter, so a missing stored value becomes "" or "0"
        // rather than null. Each call sets one field, so their order does not matter.
        GlobalLoginDao dao = GlobalLoginDao.getInstance();
        setDisplayName(dao.getDisplayName(context));
        setIsBindGp(dao.getGpBindStatus(context));
        setGpName(dao.getGpName(context));
        setGpAccount(dao.getGpAccount(context));
        setIsBindFb(dao.getFbBindStatus(context));
        setFbName(dao.getFbName(context));
        setFbAccount(dao.getFbAccount(context));
        setIsBindTw(dao.getTwBindStatus(context));
        setTwName(dao.getTwName(context));
        setTwAccount(dao.getTwAccount(context));
        setIsBindLine(dao.getLineBindStatus(context));
        setLineName(dao.getLineName(context));
        setLineAccount(dao.getLineAccount(context));
        setIsBindNaver(dao.getNaverBindStatus(context));
        setNaverName(dao.getNaverName(context));
        setNaverAccount(dao.getNaverAccount(context));
        setIsBindHuawei(dao.getHuaweiBindStatus(context));
        setHuaweiName(dao.getHuaweiName(context));
        setHuaweiAccount(dao.getHuaweiAccount(context));
        setIsBindVk(dao.getVkBindStatus(context));
        setVkName(dao.getVkName(context));
        setVkAccount(dao.getVkAccount(context));
    }

    /**
     * Forgets the user's name and bindings (logout); storage is cleared by the login store.
     */
    public void clear() {
        // Same values as the field initializers. init reads storage again, so an init after clear
        // brings back any stored values still there.
        displayName = "";
        isBindGp = UNBOUND;
        gpName = "";
        gpAccount = "";
        isBindFb = UNBOUND;
        fbName = "";
        fbAccount = "";
        isBindTw = UNBOUND;
        twName = "";
        twAccount = "";
        isBindLine = UNBOUND;
        lineName = "";
        lineAccount = "";
        isBindNaver = UNBOUND;
        naverName = "";
        naverAccount = "";
        isBindHuawei = UNBOUND;
        huaweiName = "";
        huaweiAccount = "";
        isBindVk = UNBOUND;
        vkName = "";
        vkAccount = "";
    }

    private static String text(String value) {
        // Null becomes ""; any other value, blank ones included, is kept as is.
        return value == null ? "" : value;
    }

    private static String status(String value) {
        // Null or empty becomes "0"; any other value is kept unchecked, so status("1") gives "1"
        // and status("2") gives "2".
        return value == null || value.isEmpty() ? UNBOUND : value;
    }

    /**
     * The skin (brand look) web pages are shown in: RiverSDK.SkinBrand of the config, "" for the
     * default look.
     */
    public String getSkinBrand() {
        // Not cached: each call reads GlobalConfigHolder's current config.
        return GlobalConfigHolder.getInstance().getConfig().getStringData("RiverSDK.SkinBrand", "");
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        // Example: setDisplayName(null) stores "", so getDisplayName then returns "" rather than
        // null.
        this.displayName = text(displayName);
    }

    public String getGpBind() {
        return isBindGp;
    }

    public void setIsBindGp(String isBindGp) {
        // Example: setIsBindGp("") stores "0", so getGpBind reads as unbound; setIsBindGp("1")
        // stores "1".
        this.isBindGp = status(isBindGp);
    }

    public String getGpName() {
        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = text(gpName);
    }

    public void setGpAccount(String gpAccount) {
        this.gpAccount = text(gpAccount);
    }

    public String getFbBind() {
        return isBindFb;
    }

    public void setIsBindFb(String isBindFb) {
        // Same rule as for the other statuses: null or empty is stored as "0".
        this.isBindFb = status(isBindFb);
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = text(fbName);
    }

    public void setFbAccount(String fbAccount) {
        this.fbAccount = text(fbAccount);
    }

    public String getTwBind() {
        return isBindTw;
    }

    public void setIsBindTw(String isBindTw) {
        this.isBindTw = status(isBindTw);
    }

    public String getTwName() {
        return twName;
    }

    public void setTwName(String twName) {
        this.twName = text(twName);
    }

    public void setTwAccount(String twAccount) {
        this.twAccount = text(twAccount);
    }

    public String getLineBind() {
        return isBindLine;
    }

    public void setIsBindLine(String isBindLine) {
        this.isBindLine = status(isBindLine);
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = text(lineName);
    }

    public void setLineAccount(String lineAccount) {
        this.lineAccount = text(lineAccount);
    }

    public String getNaverBind() {
        return isBindNaver;
    }

    public void setIsBindNaver(String isBindNaver) {
        this.isBindNaver = status(isBindNaver);
    }

    public String getNaverName() {
        return naverName;
    }

    public void setNaverName(String naverName) {
        this.naverName = text(naverName);
    }

    public void setNaverAccount(String naverAccount) {
        this.naverAccount = text(naverAccount);
    }

    public void setIsBindHuawei(String isBindHuawei) {
        this.isBindHuawei = status(isBindHuawei);
    }

    public void setHuaweiName(String huaweiName) {
        this.huaweiName = text(huaweiName);
    }

    public void setHuaweiAccount(String huaweiAccount) {
        this.huaweiAccount = text(huaweiAccount);
    }

    public void setIsBindVk(String isBindVk) {
        this.isBindVk = status(isBindVk);
    }

    public void setVkName(String vkName) {
        this.vkName = text(vkName);
    }

    public void setVkAccount(String vkAccount) {
        this.vkAccount = text(vkAccount);
    }
}
