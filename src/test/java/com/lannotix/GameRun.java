/*
 * Launches the game's client main class in a new JVM with the test class path, inside a given
 * folder, and drives it through its standard input. A daemon thread copies every output line into
 * a shared buffer. run writes console lines followed by a numbered sync comment and waits until
 * that comment is echoed back, returning what was printed in between. quit asks the game to end,
 * close kills the process, and play chains a start, one run and quit. The static helpers write the
 * PNG and GIF files that scripts load.
 */
package com.lannotix;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Starts the stand-in game with the mod, the way its users start it, in a game folder of its own, and plays
 * console lines in it.
 */
public class GameRun implements AutoCloseable {
    private final Process process;
    private final Writer input;
    /**
     * A StringBuffer, whose methods are synchronized, because the reader thread appends while the
     * test thread searches and copies it.
     */
    private final StringBuffer output = new StringBuffer();
    /**
     * Counts run calls so each sync marker is unique and a later run can never match an earlier
     * echo.
     */
    private int syncs;

    public GameRun(Path gameDir, String... args) throws IOException {
        // Uses the test JVM's own Java home and class path, so the child process sees the same mod
        // and test classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main"));
        command.addAll(List.of(args));
        // Merging stderr into stdout lets one thread read both, and no unread error pipe can fill
        // up and block the child.
        process = new ProcessBuilder(command).directory(gameDir.toFile()).redirectErrorStream(true).start();
        input = new OutputStreamWriter(process.getOutputStream());
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) output.append(line).append('\n');
            } catch (IOException ignored) {
            }
        });
        // A daemon thread, so a child whose output never closes cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Plays the lines and returns what the game printed while doing so. */
    public String run(String... lines) throws Exception {
        // Only output after this offset belongs to this call.
        int start = output.length();
        // The pre-increment makes the first marker '> # sync 1'. The game echoes input lines with
        // a '> ' prefix, so the written line drops those two characters while the search uses the
        // full marker.
        String marker = "> # sync " + ++syncs;
        for (String line : lines) input.write(line + "\n");
        input.write(marker.substring(2) + "\n");
        input.flush();
        // Waits up to 60 seconds, polling every 10 ms, and fails early if the process has died,
        // putting all output so far into the error.
        long deadline = System.currentTimeMillis() + 60_000;
        while (output.indexOf(marker, start) < 0) {
            if (System.currentTimeMillis() > deadline || !process.isAlive()) throw new AssertionError("The game stopped answering:\n" + output);
            Thread.sleep(10);
        }
        // The marker line is left out of the result; output after it stays in the buffer for quit
        // to return.
        return output.substring(start, output.indexOf(marker, start));
    }

    /** Leaves the world and returns all that the game printed. */
    public String quit() throws Exception {
        input.write("quit\n");
        input.flush();
        if (!process.waitFor(60, TimeUnit.SECONDS)) throw new AssertionError("The game did not end:\n" + output);
        // waitFor does not wait for the reader thread, so this short pause lets it append the last
        // lines after the process has ended.
        Thread.sleep(100);
        return output.toString();
    }

    @Override public void close() {
        // Kills the process even after quit, so a test that failed partway through leaves no game
        // running.
        process.destroyForcibly();
    }

    /** A game run from its start to quit. */
    public static String play(Path gameDir, String... lines) throws Exception {
        // Starts with no extra arguments; GameRulesTest passes --multiplayer through the
        // constructor instead.
        try (GameRun game = new GameRun(gameDir)) {
            game.run(lines);
            return game.quit();
        }
    }

    /** Writes a PNG from rows of 0xRRGGBB colours. */
    public static Path png(Path file, int[][] rows) throws IOException {
        Files.createDirectories(file.getParent());
        ImageIO.write(image(rows), "png", file.toFile());
        return file;
    }

    /**
     * Width is taken from the first row, so every row must be at least that long; TYPE_INT_RGB
     * ignores any alpha bits in the colours.
     */
    public static BufferedImage image(int[][] rows) {
        BufferedImage image = new BufferedImage(rows[0].length, rows.length, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[0].length; x++) image.setRGB(x, y, rows[y][x]);
        }
        return image;
    }

    /** One GIF frame: its pixels, where it is drawn, its delay in hundredths of a second and its disposal. */
    public record Frame(int[][] rows, int left, int top, int delay, String disposal) { }

    /**
     * Writes the frames as one GIF sequence with ImageIO's GIF writer. Each frame's default
     * metadata is edited as a native tree: the graphic control extension gets the delay and
     * disposal method, and the image descriptor gets the left and top offsets. The tree is then
     * set back before the frame is written.
     */
    public static Path gif(Path file, Frame... frames) throws IOException {
        Files.createDirectories(file.getParent());
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            writer.setOutput(out);
            // Null stream metadata leaves the writer's defaults in place.
            writer.prepareWriteSequence(null);
            for (Frame frame : frames) {
                BufferedImage image = image(frame.rows());
                IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                // item(0) takes the first such node of the default tree; the disposal string must
                // be one of the names the GIF metadata format accepts, such as "none".
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                control.setAttribute("delayTime", String.valueOf(frame.delay()));
                control.setAttribute("disposalMethod", frame.disposal());
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                descriptor.setAttribute("imageLeftPosition", String.valueOf(frame.left()));
                descriptor.setAttribute("imageTopPosition", String.valueOf(frame.top()));
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        // The writer is disposed only after the output stream has been closed by the try block.
        writer.dispose();
        return file;
    }
}
