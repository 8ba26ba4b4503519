/*
 * Robolectric test of the Share history screen opened from more options. It seeds two
 * MyShareHistory entries for the owner and checks the order of the rows and the text of each row.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareHistoryTest {

    String ownerUid;

    @Before
    public void setUp() throws Exception {
        ownerUid = ownerWithFriend();
    }

    @Test
    public void historyListsTheSharesNewestFirst() {
        // a1 is an older single-lock share with empty start and end dates; a2 is a newer lock
        // group share with a timed window.
        put("MyShareHistory/" + ownerUid + "/a1", map("lockName", "Front door", "sharedTo", FRIEND, "serialno", "SER1",
                "sharedOn", 1700000000L, "startDate", "", "endDate", ""));
        put("MyShareHistory/" + ownerUid + "/a2", map("lockName", "Doors", "sharedTo", "Cleaners", "shareType", "LOCKGROUP",
                "sharedOn", 1700000100L, "startDate", 1800000000L, "endDate", 1800086400L));

        Activity_share_history history = fromMoreOptions("Share history", Activity_share_history.class);

        ListView list = history.findViewById(R.id.listview_sharehistory);
        // The rows come newest first by sharedOn, so a2 (1700000100) is row 0 and a1, 100 seconds
        // older, is row 1.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Doors", text(newest, R.id.lock_name));
        // shareType LOCKGROUP shows the lock group label, and the recipient line is the shared_to
        // string, then " : ", then the name.
        assertEquals(history.getString(R.string.lock_group), text(newest, R.id.share_type));
        assertEquals(history.getString(R.string.shared_to) + " : Cleaners", text(newest, R.id.shared_to));
        // a2 has an end date, so its End_time view is shown.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.End_time).getVisibility());
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("Front door", text(oldest, R.id.lock_name));
        // Empty dates are shown as permanent access.
        assertEquals(history.getString(R.string.permanent_access), text(oldest, R.id.start_time));
    }
}
