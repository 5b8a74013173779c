/*
 * Shows a watch face image fitted into a background photo with perspective, and lets the user edit
 * those fittings with mouse and keyboard. Each watch placement or transparent area is a
 * quadrilateral of four corners plus a center, stored in coordinates whose origin is the middle of
 * the panel and the middle of the background image. Mouse presses select a quadrilateral or one of
 * its five control points, drags move, scale or rotate it depending on Control and Shift, and
 * Delete removes the selection. getPreviewImage builds the composited image, paintComponent draws
 * it centered with the editing overlay, and saveToXML/loadFromXML store and restore the background
 * and every quadrilateral.
 */
package org.dramerix.watchfacedesigner;

import com.jhlabs.image.PerspectiveFilter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.dramerix.watchfacedesigner.layers.effects.AlphaOperationFilter;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;

public class PreviewPanel extends JPanel {

	/**
	 * Checkerboard paint that fills the whole panel behind the preview, so transparent pixels of
	 * the preview show as the usual grey squares.
	 */
	private TexturePaint backgroundPaint;
	private BufferedImage texture;
	/**
	 * Image that is warped into each placement; the constructor and
	 * addWatchFace/addTransparentArea read its size, so it must not be null when they run.
	 */
	private BufferedImage watchFace;
	
	/**
	 * Quadrilateral in center-origin coordinates; corners are kept in the order top-left,
	 * top-right, bottom-right, bottom-left as built by the first constructor, and the outline, hit
	 * test and perspective filter all rely on that order.
	 */
	private static final class PlacementInfo
	{
		Point2D[] points;
		Point2D center;
		
		/**
		 * Builds an axis-aligned rectangle; for example x=-50, y=-40, width=100, height=80 gives
		 * corners (-50,-40), (50,-40), (50,40), (-50,40) and center (0,0).
		 */
		public PlacementInfo(double x, double y, double width, double height)
		{
			points = new Point2D[4];
			points[0] = new Point2D.Double(x, y);
			points[1] = new Point2D.Double(x + width, y);
			points[2] = new Point2D.Double(x + width, y + height);
			points[3] = new Point2D.Double(x, y + height);
			
			center = new Point2D.Double(x + width / 2.0, y + height / 2.0);
		}
		
		/**
		 * Deep copy with new Point2D objects, so scaling the copy in getPreviewImage leaves the
		 * stored transparent area untouched.
		 */
		public PlacementInfo(PlacementInfo copy)
		{
			points = new Point2D[4];
			for(int i = 0; i < 4; i++)
				points[i] = new Point2D.Double(copy.points[i].getX(), copy.points[i].getY());
			
			center = new Point2D.Double(copy.center.getX(), copy.center.getY());
		}
		
		/**
		 * Starts from a zero rectangle only to allocate the array, then replaces every corner and
		 * the center with the values read from the section.
		 */
		public static PlacementInfo fromXML(XMLReaderHelper xml)
		{
			PlacementInfo info = new PlacementInfo(0, 0, 0, 0);
			
			info.points[0] = xml.getElementAsPoint2D("point0");
			info.points[1] = xml.getElementAsPoint2D("point1");
			info.points[2] = xml.getElementAsPoint2D("point2");
			info.points[3] = xml.getElementAsPoint2D("point3");
			info.center = xml.getElementAsPoint2D("center");
			
			return info;
		}
		
		/**
		 * Hit test against the closed outline through the corners in order, so it works for
		 * rotated or perspective-skewed shapes, not just rectangles.
		 */
		public boolean contains(Point2D point)
		{
			GeneralPath path = new GeneralPath();
			path.moveTo(points[0].getX(), points[0].getY());
			for(int i = 1; i < 4; i++)
				path.lineTo(points[i].getX(), points[i].getY());
			path.closePath();
			
			return path.contains(point);
		}
		
		public void saveToXML(XMLWriterHelper xml)
		{
			xml.write("point0", points[0]);
			xml.write("point1", points[1]);
			xml.write("point2", points[2]);
			xml.write("point3", points[3]);
			
			xml.write("center", center);
		}
		
		/**
		 * Rebuilds each corner from its distance to the center multiplied by scale and its angle
		 * around the center (atan2 converted to degrees), so the angle is kept and only the
		 * distance changes; the center itself is not moved.
		 */
		public void scale(double scale)
		{
			for(int i = 0; i < 4; i++)
			{
				points[i] = PointUtils.polar(center, center.distance(points[i]) * scale, 
						Math.toDegrees(Math.atan2(points[i].getY() - center.getY(), points[i].getX() - center.getX())));
			}
		}
		
		/**
		 * Same construction as scale but keeps each distance and adds angleDif degrees to each
		 * corner's angle, turning the quadrilateral about its center.
		 */
		public void rotate(double angleDif)
		{
			for(int i = 0; i < 4; i++)
			{
				points[i] = PointUtils.polar(center, center.distance(points[i]), 
						Math.toDegrees(Math.atan2(points[i].getY() - center.getY(), points[i].getX() - center.getX())) + angleDif);
			}
		}
	}
	
	//It represents a control point that can be any of the 4 points of the square or the center.
	//when the "currentPoint" field of the PreviewPanel class is not null, it means that the user is currently changing this point.
	private static class ControlPoint
	{
		/**
		 * Shared with the owning list, not copied, so moving a control point edits the placement
		 * that is drawn and saved.
		 */
		PlacementInfo placement;
		int pointref; //Value 0-3 -> Point of placement. Value 4 -> center. 
		
		public ControlPoint(PlacementInfo info, int pointref)
		{
			placement = info;
			this.pointref = pointref;
		}
		
		/**
		 * Corner moves change only that corner and then reset the center to the average of the
		 * four corners; for corners (0,0), (10,0), (10,10), (0,10), moving corner 2 to (14,10)
		 * gives center (24/4, 20/4) = (6,5). A center move shifts all four corners by the same
		 * delta instead.
		 */
		public void moveTo(Point2D newPoint)
		{
			if (pointref < 4)
			{
				placement.points[pointref].setLocation(newPoint);
				
				//Recalculates the center.
				double ax = 0;
				double ay = 0;
				
				for(int i = 0; i < 4; i++)
				{
					ax += placement.points[i].getX();
					ay += placement.points[i].getY();
				}

				ax /= 4.0;
				ay /= 4.0;
				
				placement.center.setLocation(ax, ay);
			}
			else
			{
				double dx = newPoint.getX() - placement.center.getX();
				double dy = newPoint.getY() - placement.center.getY();
				
				for(int i = 0; i < 4; i++)
					placement.points[i].setLocation(placement.points[i].getX() + dx, placement.points[i].getY() + dy);
				
				placement.center.setLocation(newPoint);
			}
		}
		
		/**
		 * getX and getY read the live point, so after any move or transform they report the
		 * current position without extra bookkeeping.
		 */
		public double getX()
		{
			if (pointref < 4)
				return placement.points[pointref].getX();
			else
				return placement.center.getX();
		}
		
		public double getY()
		{
			if (pointref < 4)
				return placement.points[pointref].getY();
			else
				return placement.center.getY();
		}
	}
	
	/**
	 * Quadrilaterals cut out of the background so the watch faces behind them show through.
	 */
	private List<PlacementInfo> transparentAreas;
	/**
	 * Quadrilaterals into which the watch face is warped.
	 */
	private List<PlacementInfo> placements;
	/**
	 * Control points of the current selection, five per selected quadrilateral in pointref order 0
	 * to 4; empty means nothing is selected.
	 */
	private List<ControlPoint> controlPoints;
	
	/**
	 * Photo the watch face is fitted into; null switches getPreviewImage to returning the bare
	 * watch face.
	 */
	private BufferedImage background;
	/**
	 * Oval mask three times the watch face size, warped into each transparent area to draw and to
	 * erase its shape.
	 */
	private BufferedImage transparentArea;
	
	//EDITOR FIELDS
	private ControlPoint currentPoint;
	/**
	 * Distance from the mouse to the grabbed control point at press time, subtracted during drags
	 * so the point does not jump onto the cursor.
	 */
	private Point2D currentOffset;
	/**
	 * Label for the help text only; the drag code reads the modifier keys from each event itself.
	 */
	private String currentOperation;
	
	/**
	 * Distance from the center to the grabbed point at the previous drag step; scaling uses the
	 * ratio against it and then updates it, so each event applies only the change since the last
	 * one.
	 */
	private double originalDistanceToCenter;
	
	public PreviewPanel(final BufferedImage watchface)
	{
		currentPoint = null;
		currentOffset = null;
		originalDistanceToCenter = -1;
		
		createTexture();
		watchFace = watchface;
		// Needed so the key listener can receive Delete and modifier key events; mousePressed also
		// requests focus.
		setFocusable(true);
		
		// The mask is a black filled oval on a transparent image sized three times the watch face
		// in each direction.
		transparentArea = new BufferedImage(watchface.getWidth() * 3, watchface.getHeight() * 3, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D)transparentArea.createGraphics();
		setRenderingHints(g);
		
		g.setColor(Color.black);
		g.fillOval(0, 0, transparentArea.getWidth() - 1, transparentArea.getHeight() - 1);
		g.dispose();
		
		placements = new ArrayList<PlacementInfo>();
		transparentAreas = new ArrayList<PlacementInfo>();
		controlPoints = new ArrayList<ControlPoint>();
		currentOperation = "SCALE";
		
		addMouseListener(new MouseListener(){

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				requestFocus();
				
				Rectangle2D r = new Rectangle2D.Double();
				// Converts panel pixels into the center-origin coordinates used by all placements.
				Point2D mouse = new Point2D.Double(e.getX() - getWidth() / 2.0, e.getY() - getHeight() / 2.0);
				
				//Special selection feature!!
				//If we have a current selected placement/transparent area and the user holds down both the CONTROL and the SHIFT key
				//then when we click, we check every placement or transparent area until we find one that contains the mouse
				//then we copy the new coordinates to the current selected placement/transparent area.
				//If we don't find one, then it remains the selected one.
				if (controlPoints.size() > 0 && e.isControlDown() && e.isShiftDown())
				{
					// Every set of control points is built with createControlPoints, so index 0
					// belongs to the selected quadrilateral; its corners and center are
					// overwritten with those of the first placement, or else the first transparent
					// area, under the mouse.
					PlacementInfo original = controlPoints.get(0).placement;
					boolean done = false;
					for(PlacementInfo info : placements)
					{
						if (info.contains(mouse))
						{
							for(int i = 0; i < info.points.length; i++)
								original.points[i].setLocation(info.points[i]);
							
							original.center.setLocation(info.center);
							done = true;
							break;
						}
					}
					
					if (done == false)
					{
						for(PlacementInfo info : transparentAreas)
						{
							if (info.contains(mouse))
							{
								for(int i = 0; i < info.points.length; i++)
									original.points[i].setLocation(info.points[i]);
								
								original.center.setLocation(info.center);
								done = true;
								break;
							}
						}
					}
				}
				
				currentPoint = null;
				
				// Each control point has a 7x7 hit box around it; when boxes overlap the last
				// match in the list wins, and the center (pointref 4, added last) therefore beats
				// a corner of the same shape.
				for(ControlPoint cp : controlPoints)
				{
					r.setRect(cp.getX() - 3, cp.getY() - 3, 7, 7);
					if (r.contains(mouse))
					{
						currentPoint = cp;
						currentOffset = new Point2D.Double(mouse.getX() - cp.getX(), mouse.getY() - cp.getY());
						originalDistanceToCenter = cp.placement.center.distance(cp.getX(), cp.getY());
					}
				}
				
				// A click away from every control point deselects, then selects each placement
				// under the mouse; if several overlap, each gets five control points and the drag
				// grabs the center of the last one, so a plain click-and-drag moves the shape.
				if (currentPoint == null)
				{
					//Let's clear the control points and try to find the placement info that contains the mouse cursor
					controlPoints.clear();
					for(PlacementInfo info : placements)
					{
						if (info.contains(mouse))
						{
							createControlPoints(info);
							currentPoint = controlPoints.get(controlPoints.size() - 1);
							currentOffset = new Point2D.Double(mouse.getX() - currentPoint.getX(), mouse.getY() - currentPoint.getY());
							originalDistanceToCenter = currentPoint.placement.center.distance(currentPoint.getX(), currentPoint.getY());
						}
					}
				}
				
				// Transparent areas are only tried when no watch placement was hit, so placements
				// win where the two overlap; a miss on both leaves the selection empty.
				if (currentPoint == null)
				{
					//We do the same for transparent areas
					controlPoints.clear();
					for(PlacementInfo info : transparentAreas)
					{
						if (info.contains(mouse))
						{
							createControlPoints(info);
							currentPoint = controlPoints.get(controlPoints.size() - 1);
							currentOffset = new Point2D.Double(mouse.getX() - currentPoint.getX(), mouse.getY() - currentPoint.getY());
							originalDistanceToCenter = currentPoint.placement.center.distance(currentPoint.getX(), currentPoint.getY());
						}
					}
				}
				
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Ends the drag but keeps controlPoints, so the shape stays selected for Delete
				// and the overlay.
				currentOffset = null;
				currentPoint = null;
			}

			@Override
			public void mouseEntered(MouseEvent e) {}

			@Override
			public void mouseExited(MouseEvent e) {}
			
		});
		
		addMouseMotionListener(new MouseMotionListener(){

			@Override
			public void mouseDragged(MouseEvent e) {
				if (currentPoint != null)
				{
					// Position the grabbed point should take, in center-origin coordinates,
					// keeping the grab offset.
					Point2D mouse = new Point2D.Double(e.getX() - getWidth() / 2.0 - currentOffset.getX(), e.getY() - getHeight() / 2.0 - currentOffset.getY());
					
					// Control takes precedence over Shift, the same order checkCurrentOperation
					// uses for the label; the center always just moves.
					if (currentPoint.pointref == 4 || e.isControlDown())
						currentPoint.moveTo(mouse);
					else if (currentPoint.pointref != 4 && e.isShiftDown())
					{
						// Rotation angle is the difference between the mouse direction and the
						// grabbed corner's current direction around the center; for example 30 and
						// 20 degrees give a 10 degree turn of all four corners.
						double newAngle = Math.toDegrees(Math.atan2(mouse.getY() - currentPoint.placement.center.getY(), 
								mouse.getX() - currentPoint.placement.center.getX()));
						double oldAngle = Math.toDegrees(Math.atan2(currentPoint.getY() - currentPoint.placement.center.getY(), 
								currentPoint.getX() - currentPoint.placement.center.getX()));
						
						double angleDif = newAngle - oldAngle;
						currentPoint.placement.rotate(angleDif);
					}
					else
					{
						// Scale is the ratio of the new distance to the previous one; for a
						// previous distance of 50 and a mouse at 60, every corner moves 1.2 times
						// farther from the center and 60 becomes the new reference.
						double dist = currentPoint.placement.center.distance(mouse);
						double scale = dist / originalDistanceToCenter;
						currentPoint.placement.scale(scale);
						originalDistanceToCenter = dist;
					}
					
					repaint();
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {}
			
		});
		
		addKeyListener(new KeyListener(){

			@Override
			public void keyTyped(KeyEvent e) {}

			@Override
			public void keyPressed(KeyEvent e) {
				// Removes every selected quadrilateral from whichever list holds it, then clears
				// the selection so no control point refers to a removed shape.
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					for(ControlPoint p : controlPoints)
					{
						transparentAreas.remove(p.placement);
						placements.remove(p.placement);
					}
					
					controlPoints.clear();
					repaint();
				}
				
				// Called on both press and release so the label follows the modifier keys as they
				// go down and up.
				checkCurrentOperation(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				checkCurrentOperation(e);
			}
		});
	}
	
	protected void checkCurrentOperation(KeyEvent e)
	{
		String old = currentOperation;
		
		if (e.isControlDown())
			currentOperation = "CHANGE PERSPECTIVE";
		else if (e.isShiftDown())
			currentOperation = "ROTATE";
		else
			currentOperation = "SCALE"; 
			
		if (!old.equals(currentOperation))
			repaint();
	}
	
	public void setBackground(BufferedImage background)
	{
		this.background = background;
		
		repaint();
	}
	
	public void setWatchface(BufferedImage watchface)
	{
		watchFace = watchface;
		repaint();
	}
	
	/**
	 * Appends instead of replacing, so callers that want a single selection must clear
	 * controlPoints first.
	 */
	private void createControlPoints(PlacementInfo info)
	{
		for(int i = 0; i < 5; i++)
			controlPoints.add(new ControlPoint(info, i));
	}
	
	/**
	 * With the background gone, getPreviewImage returns the plain watch face.
	 */
	public void clearTemplate()
	{
		background = null;
		controlPoints.clear();
		placements.clear();
		transparentAreas.clear();
		repaint();
	}
	
	/**
	 * Adds a rectangle of the watch face's own size centered on the origin and selects it;
	 * existing control points are not cleared, so an earlier selection stays selected as well.
	 */
	public void addWatchFace()
	{
		double x = -watchFace.getWidth() / 2.0;
		double y = -watchFace.getHeight() / 2.0;
		
		double width = watchFace.getWidth();
		double height = watchFace.getHeight();
		
		PlacementInfo info = new PlacementInfo(x, y, width, height);
		placements.add(info);
		
		createControlPoints(info);
		
		repaint();
	}
	
	/**
	 * Same default rectangle and selection as addWatchFace, but placed in the transparent area
	 * list.
	 */
	public void addTransparentArea()
	{
		double x = -watchFace.getWidth() / 2.0;
		double y = -watchFace.getHeight() / 2.0;
		
		double width = watchFace.getWidth();
		double height = watchFace.getHeight();
		
		PlacementInfo info = new PlacementInfo(x, y, width, height);
		transparentAreas.add(info);
		
		createControlPoints(info);
		
		repaint();
	}
	
	/**
	 * Builds a 40x40 tile of light grey with two darker 20x20 squares on the diagonal, giving a
	 * checkerboard when repeated.
	 */
	private void createTexture()
	{
		texture = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)texture.createGraphics();
		
		g2d.setColor(new Color(250, 250, 250));
		g2d.fillRect(0, 0, 40, 40);
		g2d.setColor(new Color(230, 230, 230));
		g2d.fillRect(0, 0, 20, 20);
		g2d.fillRect(20, 20, 20, 20);
		
		g2d.dispose();
		
		backgroundPaint = new TexturePaint(texture, new Rectangle2D.Double(0,0, 40, 40));
	}
	
	protected void setRenderingHints(Graphics2D g)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	@Override
	protected void paintComponent(Graphics g) {
		
		Graphics2D g2d = (Graphics2D)g;
		setRenderingHints(g2d);
		
		g2d.setPaint(backgroundPaint);
		g2d.fillRect(0, 0, getWidth(),  getHeight());
		
		// Panel half-sizes that shift center-origin coordinates back to panel pixels.
		float w = getWidth() / 2.0f;
		float h = getHeight() / 2.0f;
		
		//DRAW THE BACKGROUND AND PLACED WATCHFACE
		BufferedImage previewImage = getPreviewImage();
		
		//DRAW IT CENTERED IN THE PANEL
		AffineTransform xform = AffineTransform.getTranslateInstance(w - previewImage.getWidth() / 2.0, h - previewImage.getHeight() / 2.0);
		g2d.drawImage(previewImage, xform, null);
		
		//DRAW THE HELP TEXT, BORDERS AND CONTROL POINTS
		g.setColor(Color.white);
		g.drawString(ApplicationInfo._translate("CORNER POINTS FUNCTIONS"), 11, 21);
		g.drawString(ApplicationInfo._translate("   WITH NO KEY PRESSED: SCALE"), 31, 41);
		g.drawString(ApplicationInfo._translate("   WITH CONTROL KEY PRESSED: CHANGE PERSPECTIVE (MOVE POINT)"), 31, 61);
		g.drawString(ApplicationInfo._translate("   WITH SHIFT KEY PRESSED: ROTATE"), 31, 81);
		
		if (controlPoints.size() > 0)
			g.drawString(ApplicationInfo._translate("CURRENT FUNCTION: ") + currentOperation, 11, 101);
		else
			g.drawString(ApplicationInfo._translate("CURRENT FUNCTION: NONE"), 11, 101);
		
		g.setColor(Color.black);
		g.drawString(ApplicationInfo._translate("CORNER POINTS FUNCTIONS"), 10, 20);
		g.drawString(ApplicationInfo._translate("   WITH NO KEY PRESSED: SCALE"), 30, 40);
		g.drawString(ApplicationInfo._translate("   WITH CONTROL KEY PRESSED: CHANGE PERSPECTIVE (MOVE POINT)"), 30, 60);
		g.drawString(ApplicationInfo._translate("   WITH SHIFT KEY PRESSED: ROTATE"), 30, 80);
		
		g.setColor(Color.red);
		if (controlPoints.size() > 0)
			g.drawString(ApplicationInfo._translate("CURRENT FUNCTION: ") + currentOperation, 10, 100);
		else
			g.drawString(ApplicationInfo._translate("CURRENT FUNCTION: NONE"), 10, 100);
			
		// Black handles and grey outline mark watch placements, red marks transparent areas; the
		// outline and helper lines are drawn again for each of the five control points of a shape.
		for(ControlPoint cp : controlPoints)
		{
			if (placements.contains(cp.placement))
				g2d.setColor(Color.black);
			else
				g2d.setColor(Color.red);
			
			Rectangle2D r = new Rectangle2D.Double(cp.getX() + w - 3, cp.getY() + h - 3, 7, 7);
			g2d.fill(r);
			g2d.setColor(Color.white);
			g2d.draw(r);
			
			if (placements.contains(cp.placement))
				g2d.setColor(Color.darkGray);
			else
				g2d.setColor(Color.red);
			
			// The i % 4 index closes the outline by drawing the last edge from corner 3 back to
			// corner 0.
			for(int i = 1; i < 5; i++)
			{
				Line2D l = new Line2D.Double(cp.placement.points[i - 1].getX() + w, cp.placement.points[i - 1].getY() + h, 
						cp.placement.points[i % 4].getX() + w, cp.placement.points[i % 4].getY() + h);
				
				g2d.draw(l);
			}
			
			if (placements.contains(cp.placement))
				g2d.setColor(Color.lightGray);
			else
				g2d.setColor(Color.red.brighter());
			
			{
				//Draws the helpers that shows the middle of each vertical and horizontal segment of the selected object.
				Point2D middleTop = new Point2D.Double(w + (cp.placement.points[0].getX() + cp.placement.points[1].getX()) / 2.0, 
						h + (cp.placement.points[0].getY() + cp.placement.points[1].getY()) / 2.0);
				Point2D middleBottom = new Point2D.Double(w + (cp.placement.points[2].getX() + cp.placement.points[3].getX()) / 2.0, 
						h + (cp.placement.points[2].getY() + cp.placement.points[3].getY()) / 2.0);
				Point2D middleLeft = new Point2D.Double(w + (cp.placement.points[0].getX() + cp.placement.points[3].getX()) / 2.0, 
						h + (cp.placement.points[0].getY() + cp.placement.points[3].getY()) / 2.0);
				Point2D middleRight = new Point2D.Double(w + (cp.placement.points[1].getX() + cp.placement.points[2].getX()) / 2.0, 
						h + (cp.placement.points[1].getY() + cp.placement.points[2].getY()) / 2.0);
				
				Line2D vertical = new Line2D.Double(middleTop, middleBottom);
				Line2D horizontal = new Line2D.Double(middleLeft, middleRight);
				
				g2d.draw(vertical);
				g2d.draw(horizontal);
			}
		}
	}
	
	/**
	 * Builds a new image on every call when a background is set, so callers get a fresh result
	 * reflecting the current quadrilaterals.
	 */
	public BufferedImage getPreviewImage()
	{
		if (background == null)
			return watchFace;
		else //If we have a background, the user draws a square and the watchface is fitted into this square but with perspective correction like in a 3D world
		{
			BufferedImage previewImage = new BufferedImage(background.getWidth(), background.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D)previewImage.createGraphics();
			setRenderingHints(g2d);
			
			// Background half-sizes that turn center-origin coordinates into pixel positions in
			// the preview image.
			float w = previewImage.getWidth() / 2.0f;
			float h = previewImage.getHeight() / 2.0f;
			
			if (background != null)
			{
				//DRAW ALL TRANSPARENT AREAS FIRST
				for(PlacementInfo pla : transparentAreas)
				{
					// Draws a copy scaled by 1.1 so the black oval behind each hole is slightly
					// larger than the hole cut later, without changing the stored area.
					PlacementInfo place = new PlacementInfo(pla);
					place.scale(1.1);
					PerspectiveFilter filter = new PerspectiveFilter((float)(place.points[0].getX()) + w, (float)(place.points[0].getY()) + h, 
							(float)(place.points[1].getX()) + w, (float)(place.points[1].getY()) + h,
							(float)(place.points[2].getX()) + w, (float)(place.points[2].getY()) + h, 
							(float)(place.points[3].getX()) + w, (float)(place.points[3].getY()) + h);
				
					filter.setCorners((float)(place.points[0].getX()) + w, (float)(place.points[0].getY()) + h, 
							(float)(place.points[1].getX()) + w, (float)(place.points[1].getY()) + h,
							(float)(place.points[2].getX()) + w, (float)(place.points[2].getY()) + h, 
							(float)(place.points[3].getX()) + w, (float)(place.points[3].getY()) + h);
					
					// With clipping off the warped result is not limited to the source bounds; it
					// is then placed so its middle lands on the quadrilateral's center.
					filter.setClip(false);
					BufferedImage result = filter.filter(transparentArea, null);
					
					AffineTransform xform = AffineTransform.getTranslateInstance(place.center.getX() + w - result.getWidth() / 2.0, 
																				 place.center.getY() + h - result.getHeight() / 2.0);
					
					g2d.drawImage(result, xform, null);
				}
			}
			
			//DRAW ALL WATCHFACE PLACEMENTS
			for(PlacementInfo place : placements)
			{
				//DISTORT AND DRAW AT THE CENTER OF THE BACKGROUND
				PerspectiveFilter filter = new PerspectiveFilter((float)(place.points[0].getX()) + w, (float)(place.points[0].getY()) + h, 
						(float)(place.points[1].getX()) + w, (float)(place.points[1].getY()) + h,
						(float)(place.points[2].getX()) + w, (float)(place.points[2].getY()) + h, 
						(float)(place.points[3].getX()) + w, (float)(place.points[3].getY()) + h);
			
				filter.setCorners((float)(place.points[0].getX()) + w, (float)(place.points[0].getY()) + h, 
						(float)(place.points[1].getX()) + w, (float)(place.points[1].getY()) + h,
						(float)(place.points[2].getX()) + w, (float)(place.points[2].getY()) + h, 
						(float)(place.points[3].getX()) + w, (float)(place.points[3].getY()) + h);
				
				filter.setClip(false);
				BufferedImage result = filter.filter(watchFace, null);
				
				AffineTransform xform = AffineTransform.getTranslateInstance(place.center.getX() + w - result.getWidth() / 2.0, 
																			 place.center.getY() + h - result.getHeight() / 2.0);
				
				g2d.drawImage(result, xform, null);
			}
			
			//Draws the background at the center
			if (background != null)
			{
				// Working copy of the background, so the stored image is never altered by the
				// erasing below.
				BufferedImage erasedBackground = new BufferedImage(background.getWidth(), background.getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D tg = (Graphics2D)erasedBackground.createGraphics();
				setRenderingHints(tg);
				tg.drawImage(background, 0, 0, null);
				tg.dispose();
				
				//ERASE THESE TRANSPARENT AREAS AND COPY TO g2d
				float tw = erasedBackground.getWidth() / 2.0f;
				float th = erasedBackground.getHeight() / 2.0f;
								
				for(PlacementInfo place : transparentAreas)
				{
					//DISTORT THE ERASING SHAPE AND DRAW AT THE CENTER OF THE BACKGROUND
					PerspectiveFilter filter = new PerspectiveFilter((float)(place.points[0].getX()) + tw, (float)(place.points[0].getY()) + th, 
							(float)(place.points[1].getX()) + tw, (float)(place.points[1].getY()) + th,
							(float)(place.points[2].getX()) + tw, (float)(place.points[2].getY()) + th, 
							(float)(place.points[3].getX()) + tw, (float)(place.points[3].getY()) + th);
				
					filter.setCorners((float)(place.points[0].getX()) + tw, (float)(place.points[0].getY()) + th, 
							(float)(place.points[1].getX()) + tw, (float)(place.points[1].getY()) + th,
							(float)(place.points[2].getX()) + tw, (float)(place.points[2].getY()) + th, 
							(float)(place.points[3].getX()) + tw, (float)(place.points[3].getY()) + th);
					
					filter.setClip(false);
					BufferedImage perspectiveAreaToRemove = filter.filter(transparentArea, null);
					
					// Each area's warped oval is drawn onto its own transparent layer of
					// background size, which then serves as the mask for the alpha operation.
					BufferedImage areaToRemove = new BufferedImage(erasedBackground.getWidth(), erasedBackground.getHeight(), BufferedImage.TYPE_INT_ARGB);
					tg = (Graphics2D)areaToRemove.createGraphics();
					setRenderingHints(tg);
					
					AffineTransform xform = AffineTransform.getTranslateInstance(place.center.getX() + tw - perspectiveAreaToRemove.getWidth() / 2.0, 
							 place.center.getY() + th - perspectiveAreaToRemove.getHeight() / 2.0);
					
					tg.drawImage(perspectiveAreaToRemove, xform, null);
					tg.dispose();
					
					//SUBTRACT TRANSPARENCY
					AlphaOperationFilter op = new AlphaOperationFilter(areaToRemove, 0);
					erasedBackground = op.filter(erasedBackground, null);
					
					tg.dispose();
				}
				
				// erasedBackground has the same size as previewImage, so tw equals w and this
				// translation is zero; the background is drawn last, over the watch faces, and
				// they show only where the areas were taken out.
				AffineTransform xform = AffineTransform.getTranslateInstance(w - tw, h - th);
				g2d.drawImage(erasedBackground, xform, null);
			}
			
			g2d.dispose();
			
			return previewImage;
		}
	}

	/**
	 * Writes the background first, then every transparent area and then every watch placement,
	 * each as a named section holding its four corners and center.
	 */
	public void saveToXML(XMLWriterHelper xml)
	{
		if (background != null)
			xml.write("background", background);
		
		for(PlacementInfo info : transparentAreas)
		{
			xml.writeStartSection("transparentArea");
			info.saveToXML(xml);
			xml.writeEndSection("transparentArea");
		}
		
		for(PlacementInfo info : placements)
		{
			xml.writeStartSection("watchPlacement");
			info.saveToXML(xml);
			xml.writeEndSection("watchPlacement");
		}
	}
	
	/**
	 * Resets everything, including the selection, before reading, so nothing from the previous
	 * template survives; element names are matched ignoring case and unknown names are skipped.
	 */
	public void loadFromXML(XMLReaderHelper xml)
	{
		background = null;
		transparentAreas.clear();
		placements.clear();
		controlPoints.clear();
		
		for(int i = 0; i < xml.getNumberOfElements(); i++)
		{
			String name = xml.getElementName(i);
			
			if ("background".equalsIgnoreCase(name))
			{
				// If several background elements are present, the last one read is kept.
				background = xml.getElementAsImage(i);
			}
			else if ("transparentArea".equalsIgnoreCase(name))
			{
				XMLReaderHelper ta = xml.getElementAsXML(i);
				
				PlacementInfo info = PlacementInfo.fromXML(ta);
				transparentAreas.add(info);
			}
			else if ("watchPlacement".equalsIgnoreCase(name))
			{
				XMLReaderHelper ta = xml.getElementAsXML(i);
				
				PlacementInfo info = PlacementInfo.fromXML(ta);
				placements.add(info);
			}
		}
		
		repaint();
	}
}
