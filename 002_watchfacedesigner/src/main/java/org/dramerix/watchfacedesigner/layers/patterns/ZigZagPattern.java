/*
 * Defines a segment pattern made of two segments at equal and opposite angles. The opening angle
 * can be edited as a property and is saved to XML. The constructor starts from ±45 degrees, which
 * matches the field's initial 90. setAngle keeps the angles array in step with the field and then
 * broadcasts, and reading XML goes back through setAngle so the derived angles are rebuilt.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class ZigZagPattern extends SegmentPatternDefinition {
    /**
     * Full opening between the two segments, which setAngle splits evenly around zero.
     */
    private double angle = 90;
    private Runnable broadcast = null;

    public ZigZagPattern() {
        super(ApplicationInfo._translate("ZIG ZAG"),
                new double[][]{{-45, 45}},
                new boolean[][]{{true, true}},
                new double[][]{{1, 1}},
                new double[][]{{0, 1}});

        this.strokeCap = 1;
    }

    @Override
    public void addProperties(List<Property> list, int propIds, Runnable broadcast) {
        super.addProperties(list, propIds, broadcast);

        // Edits are routed through setAngle, so the angles array and the broadcast follow every
        // change made from the property editor.
        list.add(new DoubleRangeProperty(ApplicationInfo._translate("ZIGZAG ANGLE"),
                propIds, 0, 175, angle, 1,
                this::setAngle));
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
        // Half of the opening goes to each side, for example an angle of 60 gives {{-30, 30}}.
        this.angles = new double[][]{{-angle / 2, angle / 2}};
        this.doBroadcast();
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper w) {
        super.writeXMLProperties(w);
        w.write("ZigZagAngle", this.angle);
    }
    @Override
    public void readXMLProperties(XMLReaderHelper r) {
        super.readXMLProperties(r);
        // 90 is passed with the element name, the same value the field starts with.
        this.angle = r.getElementAsDouble("ZigZagAngle", 90);
        // Setting the field alone would leave angles at their old values, so setAngle is called to
        // recompute them and broadcast.
        this.setAngle(this.angle);
    }
}
