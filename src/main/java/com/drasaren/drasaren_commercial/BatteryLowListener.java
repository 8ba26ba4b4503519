/*
 * Callbacks for a reported battery level and a return to high.
 */
package com.drasaren.drasaren_commercial;

public interface BatteryLowListener {
    void onBatterychanges( int level);
    void onBatteryChangesToHigh ();

}
