/*
 * Fills a circle in every grid cell. Alternate x steps are shifted half a cell in y, and each
 * circle is shrunk by the separation fraction of size while staying centred in its cell.
 * separation is an editable property saved in XML.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class StaggeredCirclesPattern2 extends PatternDefinition {

	private double separation = 0.1; 
	
	public StaggeredCirclesPattern2() {
		super(ApplicationInfo._translate("STAGGERED CIRCLES (CLOSE)"), true);
	}
	@Override
	public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth,
			PaintStyleHelper paintStyle, boolean paintPerElement) {
		
		int line = 0;
		// Example: size 20 and separation 0.1 give extra 2, so each circle is 18 across and inset
		// by 1 on each side.
		double extra = size * separation;
		for (double x = dx; x < area.getMaxX(); x += size) {
			int column = line % 2;
			// The y loop starts one cell above dy, or half a cell above for shifted steps, so the
			// top edge is covered despite the offset.
			for (double y = dy + (size / 2 * column) - size; y < area.getMaxY(); y += size) {

				Ellipse2D rect = new Ellipse2D.Double(x + extra / 2.0, y + extra / 2.0, size - extra, size - extra);
				if (paintPerElement) {
					g.setPaint(paintStyle.createPaint(rect));
				}
				g.fill(rect);

				column = (column + 1) % 2;
			}

			line = (line + 1) % 2;
		}
	
	}
	public double getSeparation() {
		return separation;
	}
	public void setSeparation(double separation) {
		this.separation = separation;
		doBroadcast();
	}
	@Override
	public void addProperties(List<Property> properties, int propIds, Runnable simpleBroadcast) {
		super.addProperties(properties, propIds, simpleBroadcast);
		
		// At 1.0 the circles shrink to zero diameter.
		properties.add(new DoubleRangeProperty("Separation", propIds, 0.0, 1.0, separation, 2, this::setSeparation));
	}
	@Override
	public void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);

		helper.write("StaggeredCirclesSeparation", separation);
	}
	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		
		// Goes through the setter, so loading also broadcasts.
		this.setSeparation(helper.getElementAsDouble("StaggeredCirclesSeparation"));
	}
	

}
