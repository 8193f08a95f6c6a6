/*
 * Small working replacement for the JPEG codec that older JDKs shipped and Java 17 lacks. BIRT's
 * Batik 1.6 calls it when the doc and docx emitters turn an SVG chart into a JPEG image; only the
 * members that Batik calls, encoding through javax.imageio.
 */
package com.sun.image.codec.jpeg;

public interface JPEGEncodeParam {

	public void setQuality(float quality, boolean forceBaseline);

	public void setDensityUnit(int unit);

	public void setXDensity(int density);

	public void setYDensity(int density);
}
