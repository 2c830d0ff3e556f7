/*
 * Compares two images pixel by pixel. When their sizes match, it writes a PNG into the result
 * directory in which differing pixels are red and matching ones keep the actual image's color. A
 * size mismatch returns false before any image or file is made.
 */
package com.sun.jme.toolkit.bridge.scriptrunner.jemmy;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.netbeans.jemmy.image.StrictImageComparator;

/**
 * Additional to result of comparison compares two images and stores resulting image.
 * All different pixels are colored red.
 */
public class DiffingImageComparator extends StrictImageComparator
{
	private final static Logger LOGGER = Logger.getLogger(DiffingImageComparator.class);

	BufferedImage resultImage;
	String resultDir;
	
	public DiffingImageComparator(String resultDir) {
		this.resultDir = resultDir;
	}
	
	public boolean compare(BufferedImage expected, BufferedImage actual) {
        boolean result = true;
        try {
			if(expected.getWidth() != actual.getWidth() || expected.getHeight() != actual.getHeight())
				return false;
			resultImage = new BufferedImage(actual.getWidth(), actual.getHeight(), BufferedImage.TYPE_INT_ARGB);
			for(int x=0; x<expected.getWidth(); x++)
    			for(int y=0; y<expected.getHeight(); y++) {
    				// Holds the actual image's pixel, which is copied into the diff image when the
    				// two colors match.
    				int expectedRGB = actual.getRGB(x, y);
    				if(!compareColors(expected.getRGB(x, y), expectedRGB)) {
    					result = false;
    					resultImage.setRGB(x, y, Color.red.getRGB());
    				} else
    					resultImage.setRGB(x, y, expectedRGB);
    			}
			// The file is written even when every pixel matches. Any failure while comparing or
			// writing is logged, and the result reached so far is returned.
			File outfile = new File(resultDir, "compare_" + Long.toHexString(System.currentTimeMillis()) + ".png");
			ImageIO.write(resultImage, "PNG", outfile);
		} catch (Exception e) {
			LOGGER.warn("Can't compare images.", e);
		}
		return result;
	}
}
