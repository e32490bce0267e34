package me.fenvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.fenvimex.friends.db.Friend;
import me.fenvimex.friends.db.FriendsHelper;
import me.fenvimex.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithItsStoresReady() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FenviMex);
        // getInstance must return the very application Robolectric created, not a second object.
        assertTrue(FenviMex.getInstance() == RuntimeEnvironment.getApplication());

        AppPreferences.getInstance().setNumber("9876500101");
        assertEquals("9876500101", AppPreferences.getInstance().getNumber());

        Dao<Friend, Long> friends = FriendsHelper.getDbHelper().getDao();
        Friend friend = new Friend();
        friend.setNumber("9876500102");
        friends.create(friend);
        // The row is read back by the column name "number", so what is compared comes from the
        // database, not from the object just created.
        assertEquals("9876500102", friends.queryForEq("number", "9876500102").get(0).getNumber());
    }
}
