/*
 * Finds the next weekly occurrence of a weekday, hour and minute, in epoch milliseconds, using the
 * default time zone.
 */
package com.zenratra.maaser;

import java.util.Calendar;

public final class ReminderTime {

    /** next occurrence (epoch ms) of day/hour/minute strictly after nowMs */
    public static long nextAt(int day, int hour, int min, long nowMs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowMs);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Day uses Calendar numbering (Sunday is 1); from Wednesday (4) to Monday (2), (2-4+7)%7
        // moves 5 days ahead.
        c.add(Calendar.DAY_OF_MONTH, (day - c.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        if (c.getTimeInMillis() <= nowMs) {
            c.add(Calendar.DAY_OF_MONTH, 7);
        }
        return c.getTimeInMillis();
    }
}
