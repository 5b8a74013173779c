package org.dramerix.watchfacedesigner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The data shown by a watch face at one moment: time, date, battery, sensors, weather and moon phase.
 * Rotations are in radians, clockwise, 0 at the top (12 o'clock, January, Monday, day 1, 0% battery).
 */
public class WatchData {

	/**
	 * Weather conditions, in the order of the weather images of DigitalClockLayer.
	 */
	public enum WeatherData {
		SUNNY_DAY, DAYTIME_CLOUDY, OVERCAST, FOG, DRIZZLE, SHOWERS, THUNDERSHOWERS, HEAVY_RAIN,
		SNOW, SLEET, HIGH_TEMPERATURE, LOW_TEMPERATURE, WIND, SUNNY_IN_THE_NIGHT, CLOUDY_IN_THE_NIGHT
	}

	/**
	 * Moon phases, in the order of the moon phase images of DigitalClockLayer.
	 */
	public enum MoonPhase {
		NEW_MOON, WAXING_CRESCENT, FIRST_QUARTER_MOON, WAXING_GIBBOUS_MOON,
		FULL_MOON, WANING_GIBBOUS_MOON, LAST_QUARTER_MOON, WANING_CRESCENT
	}

	// movements, as AutoRotationMovement.ordinal()
	private static final int SMOOTH = 0;
	private static final int TICK = 1;

	// duration in seconds of the overshoot after a tick, and its amplitude as a fraction of a step
	private static final double OVERSHOOT_DURATION = 0.25;
	private static final double OVERSHOOT_AMPLITUDE = 0.2;

	private int year, month, day, hour24, minute, second, millisecond, weekday;
	private int power = 75;
	private boolean charging;
	private WeatherData weather = WeatherData.SUNNY_DAY;
	private int temperature = 23;
	private int steps = 1234;
	private int heartRate = 63;
	private MoonPhase moonPhase = MoonPhase.FULL_MOON;
	private boolean twelveHourMode;

	public WatchData() {
		updateData();
	}

	/**
	 * Sets the time to now, keeping the other values.
	 */
	public void updateData() {
		updateData(Calendar.getInstance());
	}

	/**
	 * Sets the date and time (with milliseconds) from the calendar, keeping the other values.
	 */
	public void updateData(Calendar c) {
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour24 = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
		millisecond = c.get(Calendar.MILLISECOND);
		weekday = c.get(Calendar.DAY_OF_WEEK) - 2;
	}

	/**
	 * @param month 1 to 12
	 * @param hour24 0 to 23
	 */
	public void updateData(int year, int month, int day, int hour24, int minute, int second, int power, boolean charging) {
		updateData(new GregorianCalendar(year, month - 1, day, hour24, minute, second));
		this.power = power;
		this.charging = charging;
	}

	public void updateData(int year, int month, int day, int hour24, int minute, int second, int power, WeatherData weather,
			int temperature, int steps, int heartRate, MoonPhase moonPhase, boolean charging) {
		updateData(year, month, day, hour24, minute, second, power, charging);
		this.weather = weather;
		this.temperature = temperature;
		this.steps = steps;
		this.heartRate = heartRate;
		this.moonPhase = moonPhase;
	}

	public WatchData copy() {
		WatchData c = new WatchData();
		c.year = year;
		c.month = month;
		c.day = day;
		c.hour24 = hour24;
		c.minute = minute;
		c.second = second;
		c.millisecond = millisecond;
		c.weekday = weekday;
		c.power = power;
		c.charging = charging;
		c.weather = weather;
		c.temperature = temperature;
		c.steps = steps;
		c.heartRate = heartRate;
		c.moonPhase = moonPhase;
		c.twelveHourMode = twelveHourMode;
		return c;
	}

	// The position of a hand in units of its step: whole units are its ticks, fraction the time in them (in units).
	// elapsed is the time in seconds since the last tick, used for the overshoot.
	private static double position(int movement, int units, double fraction, double elapsed) {
		if (movement == SMOOTH) {
			return units + fraction;
		}
		if (movement == TICK || elapsed >= OVERSHOOT_DURATION) {
			return units;
		}
		return units + OVERSHOOT_AMPLITUDE * Math.sin(Math.PI * elapsed / OVERSHOOT_DURATION);
	}

	private double secondsInMinute() {
		return second + millisecond / 1000.0;
	}

	/**
	 * @param movement AutoRotationMovement ordinal: SMOOTH, TICK (the hand moves every minute), OVERSHOOTING
	 * @return a full turn every 12 hours
	 */
	public double getHourRotation(int movement) {
		return (hour24 % 12 + position(movement, minute, secondsInMinute() / 60, secondsInMinute()) / 60) * Math.PI / 6;
	}

	/**
	 * @return a full turn every 24 hours
	 */
	public double getHour24Rotation(int movement) {
		return (hour24 + position(movement, minute, secondsInMinute() / 60, secondsInMinute()) / 60) * Math.PI / 12;
	}

	/**
	 * @return a full turn every 60 minutes
	 */
	public double getMinuteRotation(int movement) {
		return position(movement, minute, secondsInMinute() / 60, secondsInMinute()) * Math.PI / 30;
	}

	/**
	 * @return a full turn every 60 seconds
	 */
	public double getSecondRotation(int movement) {
		return position(movement, second, millisecond / 1000.0, millisecond / 1000.0) * Math.PI / 30;
	}

	/**
	 * @return a full turn for 12 months, January at 0
	 */
	public double getMonthRotation() {
		return (month - 1) * Math.PI / 6;
	}

	/**
	 * @return a full turn for 7 weekdays, Monday at 0 (Sunday one step before)
	 */
	public double getWeekdayRotation() {
		return weekday * 2 * Math.PI / 7;
	}

	/**
	 * @return half a turn for 100% battery (a multiplier of 2 makes it a full turn)
	 */
	public double getPowerRotation() {
		return power * Math.PI / 100;
	}

	/**
	 * @return a full turn for 31 days, day 1 at 0
	 */
	public double getDayRotation() {
		return (day - 1) * 2 * Math.PI / 31;
	}

	public int getYear() {
		return year;
	}

	/**
	 * @return 1 to 12
	 */
	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/**
	 * @return 0 to 11
	 */
	public int getHour() {
		return hour24 % 12;
	}

	public int getHour24() {
		return hour24;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	/**
	 * @return Calendar.DAY_OF_WEEK - 2: -1 Sunday, 0 Monday ... 5 Saturday
	 */
	public int getWeekday() {
		return weekday;
	}

	public int getPower() {
		return power;
	}

	public boolean isCharging() {
		return charging;
	}

	public WeatherData getWeather() {
		return weather;
	}

	public int getTemperature() {
		return temperature;
	}

	public int getSteps() {
		return steps;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public MoonPhase getMoonPhase() {
		return moonPhase;
	}

	public boolean isTwelveHourMode() {
		return twelveHourMode;
	}

	public void setTwelveHourMode(boolean twelveHourMode) {
		this.twelveHourMode = twelveHourMode;
	}
}
