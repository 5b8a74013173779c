package org.dramerix.watchfacedesigner.layers;

public class HelpText {
	public static final String LAYER_NAME = "<b>Name of the layer</b><br/>This is only used for layer identification and has no effect on the watch face";

	public static final String LAYER_POSITION = "<b>Center of the layer on the watch face</b>";

	public static final String TICKS_SKIP = "<b>Allows skipping (not drawing) some of the markings</b><br/>"
											+ "It consists of a list of numbers separated by a comma or a semi-colon.<br/>"
											+ "Each number represent a tick, starting at 0.<br/>"
											+ "Ranges can be used in the following forms:<br/>"
											+ "&nbsp;&nbsp;from-to  => all numbers starting at <i>from</i> until <i>to</i> inclusive<br/>"
											+ "&nbsp;&nbsp;from-to-step => every <i>step</> numbers starting at <i>from</i> until <i>to</i>,  inclusive<br/><br/>"
											+ "Examples: <br/>"
											+ "   0, 2, 5-10   (skips the first, third and 6th to 11th ticks)";
}
