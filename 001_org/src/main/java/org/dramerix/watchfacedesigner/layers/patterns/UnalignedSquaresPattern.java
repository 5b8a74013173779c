/*
 * Row 0 draws one segment 10000 cells long per origin, repeated every cell by increment {0,1}.
 * Rows 1 and 2 walk at 90 degrees with alternating drawn and skipped unit segments. Row 2 is
 * shifted half a cell and its flags are swapped, so its marks fall where row 1 skips.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class UnalignedSquaresPattern extends SegmentPatternDefinition {

	public UnalignedSquaresPattern() {
		super(ApplicationInfo._translate("SQUARES (UNALIGNED)"), 
				new double[][] { { 0 }, { 90, 90 }, { 90, 90 } }, 
				new boolean[][] { { true }, { true, false }, { false, true } },
				new double[][] { { 10000 }, { 1, 1 }, { 1, 1 } }, 
				new double[][] { { 0, 1 }, { 1, 0 }, { 1, 0 } },
				new double[][] { { 0, 0 }, { 0, 0 }, { 0.5, 0} }
		);
		
		// Turns off per-element paint.
		setPaintPerElementSupported(false);
	}
	
}
