/*
 * Shows a watch face side by side in bright mode and dim mode, as rendered by a chosen exporter.
 * The watch panel, exporter and brightness each come in through a setter, and every setter redraws
 * both previews at once. Previews appear only when a watch panel and an exporter are both set;
 * otherwise both labels are cleared. Each preview image is scaled to fit its label before it is
 * shown as an icon.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.ImageIcon;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;

public class WatchMakerLayerConfig extends javax.swing.JPanel {
	private WatchData data;
	private WatchPanel panel;
	private WatchMakerExporter mode;
	/**
	 * Brightness as a percentage, converted to a 0–1 fraction for the exporter at each redraw; it
	 * starts at 50.
	 */
	private int brightness;


	public WatchMakerLayerConfig() {
		initComponents();
		data=new WatchData();
		data.updateData(2017,4,10,22,9,34,75,false);
		mode=null;
		brightness=50;
		// No panel or mode is set yet at this point, so this call only prepares the black label
		// backgrounds and clears the icons.
		updateImages();
	}

	public void setWatchPanel(WatchPanel panel) {
		this.panel=panel;
		updateImages();
	}

	public WatchMakerExporter getMode() {
		return mode;
	}

	public void setMode(WatchMakerExporter mode) {
		this.mode=mode;
		updateImages();
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness=brightness;
		updateImages();
	}


	private void updateImages() {
		// JLabels are not opaque by default, so setOpaque(true) is needed for the black background
		// to be painted behind transparent preview pixels.
		lblBright.setBackground(Color.black);
		lblDim.setBackground(Color.black);
		lblBright.setOpaque(true);
		lblDim.setOpaque(true);
		if ((panel!=null) && (mode!=null)) {
			// The brightness is pushed to the exporter before either preview is requested, so both
			// images use the current level. For example, 50 becomes 0.5f. No clamping is done
			// here, so 150 would become 1.5f.
			mode.setBrightness((float) brightness/100f);
			BufferedImage bright=mode.getBrightPreview(panel);
			lblBright.setIcon(new ImageIcon(scaleToLabel(bright, lblBright)));
			BufferedImage dim=((AbstractWatchMakerExporter) mode).getDimPreview(panel);
			lblDim.setIcon(new ImageIcon(scaleToLabel(dim, lblDim)));
		} else {
			// Once the panel or the exporter is missing, the stale previews are removed rather
			// than left on screen.
			lblBright.setIcon(null);
			lblDim.setIcon(null);
		}
	}


	private Image scaleToLabel(BufferedImage image, javax.swing.JLabel label) {
		// Before layout, a label's width and height are 0, so the preferred size is used instead.
		// For these labels that gives 400x400. Width and height are scaled separately, so the
		// aspect ratio is not kept.
		int w=label.getWidth()>0 ? label.getWidth() : label.getPreferredSize().width;
		int h=label.getHeight()>0 ? label.getHeight() : label.getPreferredSize().height;
		return image.getScaledInstance(w, h, Image.SCALE_SMOOTH);
	}


	private BufferedImage createImage(Consumer<Graphics2D> renderer) {
		// Setup the screen to allow artifact-free rendering
		BufferedImage image=new BufferedImage(WatchProperties.standard.getWidth(), WatchProperties.standard.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g=image.createGraphics();
		setRenderingHints(g);
		renderer.accept(g);
		// The graphics context is disposed only after the renderer returns, which frees its
		// resources. The image itself stays usable.
		g.dispose();
		return image;
	}


	/**
	 * This methods defines the ideal renderingHints for creating the screen, favouring quality over speed.
	 * 
	 * @param g the graphics to configure
	 */
	protected void setRenderingHints(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

		g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}





	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JLabel lblBright;
	private javax.swing.JLabel lblDim;
	// End of variables declaration//GEN-END:variables

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanel3=new javax.swing.JPanel();
		jLabel1=new javax.swing.JLabel();
		lblBright=new javax.swing.JLabel();
		jPanel4=new javax.swing.JPanel();
		jLabel3=new javax.swing.JLabel();
		lblDim=new javax.swing.JLabel();

		// Two equal columns: the bright preview on the left and the dim preview on the right.
		setLayout(new java.awt.GridLayout(1, 2));

		jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));

		java.util.ResourceBundle.getBundle("org/dramerix/watchfacedesigner/translations"); // NOI18N
		jLabel1.setText(ApplicationInfo._translate("BRIGHT MODE")); // NOI18N
		jLabel1.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
		jPanel3.add(jLabel1);

		lblBright.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
		// Setting minimum, maximum and preferred size to the same 400x400 fixes the box size. This
		// also makes the preferred-size fallback in scaleToLabel match the final label size.
		lblBright.setMaximumSize(new java.awt.Dimension(400, 400));
		lblBright.setMinimumSize(new java.awt.Dimension(400, 400));
		lblBright.setPreferredSize(new java.awt.Dimension(400, 400));
		jPanel3.add(lblBright);

		add(jPanel3);

		jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jPanel4.setLayout(new javax.swing.BoxLayout(jPanel4, javax.swing.BoxLayout.Y_AXIS));

		jLabel3.setText(ApplicationInfo._translate("DIM MODE")); // NOI18N
		jLabel3.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
		jPanel4.add(jLabel3);

		lblDim.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
		lblDim.setMaximumSize(new java.awt.Dimension(400, 400));
		lblDim.setMinimumSize(new java.awt.Dimension(400, 400));
		lblDim.setPreferredSize(new java.awt.Dimension(400, 400));
		jPanel4.add(lblDim);

		add(jPanel4);
	}//GEN-END:initComponents

}
