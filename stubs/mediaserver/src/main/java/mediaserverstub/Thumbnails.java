/*
 * Part of the stand-in for the media server (which is not rebuilt here): thumbnails. When a media
 * file arrives (stored or renamed over FTP, copied or moved by the file manager service) it writes
 * <file>.thumb, a PNG at most 256 pixels wide and high, scaled from the file where ImageIO reads
 * it, else a blank placeholder, and sends FILE_CREATED with the thumbnail's server path on the text
 * port. Media files are pictures, video and audio by their extension, outside hidden folders.
 */
package mediaserverstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Thumbnails {
  static final int FILE_CREATED = 35, SIZE = 256;
  private static final Pattern MEDIA = Pattern.compile(
      "(?i).*\\.(jpe?g|png|gif|bmp|tiff?|tga|dpx|pict|mov|mp4|m4v|avi|mkv|mpe?g|mjpeg|qt|dv|m2v|ts|ogv|prkl|awx|wav|mp2|aac)");

  private final MediaServerStub stub;

  Thumbnails(MediaServerStub stub) {
    this.stub = stub;
  }

  void arrived(String serverPath, Path file) {
    if (!Files.isRegularFile(file) || serverPath.contains("/.") || !MEDIA.matcher(serverPath).matches()) return;
    try {
      BufferedImage image = ImageIO.read(file.toFile());
      double scale = image == null ? 1 : Math.min(1, (double) SIZE / Math.max(image.getWidth(), image.getHeight()));
      int width = image == null ? SIZE : Math.max(1, (int) Math.round(image.getWidth() * scale));
      int height = image == null ? SIZE * 9 / 16 : Math.max(1, (int) Math.round(image.getHeight() * scale));
      BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = thumb.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g.setColor(Color.DARK_GRAY);
      g.fillRect(0, 0, width, height);
      if (image != null) g.drawImage(image, 0, 0, width, height, null);
      g.dispose();
      ImageIO.write(thumb, "png", file.resolveSibling(file.getFileName() + ".thumb").toFile());
      stub.announce(FILE_CREATED, serverPath + ".thumb");
    } catch (IOException ex) {
      System.err.println("stand-in: no thumbnail for " + serverPath + ": " + ex);
    }
  }
}
