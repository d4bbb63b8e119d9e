/*
 * Records touch events on a game engine's rendering view for one user and reports them in merged
 * batches of ten, stopping once that user's daily batch count reaches the cap. startTracking first
 * syncs the in-memory count with shared preferences, resetting it on a new day, then walks the
 * activity's view tree for the engine view and installs a touch listener on it. Each touch becomes
 * a map queued on a background executor; once the queue holds more than ten, ten are drained under
 * the queue lock into a JSON array, reported, and the incremented count is persisted. The
 * singleton shares one count and one queue across every tracked user.
 */
package com.lanrato.riversdk.behavior;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.util.CommonUtils;
import com.lanrato.riversdk.util.JsonStringHelper;
import com.lanrato.riversdk.common.utils.PrefsHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 触控行为记录统计
 * <p>
 *     缓存超过10条后合并10条为一批上报
 * </p>
 * <p>
 *     每日上报批次达到500后不再收集
 * </p>
 * <p>
 *     用SP存储每个账号当日上报次数
 * </p>
 * <p>
 *     如果到第二天了则重置触发次数
 * </p>
 * */
public class TouchBehaviorTracker {
    private static final String logTag = "PPAction";
    /** 每日上报次数上限，如果到达这个数量了就不再收集了*/
    private static final int maxDailyCount = 500;
    /**
     * Batches reported today for the most recently refreshed uid; loaded from preferences by
     * refreshDailyState and incremented after each batch.
     */
    private AtomicInteger todayCount = null;
    private AtomicInteger pendingCount = null;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile TouchBehaviorTracker instance;
    /**
     * Bounded to 40 entries; events are added on executor threads and drained in groups of ten.
     */
    private LinkedBlockingQueue<Map<String,Object>> eventQueue = new LinkedBlockingQueue<Map<String,Object>>(40);
    private static final String spStorageName = "RIVERSDK_BEHAVIOR_SP_STORAGE";
    private static final String lastDayKey = "LAST_DAY";
    
    private TouchBehaviorTracker() {
        todayCount = new AtomicInteger(0);
        pendingCount = new AtomicInteger(0);
    }

    public static TouchBehaviorTracker getInstance(){
        if (instance==null){
            synchronized (TouchBehaviorTracker.class){
                if (instance==null){
                    instance = new TouchBehaviorTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新每日触控记录，跨日的情况会重置为0
     * @param user 用户uid
     * @return 当日是否还需要收集
     * */
    private boolean refreshDailyState(Context context, String user){
        // The year and day of year are compared. The stored day and the count are both kept per
        // uid.
        Calendar calendar = Calendar.getInstance();
        // Packs year and day-of-year into one int. Day 45 becomes year*1000+45, and because
        // DAY_OF_YEAR never exceeds 366, each calendar day maps to a distinct number.
        int theDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        // An uid with no stored day reads 0, which never equals a packed day, so the first call
        // for a user starts a fresh day.
        if (theDay!=readLastDay(context,user)){
            todayCount.set(0);
            writeLastDay(context,user,theDay);
            writeCount(context, user,0);
            return true;
        }else {
            // Same day: reload the persisted count so a process restart does not lift the daily
            // cap.
            todayCount.set(readCount(context,user));
        }
        // The new-day branch above returns true directly, since a count just reset to 0 is under
        // the cap.
        return isUnderLimit();
    }

    public void startTracking(Context context, String user) {
        // The && chain short-circuits, so the stored day state is only read or reset when both
        // context and uid are present.
        if (context!=null && JsonStringHelper.isNotEmpty(user) && refreshDailyState(context,user)) {
            LogHelper.i(logTag, "today always need collect uid:" + user + " operation");
            attachTouchListener(context,user);
        }
    }

    /**
     * 在游戏引擎的视图上增加touch事件监听并收集记录
     * @param context 当前Activity
     * @param uid 用户uid
     */
    private void attachTouchListener(Context context,String uid){
        // Only an Activity has a window whose decor view can be searched; other contexts are
        // silently ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        View view = window.getDecorView();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        // Patterns are tried in order and the first engine view found wins; if none matches, no
        // listener is installed.
        View targetView = findViewByClassName(viewGroup, "com\\.eyugame\\.mysdk\\.UnityPlayer1");
        if (targetView==null){
            targetView = findViewByClassName(viewGroup, "com\\.eyugame\\.kylin\\.mysdk\\.UnityPlayerNew");
        }
        if (targetView==null){
            targetView = findViewByClassName(viewGroup, "org\\.cocos2d\\.opengl\\.CCGLSurfaceView");
        }
        if (targetView==null){
            targetView = findViewByClassName(viewGroup, "layaair\\.game\\.browser\\.\\S+");
        }
        if (targetView==null){
            return;
        }
        // Replaces any touch listener already set on the engine view.
        targetView.setOnTouchListener((v, event) -> {
            Map<String, Object> behaviors = new HashMap<>();
            behaviors.put("timestamp", CommonUtils.currentTime());
            // Coordinates are stored as "x,y" strings, view-relative first and screen-absolute
            // second.
            behaviors.put("coordinate_view", event.getX() + "," + event.getY());
            behaviors.put("coordinate_screen", event.getRawX() + "," + event.getRawY());
            behaviors.put("pressure", String.valueOf(event.getPressure()));
            behaviors.put("range", String.valueOf(event.getSize()));
            behaviors.put("machine_time", String.valueOf(event.getEventTime()));
            behaviors.put("machine_press_time", String.valueOf(event.getDownTime()));
            int action = event.getAction();
            // Actions other than down, move and up are still recorded, just without a
            // click_event_type entry.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    behaviors.put("click_event_type", "press_event");
                    break;
                case MotionEvent.ACTION_MOVE:
                    behaviors.put("click_event_type", "move_event");
                    break;
                case MotionEvent.ACTION_UP:
                    behaviors.put("click_event_type", "lift_event");
                    break;
            }
            enqueueEvent(v.getContext().getApplicationContext(),uid, behaviors);
            // Returning false leaves the event unconsumed, so the engine view still handles the
            // touch normally.
            return false;
        });
    }

    private View findViewByClassName(ViewGroup viewGroup, String clazzRegexName) {
        return findViewByClassName(viewGroup, clazzRegexName, 0);
    }

    /**
     * Depth-first search: the group itself is matched first, then each child is matched before its
     * own subtree is searched. The hierarchy value only sets the tab indent in the log.
     */
    private View findViewByClassName(ViewGroup viewGroup, String clazzRegexName,int hierarchy) {
        if (Pattern.matches(clazzRegexName, viewGroup.getClass().getName())) {
            return viewGroup;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < hierarchy; j++) {
                builder.append("\t");
            }
            LogHelper.i(logTag, "View " + builder.toString() + child.getClass() + "@" + child.hashCode());
            if (Pattern.matches(clazzRegexName, child.getClass().getName())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View view = findViewByClassName((ViewGroup) child, clazzRegexName,hierarchy + 1);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    //判断当日上报次数是否未达上限
    private boolean isUnderLimit(){
        // The cap is checked before queuing an event, not before reporting a batch.
        return maxDailyCount>todayCount.get();
    }

    private void logMaxCountReached(){
        LogHelper.i(logTag,"report reach max count,need dispose");
    }

    /**
     * The application context is passed in so the queued task does not keep the activity alive.
     */
    private void enqueueEvent(Context context,String uid,Map<String,Object> behaviors){
        if (isUnderLimit()){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //缓存满10条后加锁再次检查，超过10条则合并上报
                    eventQueue.add(behaviors);
                    // A cheap unlocked size check skips the lock for most events; the lock then
                    // serializes draining.
                    if (eventQueue.size()<maxBroadcastCount){
                        return;
                    }
                    synchronized (eventQueue){
                        // Rechecked under the lock. With exactly ten queued this returns, so the
                        // eleventh event triggers a drain of ten and leaves one behind.
                        if (eventQueue.size()<=maxBroadcastCount){
                            return;
                        }
                        Map<String,Object> params = new HashMap<>();
                        params.put("TouchMapList",drainEvents());
                        reportBehaviors(params);
                        // One increment per batch, not per event: the 500 cap allows up to 5000
                        // touches a day per uid.
                        writeCount(context,uid,todayCount.incrementAndGet());
                    }
                }
            });
        }else {
            logMaxCountReached();
        }
    }

    /**
     * 上报行为参数
     * @param behaviors 合并后的触控记录
     */
    private void reportBehaviors(Map<String,Object> behaviors){
        RiverDataMonitor.getInstance().trackOperationEvent("game_record",behaviors);
    }

    //单次合并上报的事件数
    private static final int maxBroadcastCount = 10;
    /**
     * Converts each queued map into a JSONObject, removing up to ten events from the head of the
     * queue in arrival order.
     */
    private JSONArray drainEvents(){
        JSONArray jsonArray = new JSONArray();
        //进行数量为limit的条数合并
        int limit = maxBroadcastCount;
        for (int i=0;i<limit;i++){
            Map<String, Object> event = eventQueue.poll();
            JSONObject element = new JSONObject();
            for (Map.Entry<String, Object> entry : event.entrySet()) {
                try {
                    element.put(entry.getKey(),entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonArray.put(element);
        }
        return jsonArray;
    }

    //SP中按uid存储当日上报次数
    private int readCount(Context context,String user){
        // The count is stored under the bare uid, with a default of 0 for a user who has no entry
        // yet.
        return PrefsHelper.getInt(context, spStorageName,user,0);
    }

    private void writeCount(Context context,String user,int count){
        PrefsHelper.putInt(context, spStorageName, user,count);
    }

    /**
     * The day is stored in the same preferences file under the LAST_DAY prefix joined to the uid,
     * so it never collides with the count key.
     */
    private int readLastDay(Context context,String user){
        return PrefsHelper.getInt(context,spStorageName,lastDayKey+user,0);
    }

    private void writeLastDay(Context context,String user,int lastDay){
        PrefsHelper.putInt(context,spStorageName,lastDayKey+user,lastDay);
    }
}
