/*
 * Stand-in for the phone's camera (capture://video): a VideoControl whose snapshot is the file
 * named by the system property camera.picture, or else a picture drawn at the moment of the shot.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer extends StandInPlayer implements VideoControl {
    CameraPlayer() {
        super("image/png");
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
    }

    public void setVisible(boolean visible) {
    }

    /**
     * imageType is ignored here: the result is the property file's bytes as they are, or else a
     * PNG, whereas MMAPI picks the encoding from imageType.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        try {
            String file = System.getProperty("camera.picture");
            if (file != null) {
                return Files.readAllBytes(Paths.get(file));
            }
            long now = System.currentTimeMillis();
            BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color((int) (now & 0xffffff)));
            g.fillRect(0, 0, 120, 90);
            g.setColor(Color.WHITE);
            g.fillOval((int) (now / 10 % 90), 20, 30, 30);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
    }
}
