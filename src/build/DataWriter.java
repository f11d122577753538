/*
 * Reads a binary configuration file into both stream-wrapper registries, then copies every regular
 * file under the source tree to the same relative path under the assets tree, encoding each one
 * through the keyed wrapper and then the plain wrapper. Both loaders read from one shared stream,
 * so the keyed loader must take its part before the plain loader reads on. A missing source
 * directory makes the run end without writing anything.
 */
import com.ucweb.data.stream.KeyedStreamWrappers;
import com.ucweb.data.stream.StreamWrappers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step: writes each plain JSON source under a data folder (src/main/data/<asset path>) to
 * the same relative path under the assets folder, in the persisted data format, through the
 * app's own stream wrappers configured with the native library's configuration.
 * Usage: java -cp target/classes DataWriter <config file> <source dir> <assets dir>
 */
public class DataWriter {
    public static void main(String[] args) throws IOException {
        DataInputStream config = new DataInputStream(
                new ByteArrayInputStream(Files.readAllBytes(Paths.get(args[0]))));
        // The same order as PersistentData's static initializer.
        KeyedStreamWrappers.load(config);
        StreamWrappers.load(config);
        Path sources = Paths.get(args[1]);
        Path assets = Paths.get(args[2]);
        // A source path that is not a directory ends the run quietly, with no error.
        if (!Files.isDirectory(sources)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(sources)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            // Relativizing against the source root keeps subfolders, so <source>/a/b.json is
            // written to <assets>/a/b.json.
            Path target = assets.resolve(sources.relativize(file).toString());
            // Creates any missing parent folders and leaves existing ones as they are.
            Files.createDirectories(target.getParent());
            // Keyed wrapper first, then the plain one, as PersistentDataSaver wraps its files.
            OutputStream output = KeyedStreamWrappers.wrapOutput(Files.newOutputStream(target));
            output = StreamWrappers.wrapOutput(output);
            // The run stops at the first file that cannot be wrapped, and the empty target file
            // that newOutputStream created for it stays in place.
            if (output == null) {
                throw new IOException("data format not configured");
            }
            // The whole source file is read into memory and written in a single call.
            try (OutputStream out = output) {
                out.write(Files.readAllBytes(file));
            }
        }
    }
}
