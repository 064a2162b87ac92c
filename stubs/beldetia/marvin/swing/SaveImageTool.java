// Stand-in for the host editor's image export tool.
package beldetia.marvin.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes an image drawn by the caller to a PNG file.
 */
public class SaveImageTool {

    private final File file;
    private Color background = Color.white;
    private double magnification = 1.0;

    public SaveImageTool(File file) {
        this.file = file;
    }

    /**
     * @return n images of the given size filled with the background, to draw on
     */
    public Object[] createInitialImages(Dimension size, Color background, double magnification, int n) {
        this.background = background;
        this.magnification = magnification;
        Object[] images = new Object[n];
        for (int i = 0; i < n; i++) {
            BufferedImage image = new BufferedImage((int) (size.width * magnification),
                    (int) (size.height * magnification), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(background);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            images[i] = image;
        }
        return images;
    }

    public double getMagnification() {
        return magnification;
    }

    public Color getBackground() {
        return background;
    }

    /**
     * Writes the first image to the chosen file.
     */
    public void exportImage(Object[] images) {
        try {
            ImageIO.write((BufferedImage) images[0], "png", file);
        } catch (IOException e) {
            System.err.println("Cannot write image " + file + ": " + e.getMessage());
        }
    }
}
