/*
 * Lists frame-rate time units with their lengths in milliseconds and translated display names.
 */
package org.dramerix.watchfacedesigner.layers;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public enum FrameRateMeasurement {
	PER_SECOND(1000.0), PER_MINUTE(60000.0), PER_HOUR(3600000.0),PER_DAY(86400000.0);
	public double inMillis;
	
	FrameRateMeasurement(double inMillis){
		this.inMillis= inMillis;
	}
	
	  public String toString() {
	        // Translates the constant's declared name, e.g. PER_DAY, for display.
	        return ApplicationInfo._translate(super.toString());
	    }

}
