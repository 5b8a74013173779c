/*
 * Checks WatchData's calendar fields and hand rotations after updateData. The smooth and ticking
 * movements are passed as the enum ordinals that the rotation getters take.
 */
package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import org.dramerix.watchfacedesigner.layers.AutoRotationMovement;
import org.junit.Test;

public class WatchDataTest {

    /**
     * The rotation getters take an int, so each movement is passed as its enum ordinal.
     */
    private static final int SMOOTH = AutoRotationMovement.SMOOTH.ordinal();
    private static final int TICK = AutoRotationMovement.TICK.ordinal();

    @Test
    public void clockFieldsAndHandRotations() {
        WatchData d = new WatchData();
        d.updateData(2017, 4, 10, 15, 30, 45, 75, false); // a Monday
        assertEquals(4, d.getMonth());
        assertEquals(15, d.getHour24());
        assertEquals("12-hour dial", 3, d.getHour());
        assertEquals("Monday", 0, d.getWeekday());
        // smooth hands move with the seconds, ticking ones only on the minute
        assertEquals((3 + 30.75 / 60) * Math.PI / 6, d.getHourRotation(SMOOTH), 1e-9);
        assertEquals(3.5 * Math.PI / 6, d.getHourRotation(TICK), 1e-9);
        assertEquals(30.75 * Math.PI / 30, d.getMinuteRotation(SMOOTH), 1e-9);
        // Ticking ignores the seconds: 30 * pi / 30 = pi, half a turn.
        assertEquals(Math.PI, d.getMinuteRotation(TICK), 1e-9);
        assertEquals((15 + 30.75 / 60) * Math.PI / 12, d.getHour24Rotation(SMOOTH), 1e-9);

        d.updateData(2017, 4, 9, 0, 0, 0, 75, false);
        assertEquals("Sunday, first of the Sunday-first weekday names", -1, d.getWeekday());
    }
}
