package com.dratevio.user_module.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;
import com.dratevio.user_module.model.CleanRecord;
import com.dratevio.user_module.model.User;
import com.dratevio.user_module.model.Vip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataBaseTest {

    @Test
    public void storesAndReadsBackEachTable() {
        UserDataBase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), UserDataBase.class, "user.db")
                .allowMainThreadQueries().build();
        db.userDao().insert(new User("t1", "pk", 3, 300L, null, "m", "amy"));
        User user = db.userDao().getAll()[0];
        user.setCleanCount(4);
        db.userDao().update(user);
        assertEquals("amy", db.userDao().getAll()[0].getUsername());
        assertEquals(Integer.valueOf(4), db.userDao().getAll()[0].getCleanCount());
        assertNull(db.userDao().getAll()[0].getBrith());

        db.vipDao().insert(new Vip("uuid-1", 2000L));
        db.vipDao().insert(new Vip("uuid-2", null));
        assertEquals(Long.valueOf(2000L), db.vipDao().findById("uuid-1").getExpirationtime());
        db.vipDao().deleteById("uuid-1");
        assertNull(db.vipDao().findById("uuid-1"));
        assertEquals(1, db.vipDao().getAll().length);

        db.cleanRecordDao().insert(new CleanRecord("t1", 1, 10L));
        db.cleanRecordDao().update(new CleanRecord("t1", 2, 30L));
        assertEquals(Long.valueOf(30L), db.cleanRecordDao().findByToken("t1").getTotalCleanSize());
        assertNull(db.cleanRecordDao().findByToken("t2"));
        db.close();

        // the schema validates when the file is opened again
        UserDataBase again = Room.databaseBuilder(RuntimeEnvironment.getApplication(), UserDataBase.class, "user.db")
                .allowMainThreadQueries().build();
        assertEquals(1, again.userDao().getAll().length);
        again.close();
    }
}
