/*
 * Supplies the frames of an animated GIF as an image source and scales each frame on request. The
 * decoder and the raw bytes are transient; duplicate() rebuilds them from the file when only the
 * file remains. Without a decoder the source reports one frame and returns the empty image.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.dramerix.watchfacedesigner.ApplicationInfo;

import com.madgag.gif.fmsware.GifDecoder;

public class GIFImageSource implements ImageSource {
	private transient GifDecoder gifDecoder;
	private transient byte[] gifBytes;
	private File gifFile;
	private double scale = 1.0;
	
	public GIFImageSource() {
		this.gifFile = null;
		this.gifDecoder = null;
		this.gifBytes = null;
	}
	
	/**
	 * Decodes the file by path, then reads its raw bytes separately; if reading fails, gifBytes
	 * stays null while the decoder is still set.
	 */
	public GIFImageSource(File gifFile) {
		this.gifFile = gifFile;
		this.gifDecoder = new GifDecoder();
		this.gifDecoder.read(gifFile.getAbsolutePath());
		byte[] contents = new byte[(int)gifFile.length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(gifFile);
			fis.read(contents);
			fis.close();
			this.gifBytes = contents;
		}
		catch(IOException ex) {
		}
	}
	
	/**
	 * Keeps the given decoder and byte array as they are, so duplicate() can copy without decoding
	 * again.
	 */
	public GIFImageSource(String gifFilename, GifDecoder gifDecoder, byte[] gifBytes) {
		if(gifFilename != null) this.gifFile = new File(gifFilename);
		this.gifDecoder = gifDecoder;
		this.gifBytes = gifBytes;
	}
	
	@Override
	public int getNumberOfImages() {
		return gifDecoder != null ? gifDecoder.getFrameCount() : 1;	
	}

	@Override
	public BufferedImage getImage(int index) {
		BufferedImage img = (gifDecoder != null ? gifDecoder.getFrame(index) : ApplicationInfo.getEmptyImage());
		// Scaling is skipped within 1e-4 of 1, e.g. after rescale(0.5) then rescale(2).
		if(Math.abs(1.0 - scale) > 1e-4) {
			img = GraphicsUtils.scale(img, scale, scale);
		}
		return img;
	}
	
	public GIFImageSource duplicate() {
		GIFImageSource copy;
		// With a file but no decoder, the copy reloads from disk; with a decoder, it shares the
		// same decoder and byte array.
		if(gifFile != null && gifDecoder == null) {
			copy = new GIFImageSource(gifFile);
		}
		else if(gifDecoder != null) {
			copy = new GIFImageSource(gifFile != null ? gifFile.getAbsolutePath() : null, gifDecoder, gifBytes);
		}
		else {
			copy = new GIFImageSource();
		}
		copy.scale = scale;
		return copy;
	}
	
	@Override
	public void rescale(double rescaleFactor) {
		scale *= rescaleFactor;
	}
	
	public String getOriginalFilename() { 
		return gifFile != null ? gifFile.getAbsolutePath() : "";
	}
	
	public byte[] getGifBytes() { return gifBytes; }
}
