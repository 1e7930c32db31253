package de.cytanix.botsystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir Path folder;

    @Test
    void enablesAndAnswers() throws Exception {
        try (Harness harness = new Harness(folder)) {
            assertTrue(harness.log().contains("BotSystem 1.0.0 ist bereit"), harness.log());
            String out = harness.run("join Alex op", "Alex: /bot spawn 3", "tick 40", "Alex: /bot list");
            assertTrue(out.contains("3 Bot(s) im Kreis gespawnt."), out);
        }
    }
}
