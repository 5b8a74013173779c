/*
 * Lets a piece supply its outline traced in the opposite direction.
 */
package org.dramerix.watchfacedesigner.model;

import java.awt.Shape;

public interface Reversible {

    public Shape getReversedShape();

}
