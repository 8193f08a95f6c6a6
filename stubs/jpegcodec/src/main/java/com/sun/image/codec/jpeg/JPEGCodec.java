/*
 * Small working replacement for the JPEG codec that older JDKs shipped and Java 17 lacks. BIRT's
 * Batik 1.6 calls it when the doc and docx emitters turn an SVG chart into a JPEG image; only the
 * members that Batik calls, encoding through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGCodec {

	public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		return new Param();
	}

	/**
	 * Writes the image as a JPEG of the parameter's quality; density is left to the writer.
	 */
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return (image, param) -> {
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam writeParam = writer.getDefaultWriteParam();
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality(((Param) param).quality);
			try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
				writer.setOutput(stream);
				writer.write(null, new IIOImage(image, null, null), writeParam);
			} finally {
				writer.dispose();
			}
		};
	}

	private static class Param implements JPEGEncodeParam {
		private float quality = 0.75f;

		@Override
		public void setQuality(float quality, boolean forceBaseline) {
			this.quality = quality;
		}

		@Override
		public void setDensityUnit(int unit) {
		}

		@Override
		public void setXDensity(int density) {
		}

		@Override
		public void setYDensity(int density) {
		}
	}
}
