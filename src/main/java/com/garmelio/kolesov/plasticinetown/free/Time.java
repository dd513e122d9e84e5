/*
 * Takes a Calendar snapshot of the wall clock and turns its hour, minute and second into
 * clock-hand angles in degrees. The angles stay fixed until Update takes a new snapshot.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.os.SystemClock;

import java.util.Calendar;

public class Time {

    private Calendar mCurrentCalendar;

    Time() {
        mCurrentCalendar = Calendar.getInstance();
    }

    public void Update() {
        mCurrentCalendar = Calendar.getInstance();
    }

    public float GetCurrentHoursInDegrees() {
        // Worked example for 15:30: the hour drops to 3, giving 90°, and 30 minutes add 15° for
        // 105°. At 12:00 the result is 360°, at 0:00 it is 0°.
        double hours = mCurrentCalendar.get(Calendar.HOUR_OF_DAY);
        if (hours > 12)
            hours -= 12;

        hours = hours/12.0 * 360;
        hours += (mCurrentCalendar.get(Calendar.MINUTE) / 60.0f) * 30.0f;

        return (float)hours;
    }

    public float GetCurrentMinsInDegrees() {
        // Example: 45 minutes gives 45/60 × 360 = 270°; seconds follow the same rule.
        double mins = mCurrentCalendar.get(Calendar.MINUTE) / 60.0 * 360.0 ;
        return (float)mins;
    }

    public float GetCurrentSecondsInDegrees() {
        double secs = mCurrentCalendar.get(Calendar.SECOND) / 60.0 * 360.0 ;
        return (float)secs;
    }

    /**
     * Milliseconds since boot, not affected by wall-clock changes; GetSystemCurrentTime gives
     * epoch milliseconds instead.
     */
    public static long GetCurrentTime() {
        return SystemClock.elapsedRealtime();
    }

    public static long GetSystemCurrentTime() {
        return System.currentTimeMillis();
    }
}
