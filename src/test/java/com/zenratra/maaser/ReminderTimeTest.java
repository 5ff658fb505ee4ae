/*
 * Checks ReminderTime.nextAt with fixed local times. From a Wednesday at 10:00, Friday at 9:30
 * lands two days later. Wednesday at 9:59 has already passed that day, so it lands seven days
 * later.
 */
package com.zenratra.maaser;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ReminderTimeTest {

	private static long at(int day, int hour, int minute){
		return new GregorianCalendar(2026, Calendar.DECEMBER, day, hour, minute).getTimeInMillis();
	}

	@Test
	public void nextAtIsTheNextWeeklyOccurrenceAfterNow(){
		long wednesday = at(16, 10, 0);
		assertEquals(at(18, 9, 30), ReminderTime.nextAt(Calendar.FRIDAY, 9, 30, wednesday));
		assertEquals(at(23, 9, 59), ReminderTime.nextAt(Calendar.WEDNESDAY, 9, 59, wednesday));
	}
}
