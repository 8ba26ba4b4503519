/*
 * Checks that SortAuditLogs2 sorts eight parallel lists by the time list, oldest first. It moves
 * the matching entry of each of the other seven lists along with each time, so one index still
 * describes one record. Equal times keep their given order.
 */
package com.drasaren.drasaren_commercial;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SortAuditLogs2Test {

    @Test
    public void sortsByTimeOldestFirstAndKeepsEveryRecordOnOneIndex() {
        // Record n has time n*100 and the value n in each of the other seven lists; the two at
        // 300 keep their given order.
        ArrayList<Long> time = new ArrayList<>(Arrays.asList(300L, 100L, 400L, 300L, 200L));
        // record[i] is the number used to fill index i of the seven other lists, matching the i-th
        // time above.
        int[] record = {3, 1, 4, 5, 2};
        ArrayList<String> address = new ArrayList<>();
        ArrayList<String> email = new ArrayList<>();
        ArrayList<String> lockStatus = new ArrayList<>();
        ArrayList<Integer> deci = new ArrayList<>();
        ArrayList<Long> lockBack = new ArrayList<>();
        ArrayList<Double> longitude = new ArrayList<>();
        ArrayList<Double> latitude = new ArrayList<>();
        // Every value is derived from n, so the value found at a sorted index shows which record
        // moved there.
        for (int n : record) {
            address.add("place" + n);
            email.add("user" + n + "@mail.example");
            lockStatus.add("status" + n);
            deci.add(n);
            lockBack.add(n * 10L);
            longitude.add(n + 0.5);
            latitude.add(n + 0.25);
        }

        SortAuditLogs2 sorted = new SortAuditLogs2(time, address, email, lockStatus, deci, lockBack, longitude, latitude);

        assertEquals(Arrays.asList(100L, 200L, 300L, 300L, 400L), sorted.getTime());
        // Time 100 belongs to record 1 and 200 to record 2. The two 300s keep their given order,
        // records 3 then 5, and 400 belongs to record 4.
        int[] expected = {1, 2, 3, 5, 4};
        for (int i = 0; i < expected.length; i++) {
            int n = expected[i];
            assertEquals("place" + n, sorted.getAddress().get(i));
            assertEquals("user" + n + "@mail.example", sorted.getEmail().get(i));
            assertEquals("status" + n, sorted.getLockStatus().get(i));
            assertEquals(Integer.valueOf(n), sorted.getAuditDeciValue().get(i));
            assertEquals(Long.valueOf(n * 10L), sorted.getLockBacktime().get(i));
            // A delta of 0 works because the expected double is computed exactly as the stored one
            // was.
            assertEquals(n + 0.5, sorted.getLongitude().get(i), 0);
            assertEquals(n + 0.25, sorted.getLatitude().get(i), 0);
        }
        assertEquals(5, sorted.getLatitude().size());
    }
}
