/*
 * Draws a fixed string into a transparent ARGB image on demand and serves it as a single frame.
 * requiresRender stays true until render stores an image, and until then getImage returns null.
 * getRequiredSize computes the same default size render uses when no dimension is given, so a
 * caller can size a shared box first and pass it back.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.PaintStyle;

/**
 * {@link ImageSource} to render text into it
 */
public class TextImageSource implements ImageSource {
	private String text;
	private BufferedImage renderedText;
		
	public TextImageSource(String text) {
		this.text = text;
		renderedText = null;
	}
	
	@Override
	public int getNumberOfImages() {
		return 1;
	}
	
	@Override
	public BufferedImage getImage(int index) {
		return renderedText;
	}
	
	@Override
	public boolean requiresRender() {
		return renderedText == null;
	}
	
	public void render(Graphics2D g, Font font, PaintStyleHelper fillStyle, PaintStyleHelper strokeStyle, double strokeWidth, double characterSpacing, Dimension dimension, DigitalClockLayer.TextAlignment textAlignment, double textOffset) {
		String s = this.text;
		GlyphVector gv = font.createGlyphVector(g.getFontRenderContext(), s);
		Rectangle2D rect = gv.getLogicalBounds();
		Rectangle2D visible = gv.getVisualBounds();
		Stroke stroke = new BasicStroke((float)strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
		
		// Width adds one pixel to the logical width, rounds up, then scales by 1 +
		// characterSpacing; e.g. width 40.3 with spacing 0.1 gives ceil(41.3)=42, times 1.1 gives
		// 46.
		int width = Math.max(1, (int)(Math.ceil(rect.getWidth()+1.0) * (1.0 + characterSpacing)));
		int height = Math.max(1, (int)((Math.ceil(Math.max(rect.getHeight(), Math.abs(rect.getY())) + strokeWidth) + 1.0) * (1.0 + characterSpacing)));
		height = (int)Math.max(height, Math.ceil(visible.getHeight()));
		// prev is the same height without the spacing factor, so diff is the extra room that
		// spacing adds, later split evenly above and below the text.
		int prev = Math.max(1, (int)(Math.ceil(+Math.max(rect.getHeight(),Math.abs(rect.getY())) + strokeWidth) + 1.0));
		int diff = height - prev;
		// A supplied dimension overrides both sizes, while diff keeps the value from the computed
		// height.
		if(dimension != null) {
			width = dimension.width;
			height = dimension.height;
		}
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
				
		GraphicsUtils.setRenderingHints(g2);
		
		float x = 0.0f;
		// The baseline sits at the negated logical top y plus half of the spacing slack.
		float y = (-(float)rect.getY()) + (float)diff / 2.0f;
		if(textAlignment == DigitalClockLayer.TextAlignment.CENTER) {
			x =  (float)((img.getWidth() / 2.0) - (rect.getWidth() / 2.0) + textOffset);
		}
		else if(textAlignment == DigitalClockLayer.TextAlignment.LEFT) {
			x = (float)textOffset;
		}
		else {
			// Any other alignment is right-aligned, with textOffset measured in from the right
			// edge.
			x = (float)( (img.getWidth() - rect.getWidth()) - textOffset );
		}
		
		Shape shape = gv.getOutline(x, y);

		if(fillStyle.getPaintStyle() != PaintStyle.NONE) {
			g2.setPaint(fillStyle.createPaint(shape));
			g2.fill(shape);
		}
		
		// Near-zero stroke widths are skipped, and the stroke is drawn after the fill so the
		// outline lies on top.
		if(strokeWidth > 1e-3 && strokeStyle.getPaintStyle() != PaintStyle.NONE) {
			g2.setPaint(strokeStyle.createPaint(shape));
			g2.setStroke(stroke);
			g2.draw(shape);
		}
		
		g2.dispose();
		
		renderedText = img;
	}
	
	public String getText() { return text; }

	public Dimension getRequiredSize(Graphics2D g, Font font, double characterSpacing, double strokeWidth) {
		String s = this.text;
		GlyphVector gv = font.createGlyphVector(g.getFontRenderContext(), s);
		Rectangle2D rect = gv.getLogicalBounds();
		Rectangle2D visible = gv.getVisualBounds();

		int width = Math.max(1, (int)(Math.ceil(rect.getWidth()+1.0) * (1.0 + characterSpacing)));
		int height = Math.max(1, (int)((Math.ceil(Math.max(rect.getHeight(), Math.abs(rect.getY())) + strokeWidth) + 1.0) * (1.0 + characterSpacing)));
		height = (int)Math.max(height, Math.ceil(visible.getHeight()));		
		return new Dimension(width, height);
	}
}
