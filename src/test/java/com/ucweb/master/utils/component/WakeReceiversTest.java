package com.ucweb.master.utils.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.master.daemon.DaemonService;
import com.ucweb.master.main.MainActivity;
import com.ucweb.master.model.UserInfoDataStore;
import com.ucweb.master.server.ServerRun;
import com.ucweb.master.statistic.StatisticPrefs;
import com.ucweb.master.statistic.UserEventFile;
import com.ucweb.net.events.EventRecord;

import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class WakeReceiversTest {

    @Test
    public void wakeWithNoPageOpenRecordsTheDayThatTheNextOpeningUploads() throws Exception {
        MakerServer server = ServerRun.start(1);
        Application app = RuntimeEnvironment.getApplication();
        List<Supplier<BroadcastReceiver>> receivers = List.of(ConnectivityChangeReceiver::new, UserPresentReceiver::new, BootReceiver::new);
        String[] actions = {"android.net.conn.CONNECTIVITY_CHANGE", Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED};
        for (int i = 0; i < actions.length; i++) {
            // the day's first wake of a new process, whose one component is the receiver: the app
            // comes to the front and exits (state 6) while the event file loads
            ServerRun.newProcess();
            InstanceCache.getInstance(StatisticPrefs.class).setLastEventTime(0);
            long before = System.currentTimeMillis();
            receivers.get(i).get().onReceive(app, new Intent(actions[i]));
            ServerRun.runUntil(() -> false, 1);

            UserEventFile stored = InstanceCache.getInstance(UserEventFile.class);
            stored.load();
            assertTrue(ServerRun.runUntil(stored::isLoaded, 5));
            List<EventRecord> events = stored.getData().events();
            assertEquals(actions[i], i + 1, events.size());
            assertTrue(events.get(i).getLogTime() >= before);
        }

        // Opening the app later, in the last wake's process, syncs: the device registers and the
        // recorded days are uploaded.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DaemonService.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ServerRun.runUntil(() -> server.events().size() == 3, 60));
        String userToken = InstanceCache.getInstance(UserInfoDataStore.class).loadUserInfo();
        assertTrue(server.events().get(0), server.events().get(0).startsWith(userToken + " 1 "));
        server.stop();
    }
}
