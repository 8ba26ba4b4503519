package com.drasaren.drasaren_commercial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts the eight parallel lists of an audit trail in time order, oldest first, moving the entries
 * of every list together so that index i still describes one record. The access-log screen copies
 * them back to front, which shows the newest record first and keeps its twenty most recent
 * coordinates. Records with the same time keep their order. The given lists are not changed.
 */
public class SortAuditLogs2 {

    private final ArrayList<Long> time = new ArrayList<>();
    private final ArrayList<String> address = new ArrayList<>();
    private final ArrayList<String> email = new ArrayList<>();
    private final ArrayList<String> lockStatus = new ArrayList<>();
    private final ArrayList<Integer> auditDeciValue = new ArrayList<>();
    private final ArrayList<Long> lockBacktime = new ArrayList<>();
    private final ArrayList<Double> longitude = new ArrayList<>();
    private final ArrayList<Double> latitude = new ArrayList<>();

    public SortAuditLogs2(ArrayList<Long> time, ArrayList<String> address, ArrayList<String> email,
                          ArrayList<String> lockStatus, ArrayList<Integer> auditDeciValue,
                          ArrayList<Long> lockBacktime, ArrayList<Double> longitude, ArrayList<Double> latitude) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < time.size(); i++) {
            order.add(i);
        }
        final ArrayList<Long> times = time;
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(times.get(a), times.get(b));
            }
        });

        for (int i : order) {
            this.time.add(time.get(i));
            this.address.add(address.get(i));
            this.email.add(email.get(i));
            this.lockStatus.add(lockStatus.get(i));
            this.auditDeciValue.add(auditDeciValue.get(i));
            this.lockBacktime.add(lockBacktime.get(i));
            this.longitude.add(longitude.get(i));
            this.latitude.add(latitude.get(i));
        }
    }

    public ArrayList<Long> getTime() {
        return time;
    }

    public ArrayList<String> getAddress() {
        return address;
    }

    public ArrayList<String> getEmail() {
        return email;
    }

    public ArrayList<String> getLockStatus() {
        return lockStatus;
    }

    public ArrayList<Integer> getAuditDeciValue() {
        return auditDeciValue;
    }

    public ArrayList<Long> getLockBacktime() {
        return lockBacktime;
    }

    public ArrayList<Double> getLongitude() {
        return longitude;
    }

    public ArrayList<Double> getLatitude() {
        return latitude;
    }
}
