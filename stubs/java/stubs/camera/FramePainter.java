/*
 * Part of the plain stand-in for the LAN cameras (see CameraDevice): draws the small JPEG images
 * it streams as video frames. No font is needed: numbers are drawn as seven-segment digits.
 */
package stubs.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

class FramePainter {
    // segments a b c d e f g of the digits 0-9
    private static final int[] SEGMENTS = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };

    /**
     * A frame: a colour that changes with the counter, a marker placed by pan and tilt, the counter
     * at the top and the time stamp (HHmmss) at the bottom; brighter with the light on, turned
     * upside down when flipped.
     */
    static byte[] paint(CameraState state, long counter, long stampMillis) throws IOException {
        int w = state.getWidth();
        int h = state.getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float brightness = state.isLight() ? 0.95f : 0.55f;
        g.setColor(Color.getHSBColor((counter % 60) / 60f, 0.6f, brightness));
        g.fillRect(0, 0, w, h);
        // the marker moves against the camera's turn, as the scene would
        int mx = w / 2 - state.getPan() * w / 360;
        int my = h / 2 + state.getTilt() * h / 180;
        g.setColor(Color.WHITE);
        g.fillRect(mx - 2, my - h / 6, 4, h / 3);
        g.fillRect(mx - w / 8, my - 2, w / 4, 4);
        int unit = Math.max(2, h / 60);
        drawNumber(g, String.valueOf(counter), unit * 2, unit * 2, unit);
        drawNumber(g, new SimpleDateFormat("HHmmss").format(new Date(stampMillis)), unit * 2, h - unit * 14, unit);
        g.dispose();
        if (state.isFlip()) {
            AffineTransform t = AffineTransform.getRotateInstance(Math.PI, w / 2.0, h / 2.0);
            img = new AffineTransformOp(t, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(img, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static void drawNumber(Graphics2D g, String digits, int x, int y, int unit) {
        g.setColor(Color.BLACK);
        g.fillRect(x - unit, y - unit, digits.length() * unit * 7 + unit, unit * 12);
        g.setColor(Color.YELLOW);
        for (int i = 0; i < digits.length(); i++) {
            int s = SEGMENTS[digits.charAt(i) - '0'];
            int dx = x + i * unit * 7;
            int len = unit * 4;
            if ((s & 0x01) != 0) g.fillRect(dx + unit, y, len, unit);                    // a
            if ((s & 0x02) != 0) g.fillRect(dx + unit + len, y + unit, unit, len);       // b
            if ((s & 0x04) != 0) g.fillRect(dx + unit + len, y + unit * 2 + len, unit, len); // c
            if ((s & 0x08) != 0) g.fillRect(dx + unit, y + unit * 2 + len * 2, len, unit); // d
            if ((s & 0x10) != 0) g.fillRect(dx, y + unit * 2 + len, unit, len);          // e
            if ((s & 0x20) != 0) g.fillRect(dx, y + unit, unit, len);                    // f
            if ((s & 0x40) != 0) g.fillRect(dx + unit, y + unit + len, len, unit);       // g
        }
    }
}
