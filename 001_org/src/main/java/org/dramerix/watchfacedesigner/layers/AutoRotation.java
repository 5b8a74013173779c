package org.dramerix.watchfacedesigner.layers;

import org.dramerix.watchfacedesigner.ApplicationInfo;

/**
 * Layer autorotation mode
 */
public enum AutoRotation {
	/**
	 * No autorotation
	 */
	NONE,
	
	/**
	 * Auto-rotates reflecting the time of the hour
	 */
	HOUR,
	
	/**
	 * Auto-rotates reflecting the time of the minute
	 */
	MINUTE,
	
	/**
	 * Auto-rotates reflecting the time of the second
	 */
	SECOND,
	
	/**
	 * Auto-rotates reflecting the time of the month
	 */
	MONTH,
	
	/**
	 * Auto-rotates reflecting the time of the week number inside the month
	 */
	WEEK,
	
	/**
	 * Auto rotates according to the battery charge
	 */
	POWER,

	/**
	 * Auto-rotates according to the time of the 24 hour format clock hand
	 */
	HOUR_24,

	/**
	 * Shadow of {@link #HOUR}
	 */
	HOUR_SHADOW,
	
	/**
	 * Shadow of {@link #MINUTE}
	 */
	MINUTE_SHADOW,
	
	/**
	 * Shadow of {@link #SECOND}
	 */
	SECOND_SHADOW,

	/**
	 * Auto-rotates reflecting the day of the month
	 */
	DAY;
	
	@Override
	public String toString() {
		switch(this) {
		case NONE: return ApplicationInfo._translate("AUTOROTATION_NONE");
		case HOUR: return ApplicationInfo._translate("AUTOROTATION_HOUR");
		case MINUTE: return ApplicationInfo._translate("AUTOROTATION_MINUTE");
		case SECOND: return ApplicationInfo._translate("AUTOROTATION_SECOND");
		case MONTH: return ApplicationInfo._translate("AUTOROTATION_MONTH");
		case WEEK: return ApplicationInfo._translate("AUTOROTATION_WEEK");
		case POWER: return ApplicationInfo._translate("AUTOROTATION_POWER");
		case HOUR_24: return ApplicationInfo._translate("AUTOROTATION_HOUR_24");
		case HOUR_SHADOW: return ApplicationInfo._translate("AUTOROTATION_HOUR_SHADOW");
		case MINUTE_SHADOW: return ApplicationInfo._translate("AUTOROTATION_MINUTE_SHADOW");
		case SECOND_SHADOW: return ApplicationInfo._translate("AUTOROTATION_SECOND_SHADOW");
		case DAY: return ApplicationInfo._translate("AUTOROTATION_DAY");
		}
		return super.toString();
	}
}
