/*
 * Contract between the float view and whatever supplies its menu. The view passes the activity and
 * the tapped FunctionInfo, plus MenuFunctionInfo for a menu entry, and the implementation decides
 * what happens. The boolean returns say whether it acted, and the function list comes back through
 * a ResultCallback rather than a return value.
 */
package com.lanrato.riversdk.service.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * What the float view asks of its menu: open an entry, open the game helper, report clicks, tell
 * red points and load the function list.
 */
public interface FloatMenuListener {

    /**
     * Returns true when the click was handled.
     */
    boolean handleMenuClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuInfo);

    boolean openHelper(Activity activity, FunctionInfo functionInfo);

    void statisticClick(Activity activity, String ext, String function_name, String type);

    boolean hasRedPoint(FunctionInfo functionInfo);

    void loadFunctionList(Context context, ResultCallback<FunctionInfo> callback);
}
