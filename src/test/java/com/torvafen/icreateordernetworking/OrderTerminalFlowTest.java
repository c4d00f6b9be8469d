/*
 * Creates an order of two stone from a claimed terminal, restarts the host, and reads the
 * terminal's display, which must still show the order open with two remaining, so orders survive a
 * save and reload.
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostExample;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the mod through the host example, as a user would from the command line. */
class OrderTerminalFlowTest {
    @BeforeAll
    static void loadMod() {
        HostExample.loadMod();
    }

    @Test
    void createdOrderIsListedAfterRestart(@TempDir Path gameDir) {
        HostExample host = new HostExample(gameDir);
        host.start();
        host.run("give minecraft:stone 4");
        host.run("hold 1");
        host.run("place order_terminal 0 64 0");
        // The first use of an unclaimed terminal claims it for the player and opens its screen.
        assertTrue(host.run("use 0 64 0").contains("Order Terminal claimed"));
        host.run("set Count 2");
        assertTrue(host.run("press CREATE").contains("Order created: "));
        host.run("restart");
        String shown = host.run("display 0 64 0");
        // Read after the restart, so the count of 2 must come from saved data.
        assertTrue(shown.contains("minecraft:stone | remaining 2 | OPEN"), shown);
        host.stop();
    }
}
