/*
 * Offers static entry points through which an app reports lifecycle, page and custom events, each
 * passed on to one shared JHEvent. The first call builds that JHEvent and an instance that serves
 * only as the "already started" flag. It then uploads stored events once, or repeatedly, depending
 * on JHConfig's send method. An upload reads every stored record through DBOptionFactory, parses
 * each one into a Param, and hands the JSON list and the raw id map to HttpAsyncTask. Every entry
 * call overwrites mContext, which the upload and the config setters then read.
 */
package com.dorsania.saas.sdk;

import android.content.Context;
import android.os.Handler;

import com.dorsania.saas.base.HttpAsyncTask;
import com.dorsania.saas.base.JHConfig;
import com.dorsania.saas.base.JHEvent;
import com.dorsania.saas.base.JSONHelper;
import com.dorsania.saas.base.Param;
import com.dorsania.saas.db.DBOptionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class JHEventAgent {

    private static JHEventAgent instance = null;
    private static  Context mContext;
    private static JHEvent jhEvent;

    public static void getInstance(Context context) {
        getInstance(context, true);
    }

    /** startWithConfig keeps the JHConfig the app wrote; every other entry cleans it first. */
    private static void getInstance(Context context, boolean clean) {
        mContext = context;
        // Setup runs once per process, so later calls only refresh mContext and never clean the
        // config again or start a second upload loop.
        if (instance == null) {
            if (clean) {
                JHConfig.clean(mContext);
            }
            jhEvent = new JHEvent(context);
            instance = new JHEventAgent();
            //立刻发送
            if (JHConfig.getSendMethod() == JHConfig.START_SEND) {
                submitData(context);
                //间隔一定时间发送
            } else {
                // A Handler created this way binds to the calling thread's Looper, so this path
                // must run on a thread that has one, such as the main thread.
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        submitData(mContext);
                        // The interval is in seconds and is read again on each pass, so 30 reposts
                        // after 30000 ms, and a changed value takes effect from the next pass.
                        handler.postDelayed(this, JHConfig.getInterval() * 1000);
                    }
                };
                // Calling run directly uploads right away and then starts the delayed cycle.
                runnable.run();
            }

        }

    }

    public static void startWithConfig(Context context, JHConfig jhConfig) {
        getInstance(context, false);
    }

    private static void submitData(Context context) {
        Map<String, String> hashMap = DBOptionFactory.select(mContext);
        List<Param> params = new ArrayList<Param>();
        try {
            // The first record that fails to parse ends the loop, so later records are left out of
            // params while hashMap still holds every id.
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                params.add(JSONHelper.parseObject(entry.getValue(), Param.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask(context, hashMap);

        task.execute(JSONHelper.toJSON(params));

    }

    private JHEventAgent() {
    }

    public static void onAppStart(Context context) {
        onAppStart(context, null);
    }

    public static void onAppStart(Context context, Map<String, String> map) {
        mContext = context;
        getInstance(context);
        jhEvent.onAppStart(map);
    }

    public static void onAppEnd(Context context) {
        onAppEnd(context, null);
    }

    public static void onAppEnd(Context context, Map<String, String> map) {
       mContext = context;
        getInstance(context);
        jhEvent.onAppEnd(System.currentTimeMillis(), map);

    }

    public static void onResume(Context context) {
        // With no page name given, the context's fully qualified class name stands in as the page
        // name.
        onResume(context, context.getClass().getName());
    }

    public static void onResume(Context context, String pageName) {
      mContext = context;
        getInstance(context);
        jhEvent.onResume(pageName);
    }

    public static void onPause(Context context) {
        onPause(context, context.getClass().getName());
    }

    public static void onPause(Context context, String pageName) {
        onPause(context, pageName,null);
    }

    public static void onPause(Context context, String pageName,Map<String, String> map) {
        mContext = context;
        getInstance(context);
        jhEvent.onPause(pageName,map);
    }

    public static void onPageStart(Context context, String pageName) {
        mContext = context;
        getInstance(context);
        jhEvent.onPageStart(pageName);
    }
    public static void onPageEnd(Context context, String pageName) {
        onPageEnd(context,pageName,null);
    }
    public static void onPageEnd(Context context, String pageName,Map<String, String> map) {
        mContext = context;
        getInstance(context);
        jhEvent.onPageEnd(pageName,map);
    }
    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        // Leaving out du passes 0.
        onEvent(context, eventId, map, 0);
    }
    public static void onEvent(Context context, String eventId, Map<String, String> map, int du) {
        mContext = context;
        getInstance(context);
        jhEvent.onEvent(eventId, map, du);
    }
    public static void setSendMethod(int sendMethod) {
        // Each setter uses the context from the most recent entry call, which is null before any
        // such call, and changes the object that JHConfig.getSaved returns.
        JHConfig jhConfig = JHConfig.getSaved(mContext);
        jhConfig.setSendMethod(sendMethod);
    }
    public static void setInterval(int interval) {
        JHConfig jhConfig = JHConfig.getSaved(mContext);
        jhConfig.setInterval(interval);
    }
    public static void setEncrypt(boolean isEncrypt) {
        JHConfig jhConfig = JHConfig.getSaved(mContext);
        jhConfig.setEncrypt(isEncrypt);
    }
    public static void setTestEbable(boolean testEbable) {
        JHConfig jhConfig = JHConfig.getSaved(mContext);
        jhConfig.setTestEbable(testEbable);
    }
    public static void setManual(boolean isManual) {
        JHConfig jhConfig = JHConfig.getSaved(mContext);
        jhConfig.setManual(isManual);
    }
}
