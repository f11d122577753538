package com.ucweb.master.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.base.platform.PrefsUtils;
import com.ucweb.master.model.UserInfoDataStore;
import com.ucweb.master.prefs.ConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class FetchManagerTest {

    private MakerServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncRegistersDeviceAndUploadsUsage() throws Exception {
        server = ServerRun.start(1);
        // The process start's daily tick records the day's event; the chain uploads it.
        assertTrue(ServerRun.sync());
        ConfigStore config = InstanceCache.getInstance(ConfigStore.class);
        // The upload's success is stored as the last send time.
        assertTrue(ServerRun.runUntil(() -> config.getLastSendTime() > 0, 30));

        String userToken = InstanceCache.getInstance(UserInfoDataStore.class).loadUserInfo();
        assertEquals(server.baseUrl(), config.getToken());
        assertEquals(1, server.devices().size());
        assertTrue(server.devices().containsKey(userToken));
        assertTrue(server.events().get(0), server.events().get(0).startsWith(userToken + " 1 "));
    }

    @Test
    public void failedDispatchIsRetriedAfterFiveMinutes() throws Exception {
        server = ServerRun.start(1);
        PrefsUtils.getPrefs("default").edit().putString("dispatcher_url", server.baseUrl() + "/moved").commit();
        ServerRun.startMainProcess();
        ConfigStore config = InstanceCache.getInstance(ConfigStore.class);
        assertFalse(ServerRun.runUntil(() -> config.getToken() != null, 10));

        PrefsUtils.getPrefs("default").edit().putString("dispatcher_url", server.dispatcherUrl()).commit();
        assertFalse(ServerRun.runUntil(() -> config.getToken() != null, 4 * 60));
        assertTrue(ServerRun.runUntil(() -> config.getToken() != null, 90));
        assertEquals(server.baseUrl(), config.getToken());
    }
}
