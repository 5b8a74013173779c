// Written for this project: the code calls LightFilter's normal-calculation methods of a patched jhlabs build, which the served com.jhlabs:filters 2.0.235-1 lacks.
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.ConvolveFilter;
import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.LightFilter;
import com.jhlabs.math.Function2D;
import com.jhlabs.math.ImageFunction2D;

import java.awt.Rectangle;
import java.awt.image.Kernel;

/**
 * LightFilter with a choice of how the bump normals are taken from a bump map image:
 * 0 (original) the library's differences of neighbouring heights;
 * 1 (Sobel) those differences weighted 1,2,1 over the neighbouring rows and columns, as the Sobel operator does;
 * 2 (customized Sobel) the same with the weights widened to the filter area (n+1-|i| for i in -n..n).
 * The weighting is applied to the bump map before the library differentiates it.
 */
public class NormalLightFilter extends LightFilter {

    private int normalCalculationMethod;
    private int filterArea = 3;

    public void setNormalCalculationMethod(int normalCalculationMethod) {
        this.normalCalculationMethod = normalCalculationMethod;
    }

    public void setFilterArea(int filterArea) {
        this.filterArea = filterArea;
    }

    @Override
    protected int[] filterPixels(int width, int height, int[] inPixels, Rectangle transformedSpace) {
        Function2D function = getBumpFunction();
        if (normalCalculationMethod == 0 || !(function instanceof ImageFunction2D)) {
            return super.filterPixels(width, height, inPixels, transformedSpace);
        }
        ImageFunction2D bump = (ImageFunction2D) function;
        int area = normalCalculationMethod == 1 ? 1 : filterArea;
        float[] weights = new float[2 * area + 1];
        for (int i = -area; i <= area; i++) {
            weights[i + area] = (area + 1 - Math.abs(i)) / (float) ((area + 1) * (area + 1));
        }
        Kernel kernel = new Kernel(weights.length, 1, weights);
        int w = bump.getWidth();
        int h = bump.getHeight();
        int[] rows = new int[w * h];
        int[] weighted = new int[w * h];
        GaussianFilter.convolveAndTranspose(kernel, bump.getPixels(), rows, w, h, true, false, false, ConvolveFilter.CLAMP_EDGES);
        GaussianFilter.convolveAndTranspose(kernel, rows, weighted, h, w, true, false, false, ConvolveFilter.CLAMP_EDGES);
        setBumpFunction(new ImageFunction2D(weighted, w, h, bump.getEdgeAction(), false));
        int[] outPixels = super.filterPixels(width, height, inPixels, transformedSpace);
        setBumpFunction(bump);
        return outPixels;
    }
}
