/*
 * Describes an image by size and unit, taken either from a BufferedImage or from raw bytes.
 * Whichever source is not given stays null. File, name and type are null until their setters are
 * called.
 */
package com.norsadex.birtgenerator.api.items;

import java.awt.image.BufferedImage;
import java.io.File;

public class ImageItem extends ReportItem {

	private final double height;
	private final double width;
	private File file;
	private String name;
	private String type;
	private BufferedImage image = null;
	private byte[] imageData = null;
	/**
	 * Only the BufferedImage constructor keeps this default. The byte-array constructor overwrites
	 * it with the unit passed in, which may be null.
	 */
	private String unit = "in";

	public ImageItem(BufferedImage image, double width, double height) {
		this.image = image;
		this.height = height;
		this.width = width;
	}

	public ImageItem(byte[] imageData, double width, double height, String unit) {
		this.imageData = imageData;
		this.width = width;
		this.height = height;
		this.unit = unit;
	}

	public BufferedImage getImage() {
		return this.image;
	}

	public byte[] getImageData() {
		return this.imageData;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setImageFile(File file) {
		this.file = file;
	}

	public File getImageFile() {
		return file;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

}
