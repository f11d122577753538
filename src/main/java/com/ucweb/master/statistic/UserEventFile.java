package com.ucweb.master.statistic;

import com.ucweb.data.PersistentData;
import com.ucweb.master.model.DataFile;

@DataFile(name = "statistic_user_event")
public class UserEventFile extends PersistentData<UserEventStore> {
    /**
     * deferLoad() runs only after the superclass has been given the store class.
     */
    protected UserEventFile() {
        super(UserEventStore.class);
        deferLoad();
    }
}
