package com.renvovel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * The stand-in server in this process with the plug-in enabled from target/classes, driven by
 * console lines; every line it prints is kept.
 */
class Harness {
    final List<String> out = Collections.synchronizedList(new ArrayList<>());
    final StandInServer server;

    Harness(Path folder) throws Exception {
        server = new StandInServer(folder.toFile(), out::add);
        server.loadFromClasspath();
    }

    /** Writes the plug-in's config before the server starts or reloads it. */
    static void writeConfig(Path folder, String json) throws Exception {
        Path dir = Files.createDirectories(folder.resolve("plugins/RenvoVel/config"));
        Files.writeString(dir.resolve("renvovel-config.json"), json);
    }

    /** Runs each console line, then one tick. */
    Harness run(String... lines) {
        for (String line : lines) {
            server.console(line);
            server.tick();
        }
        return this;
    }

    /** What the one console line printed. */
    List<String> lines(String line) {
        synchronized (out) {
            int from = out.size();
            run(line);
            return new ArrayList<>(out.subList(from, out.size()));
        }
    }

    /** Ticks until a printed line contains text, for at most ten seconds. */
    void until(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!saw(text)) {
            assertTrue(System.currentTimeMillis() < end, "never printed: " + text + "\n" + String.join("\n", out));
            server.tick();
            Thread.sleep(2);
        }
    }

    boolean saw(String text) {
        synchronized (out) {
            return out.stream().anyMatch(line -> line.contains(text));
        }
    }

    /** The last line containing text. */
    String last(String text) {
        synchronized (out) {
            for (int i = out.size() - 1; i >= 0; i--) {
                if (out.get(i).contains(text)) {
                    return out.get(i);
                }
            }
        }
        throw new AssertionError("never printed: " + text);
    }
}
