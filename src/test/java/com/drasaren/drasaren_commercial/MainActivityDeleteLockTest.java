package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.PaidGroup.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** Issue 7, job 3: delete a lock by swiping its row; shared locks are refused. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeleteLockTest {

    @Test
    public void swipeAndConfirmRemovesTheLockEverywhere() {
        PaidGroup group = PaidGroup.create();
        String owner = group.ownerUid;
        ownLock(owner, "L1", "Front gate", 12, "SN-300", "654321");
        ownLock(owner, "L2", "Back door", 4, "SN-100", "111222");
        set("MyAdminLocks/" + owner + "/L1", map("ip45SerialNumber", "SN-300", "lockAlias", "Front gate", "lockModel", 12));
        set("lockGroupManagement/" + owner + "/" + owner + "/LG1", map("name", "Gates", "locks", map("L1", "SN-300", "L2", "SN-100")));
        MainActivity main = signInAndOpenDashboard(OWNER_EMAIL);
        assertEquals(Arrays.asList("Front gate|SN-300|", "Back door|SN-100|"), rows(main));

        swipe(main, 0);
        assertEquals(main.getString(R.string.delete_lock), latestSweetAlert().getTitleText());
        confirm(latestSweetAlert());

        assertNull(get("userLocks/" + owner + "/L1"));
        assertNull(get("MyAdminLocks/" + owner + "/L1"));
        assertEquals(map("L2", "SN-100"), get("lockGroupManagement/" + owner + "/" + owner + "/LG1/locks"));
        Map<?, ?> log = (Map<?, ?>) ((Map<?, ?>) get("individualActivities/" + owner)).values().iterator().next();
        assertEquals(5L, log.get("activityType"));
        assertEquals("Front gate(SN-300)", log.get("description"));
        assertNull(column(0, "L1"));
        assertEquals(Arrays.asList("Back door|SN-100|"), rows(main));
    }

    @Test
    public void aSharedLockIsNotDeleted() {
        PaidGroup group = PaidGroup.create();
        Map<String, Object> shared = ownLock(group.ownerUid, "L9", "Friend's gate", 12, "SN-900", "654321");
        shared.put("sharedBy", "friend@other.example");
        shared.put("ownedBy", "friendUid");
        shared.put("sharingMode", "NORMAL");
        set("userLocks/" + group.ownerUid + "/L9", shared);
        MainActivity main = signInAndOpenDashboard(OWNER_EMAIL);

        swipe(main, 0);

        assertEquals(main.getString(R.string.dont_have_permission_delete_lock), ShadowToast.getTextOfLatestToast());
        assertNotNull(get("userLocks/" + group.ownerUid + "/L9"));
        assertEquals("Friend's gate", column(0, "L9"));
        assertEquals(1, rows(main).size());
    }

    /** Drags the row at position across the list, as a finger does. */
    static void swipe(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listview_dashboard);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + 10;
        int slop = ViewConfiguration.get(main).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + slop + 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idle();
    }
}
