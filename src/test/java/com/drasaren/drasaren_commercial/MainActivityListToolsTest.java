/*
 * Tests the dashboard list tools on four locks, one with a battery value far below the others. It
 * covers sorting by name or serial in either direction, a model filter, text search, and that a
 * search does not carry over into the next session. Every order checked keeps the low-battery lock
 * first, whatever sort is chosen.
 */
package com.drasaren.drasaren_commercial;

import static com.drasaren.drasaren_commercial.JobSteps.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Filter by model, sort, search, low-battery locks first. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityListToolsTest {

    @Test
    public void filterSortSearchAndLowBatteryFirst() {
        String owner = ownersPaidGroup();
        ownLock(owner, "L1", "Alpha", 12, "SN-3", "111111");
        ownLock(owner, "L2", "Bravo", 4, "SN-1", "222222");
        ownLock(owner, "L3", "Charlie", 12, "SN-2", "333333");
        ownLock(owner, "L4", "Delta", 11, "SN-4", "444444");
        battery("SN-3", 90, 1L);
        battery("SN-1", 60, 1L);
        battery("SN-2", 70, 1L);
        battery("SN-4", 5, 1L);
        MainActivity main = openDashboard(loggedIn(OWNER)).get();
        // Delta has a battery value of 5 against 60 to 90 for the rest, and it leads every order
        // checked below.
        assertEquals(Arrays.asList("Delta", "Alpha", "Bravo", "Charlie"), names(main));

        main.findViewById(R.id.ll_sort).performClick();
        main.findViewById(R.id.tv_sort_name).performClick();
        main.findViewById(R.id.tv_sort_descending).performClick();
        assertEquals(Arrays.asList("Delta", "Charlie", "Bravo", "Alpha"), names(main));
        main.findViewById(R.id.tv_sort_serial).performClick();
        main.findViewById(R.id.tv_sort_ascending).performClick();
        // After Delta, serial ascending gives SN-1 Bravo, SN-2 Charlie and SN-3 Alpha.
        assertEquals(Arrays.asList("Delta", "Bravo", "Charlie", "Alpha"), names(main));

        main.findViewById(R.id.ll_filter).performClick();
        main.findViewById(R.id.tv_filter_heavy_duty).performClick();
        // The count shows one active filter, and only the two model-12 locks remain, still in
        // serial order. The second click turns the filter off before the search, which is why
        // Bravo can match.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_filter_count)).getText().toString());
        assertEquals(Arrays.asList("Charlie", "Alpha"), names(main));
        main.findViewById(R.id.tv_filter_heavy_duty).performClick();

        ((EditText) main.findViewById(R.id.tiet_search)).setText("BRA");
        // The looper is idled 200 ms before the list is read. BRA matches Bravo even though the
        // case differs.
        idle(200);
        assertEquals(Arrays.asList("Bravo"), names(main));
    }

    @Test
    public void aNewSessionDoesNotKeepTheLastSearch() {
        String owner = ownersPaidGroup();
        ownLock(owner, "L1", "Alpha", 12, "SN-3", "111111");
        ownLock(owner, "L2", "Bravo", 4, "SN-1", "222222");
        MainActivity main = openDashboard(loggedIn(OWNER)).get();
        ((EditText) main.findViewById(R.id.tiet_search)).setText("bra");
        idle(200);
        tapDrawerItem(main, R.id.nav_logout);

        MainActivity next = openDashboard(loggedIn(OWNER)).get();

        // The search typed before log out is gone, so both locks are listed again.
        assertEquals(Arrays.asList("Alpha", "Bravo"), names(next));
    }

    /**
     * Takes the text before the first bar of each row, which is the lock name. Every row must
     * contain a bar, or substring throws.
     */
    static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (String row : rows(main)) names.add(row.substring(0, row.indexOf('|')));
        return names;
    }
}
