/*
 * Writes files for tests: blank PNG images of a given size and UTF-8 text files.
 */
package ru.sytalin.pglivewallpaper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Files a user's folder would hold: pictures of a given size and text files. */
public final class TestFiles {
    public static File png(File file, int width, int height) throws IOException {
        // Parent folders are made first, so nested paths such as pic or Android/data/... can be
        // written.
        file.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image is all black; only its width and height matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    public static File text(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
