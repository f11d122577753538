/*
 * Runs a chain of server requests on the main looper as a small state machine: dispatch token,
 * then user info, then user behavior report, then stop. scheduleState writes the next state into
 * the shared state field and posts stateRunnable, which acts on whatever state is current when it
 * runs. A state either schedules its successor directly or starts a request. In the second case,
 * the listener registered in STARTING picks the next state when the request reports. Times saved
 * in ConfigStore let a recent dispatch or user info result skip its request. start has an effect
 * only from STOPPED.
 */
package com.ucweb.master.server;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ucweb.base.AndroidVersion;
import com.ucweb.base.AppContext;
import com.ucweb.base.MainLooperScheduler;
import com.ucweb.base.Preconditions;
import com.ucweb.base.collect.event.EventListener;
import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.model.PooledMap;
import com.ucweb.base.platform.DeviceInfo;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.base.platform.SdkVersion;
import com.ucweb.master.base.locale.LocaleInfo;
import com.ucweb.master.base.log.Log2;
import com.ucweb.master.model.ChannelDataStore;
import com.ucweb.master.model.UserInfoDataStore;
import com.ucweb.master.query.DispatcherQuery;
import com.ucweb.master.query.QueryResult;
import com.ucweb.master.prefs.ConfigStore;
import com.ucweb.master.userinfo.UserInfoRequest;
import com.ucweb.master.userbehavior.UserBehaviorSender;
import com.ucweb.net.device.DeviceInfoRequest;
import com.ucweb.ui.display.ScreenMetrics;

public final class FetchManager {

    static final String TAG = FetchManager.class.getSimpleName();

    /**
     * Delay in milliseconds (10 s) before the user info step, applied after a dispatch result or a
     * dispatch cache hit.
     */
    static int fetchDelay = 10000;
    /**
     * 4 hours in milliseconds; a dispatch saved more recently than this is reused.
     */
    static long dispatchCacheTime = 1000 * 60 * 60 * 4;
    /**
     * 12 hours in milliseconds; user info saved more recently than this is reused.
     */
    static long userInfoCacheTime = 1000 * 60 * 60 * 12; 

    /**
     * Number of retries done after failed requests.
     */
    int retryCount = 0;
    /**
     * Starts at STOPPED so the first start() call works. scheduleState writes it before each post,
     * so it always names the step run will handle next.
     */
    int state = FetchState.STOPPED;///< the state machine using.
    /**
     * State machine state description code
     */
    private static final class FetchState {
        /**
         * The values appear only as switch labels and are never compared by size, so their numeric
         * order has no meaning.
         */
        static final int STOPPED      = 5;///< stopped, listeners removed.
        static final int STARTING     = 0;///< registering the listeners.
        static final int DISPATCH     = 1;///< working to fetch dispatch can retry.
        static final int WAITING      = 2;///< working to fetch userinfo after the dispatch delay, can retry.
        static final int USERINFO     = 3;///< userinfo step done, moving on to userbehavior.
        static final int UBS          = 4;///< reporting userbehavior.
    }//~ end of FetchState

    /**
     * Each post handles exactly one state, and it ends either by scheduling another state or by
     * starting a request whose listener will.
     */
    private Runnable stateRunnable = new Runnable() {
        @Override
        public final void run()
        {
            switch (state)
            {
                case FetchState.STARTING:
                {
                    // STARTING registers all three listeners, and STOPPED calls clear on the same
                    // three sources.
                    InstanceCache.getInstance(DispatcherQuery.class)
                        .getEventSource()
                        .addListener(dispatchCallback);
                    
                    InstanceCache.getInstance(UserInfoRequest.class)
                        .getCache()
                        .addListener(userInfoCallback);

                    InstanceCache.getInstance(UserBehaviorSender.class)
                        .getWorker()
                        .addListener(fallbackCallback);

                    scheduleState(0, FetchState.DISPATCH);
                    break;
                }
                case FetchState.DISPATCH:
                {
                    long lastTime = InstanceCache.getInstance(ConfigStore.class).getLastTime();
                    // Example: a lastTime saved 3 hours ago is under the 4 h limit, so no query is
                    // made and WAITING follows after fetchDelay. Math.abs also treats a time in
                    // the future, as after the clock is set back, as recent when it is within the
                    // limit.
                    if (lastTime > 0 && Math.abs(System.currentTimeMillis() - lastTime) < dispatchCacheTime)
                    {
                        scheduleState(fetchDelay, FetchState.WAITING);
                    }
                    else
                    {
                        Log2.startTimedEvent("server.dispatcher.fetch");
                        // State stays DISPATCH; dispatchCallback schedules the next step when the
                        // query reports, and it retries this same state on failure.
                        InstanceCache.getInstance(DispatcherQuery.class).query();
                    }
                    break;
                }
                case FetchState.WAITING:
                {
                    long count = InstanceCache.getInstance(ConfigStore.class).getCount();
                    // getCount holds the time that userInfoCallback stores through saveCount. This
                    // is therefore the same freshness check as for dispatch, using
                    // userInfoCacheTime.
                    if (count > 0 && Math.abs(System.currentTimeMillis() - count) < userInfoCacheTime)
                    {
                        scheduleState(0, FetchState.USERINFO);
                    }
                    else
                    {
                        String token = InstanceCache.getInstance(ConfigStore.class).getToken();
                        // With no token saved by the dispatch step there is nothing to request
                        // with, so user info is skipped and the chain moves on.
                        if (TextUtils.isEmpty(token))
                        {
                            scheduleState(0, FetchState.USERINFO);
                        }
                        else
                        {
                            InstanceCache.getInstance(UserInfoRequest.class).setKey(token);
                            Log2.startTimedEvent("server.userinfo.fetch");
                            DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
                            deviceInfoRequest.setUserToken(InstanceCache.getInstance(UserInfoDataStore.class).loadUserInfo());
                            deviceInfoRequest.setBseq("1505150950");
                            deviceInfoRequest.setPublish("9APPS");
                            deviceInfoRequest.setChannel(InstanceCache.getInstance(ChannelDataStore.class).loadChannel());
                            deviceInfoRequest.setOsSdkLevel(AndroidVersion.sdkInt);
                            deviceInfoRequest.setScreenInch(Float.toString(InstanceCache.getInstance(ScreenMetrics.class).getDiagonalInches()));
                            deviceInfoRequest.setScreenLongside(InstanceCache.getInstance(ScreenMetrics.class).getLongSide());
                            deviceInfoRequest.setScreenShortside(InstanceCache.getInstance(ScreenMetrics.class).getShortSide());
                            SharedPreferences prefs = PrefsUtils.getPrefs("QuickSettings");
                            // The extra device fields are added only when this preference is true;
                            // it defaults to false.
                            boolean useSensitiveInfo = prefs.getBoolean("setting_anonymous_statistics", false);
                            if (useSensitiveInfo)
                            {
                                deviceInfoRequest.setRamSize(DeviceInfo.getMemTotal());
                                deviceInfoRequest.setAndroidId(Settings.Secure.getString(AppContext.getContentResolver(), "android_id"));
                                deviceInfoRequest.setBaseband(DeviceInfo.getRadioVersion());
                                deviceInfoRequest.setCpu(DeviceInfo.getCpuAbi());
                                deviceInfoRequest.setImei(DeviceInfo.getImei());
                                deviceInfoRequest.setImsi(DeviceInfo.getImsi());
                                deviceInfoRequest.setModel(Build.MODEL);
                                // Build.SERIAL is read only from API level 9 upward; lower levels
                                // send an empty string.
                                deviceInfoRequest.setSerial(SdkVersion.atLeast(9)?Build.SERIAL:"");
                                deviceInfoRequest.setWifiMac(DeviceInfo.getMacAddress().replace(":", ""));
                                deviceInfoRequest.setLanguage(InstanceCache.getInstance(LocaleInfo.class).getLanguage());
                                deviceInfoRequest.setTimezone(InstanceCache.getInstance(LocaleInfo.class).getTimeZoneId());
                            }
                            // State stays WAITING until userInfoCallback reports the result.
                            InstanceCache.getInstance(UserInfoRequest.class).fetchUserInfo(deviceInfoRequest);
                        }
                    }
                    break;
                }
                case FetchState.USERINFO:
                {
                    // USERINFO only passes control on to UBS.
                    scheduleState(0, FetchState.UBS);
                    break;
                }
                case FetchState.UBS:
                {
                    String token = InstanceCache.getInstance(ConfigStore.class).getToken();
                    if (TextUtils.isEmpty(token))
                    {
                        // Without a token no behavior report is sent, and the run ends.
                        scheduleState(0, FetchState.STOPPED);
                    }
                    else
                    {
                        // fallbackCallback ends the run when the sender's worker reports.
                        InstanceCache.getInstance(UserBehaviorSender.class).send(token);
                    }
                    break;
                }
                case FetchState.STOPPED:
                {
                    // STOPPED removes the listeners so that the next start registers them afresh.
                    InstanceCache.getInstance(DispatcherQuery.class).getEventSource().clear();
                    InstanceCache.getInstance(UserInfoRequest.class).getCache().clear();
                    InstanceCache.getInstance(UserBehaviorSender.class).getWorker().clear();
                    break;
                }
            }

        }//~ end of run
    };//~ end of state machine

    /**
     * Event 1 carries a QueryResult under key 1. On success its message is saved as the token and
     * WAITING follows after fetchDelay; on failure the run stops. The last time is saved in both
     * cases, so a failed dispatch is also treated as fresh for dispatchCacheTime.
     */
    EventListener dispatchCallback = new EventListener() {
        
        @Override
        public void onEvent(Object source, int event, Object obj)
        {
            PooledMap poolMap = (PooledMap)obj;
            switch (event)
            {
                case 1:
                {
                    QueryResult result = PooledMap.takeValue(poolMap, 1, null);
                    Preconditions.assertThat(result != null, "");
                    if (result.isSuccess()) {
                        InstanceCache.getInstance(ConfigStore.class).saveToken(result.getMessage());
                        scheduleState(fetchDelay, FetchState.WAITING);
                    }
                    else {
                        scheduleState(0, FetchState.STOPPED);
                    }
                    InstanceCache.getInstance(ConfigStore.class).saveLastTime(System.currentTimeMillis());
                    break;
                }
                default:
                {
                    // Any other event retries the current step. retryCount is shared with
                    // userInfoCallback, so failures of either step use up the same budget.
                    // Example: counts 1 to 6 give delays of 5, 10, up to 30 minutes. Once the
                    // count reaches 6, the test fails and the run stops at once.
                    int delay = 0;
                    int oldState = FetchState.STOPPED;
                    if (retryCount <= 5) {
                        ++retryCount;
                        delay = retryCount * 1000 * 60 * 5;
                        // Because scheduleState sets the state before posting, this is the step
                        // that issued the failed request.
                        oldState = state;
                    }
                    scheduleState(delay, oldState);
                    break;
                }
            }
            // event 1 means the query succeeded
            reportResult("server.dispatcher.fetch", event == 1);
        }
    };

    EventListener userInfoCallback = new EventListener() {
        
        @Override
        public void onEvent(Object zero, int event, Object obj)
        {
            PooledMap poolMap = (PooledMap)obj;
            switch (event)
            {
                case 1:
                {
                    // Key 3 holds an error code, and 0 is used when it is absent. The user info
                    // under key 1 is stored only when the code is 0. The time is saved and the
                    // chain moves on either way.
                    int error = PooledMap.takeValue(poolMap, 3, Integer.valueOf(0)).intValue();
                    if (error == 0)
                    {
                        String userinfo = PooledMap.takeValue(poolMap, 1, null);
                        Preconditions.assertThat(userinfo != null, "");
                        InstanceCache.getInstance(UserInfoDataStore.class).saveUserInfo(userinfo);
                    }
                    // store userinfo network info time
                    InstanceCache.getInstance(ConfigStore.class).saveCount(System.currentTimeMillis());
                    scheduleState(0, FetchState.USERINFO);
                    break;
                }
                default:
                {
                    // Same shared retry budget and delay steps as in dispatchCallback.
                    int delay = 0;
                    int oldState = FetchState.STOPPED;
                    if (retryCount <= 5) {
                        ++retryCount;
                        delay = retryCount * 1000 * 60 * 5;
                        oldState = state;
                    }
                    scheduleState(delay, oldState);
                    break;
                }
            }
            // Only events 1 and 2 end the timed event started in WAITING; success is reported only
            // for event 1.
            switch (event)
            {
                case 1:
                case 2:
                {
                    reportResult("server.userinfo.fetch", event == 1);
                    break;
                }
            }
            
        }
    };

    EventListener fallbackCallback = new EventListener() {
        
        @Override
        public void onEvent(Object paramObject, int event, Object obj)
        {
            // Any event from the behavior sender's worker, whatever its outcome, ends the run.
            scheduleState(0, FetchState.STOPPED);
            
        }
    };
    
    /**
     * Private, so no other class can create an instance with new.
     */
    private FetchManager()
    {
    }

    /**
     * A call during a run is ignored. After STOPPED has run, the state remains STOPPED, so the
     * manager can be started again.
     */
    public final void start()
    {
        switch (state)
        {
            case FetchState.STOPPED:
            { 
                scheduleState(0, FetchState.STARTING);
                break;
            }
        }
    }

    /**
     * The parameter shadows the field. The field is written before posting, so run reads the new
     * value.
     */
    private void scheduleState(int delay, int state)
    {
        this.state = state;
        MainLooperScheduler.postDelayed(stateRunnable, delay);
    }

    /**
     * Ends the timed event named by errorLocation with "server.ret" set to "true" or "false".
     */
    public static void reportResult(String errorLocation, boolean success)
    {
        Log2.endTimedEventWithArgs(errorLocation, "server.ret", Boolean.toString(success));
    }

}
