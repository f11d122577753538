/*
 * Checks that each wake-up receiver records a day's alive event even when no page is open, and
 * that those events are uploaded later. For the connectivity, user-present and boot receivers in
 * turn, it starts a new process, clears the last event time and delivers the broadcast. It then
 * rereads the stored UserEventFile until the new event follows the earlier ones. Last, it opens
 * MainActivity in the final process and waits for the local MakerServer to receive all three
 * events under the registered user token.
 */
package com.ucweb.master.utils.component;

import static com.ucweb.master.fileclean.CleanPages.waitUntil;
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
        // Receivers and actions are paired by index, so both lists must stay in the same order.
        List<Supplier<BroadcastReceiver>> receivers = List.of(ConnectivityChangeReceiver::new, UserPresentReceiver::new, BootReceiver::new);
        String[] actions = {"android.net.conn.CONNECTIVITY_CHANGE", Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED};
        for (int i = 0; i < actions.length; i++) {
            // the day's first wake of a new process, whose one component is the receiver: the app
            // comes to the front and exits (state 6) while the event file loads
            ServerRun.newProcess();
            // Zeroing the last event time makes this wake count as the day's first, so it records
            // an event even though an earlier round already did.
            InstanceCache.getInstance(StatisticPrefs.class).setLastEventTime(0);
            long before = System.currentTimeMillis();
            receivers.get(i).get().onReceive(app, new Intent(actions[i]));

            // the stored file, read again until it holds this wake's alive event after the earlier ones
            UserEventFile stored = InstanceCache.getInstance(UserEventFile.class);
            // The file keeps the events of earlier rounds, so round i expects i + 1 of them: one
            // after the connectivity change, three after boot.
            int count = i + 1;
            // The file is loaded again on every poll, so the check sees what has been written
            // since, not the state of the first read.
            waitUntil(() -> {
                stored.load();
                return stored.isLoaded() && stored.getData().events().size() == count;
            });
            // The newest event, at index i, must be stamped no earlier than just before its
            // broadcast, which ties it to this wake.
            assertTrue(stored.getData().events().get(i).getLogTime() >= before);
        }

        // Opening the app later, in the last wake's process, syncs: the device registers and the
        // recorded days are uploaded.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DaemonService.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ServerRun.runUntil(() -> server.events().size() == 3, 60));
        String userToken = InstanceCache.getInstance(UserInfoDataStore.class).loadUserInfo();
        // Each uploaded line begins with the user token followed by 1, which ties the first event
        // to this device's registration.
        assertTrue(server.events().get(0), server.events().get(0).startsWith(userToken + " 1 "));
        server.stop();
    }
}
