/*
 * Drives the mod's blocks through a HostExample game started in a fresh temporary folder before
 * each test and stopped after it. Each step is a command string run by the host, and the
 * assertions check the text it prints. The tests cover the scrapper's sound cycle and the missile
 * tag's team and banner. They also cover binding loggers and a statistics block to an order
 * terminal, reading their displays, and the terminal logger's face settings and access checks.
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostExample;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Places and uses the scrapper, missile tag, terminal loggers and statistics block through the host example. */
class BlockJobsTest {
    @TempDir Path gameDir;
    HostExample host;

    @BeforeAll
    static void loadMod() {
        // The mod is loaded once for the class, before any host starts.
        HostExample.loadMod();
    }

    @BeforeEach
    void start() {
        host = new HostExample(gameDir);
        host.start();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void scrapperStartsAndStopsCrushing() {
        host.run("place scrapper 0 64 0");
        // Starting crushing plays the begin sound. Forty ticks later the active loop is heard, and
        // the second use, which stops crushing, is expected to play the metal sound.
        assertTrue(host.run("use 0 64 0").contains("sound: icreate_order_networking:grinder_begin"));
        assertTrue(host.run("tick 40").contains("grinder_active_loop"));
        assertTrue(host.run("use 0 64 0").contains("grinder_metal"));
    }

    @Test
    void missileTagTakesThePlayersTeamAndBanner() {
        host.run("team Player red");
        host.run("place missile_tag 0 64 0");
        // With Player on team red and an empty hand, the reported team is already red.
        assertTrue(host.run("use 0 64 0").contains(" team: red"), "an empty hand sets the team too");
        host.run("give minecraft:white_banner 1");
        host.run("use 0 64 0");
        // After a use holding a white banner, the block's saved data records it under TeamBanner.
        assertTrue(host.run("block 0 64 0").contains("TeamBanner={id=StringTag[value=minecraft:white_banner]"));
    }

    @Test
    void terminalBindsLoggerAndStatisticsWhoseDisplaysShowTransfers() {
        // Each logger and the statistics block is used once before any terminal exists.
        host.run("place terminal_logger 1 64 0");
        host.run("use 1 64 0");
        host.run("place terminal_logger 2 64 0");
        host.run("use 2 64 0");
        host.run("place network_statistics -1 64 0");
        host.run("use -1 64 0");
        // The second use of the statistics block reports that it has no factory yet.
        assertTrue(host.run("use -1 64 0").contains("No factory selected."));
        host.run("place order_terminal 0 64 0");
        // The terminal's lower half at 0 64 0 touches the logger at 1 64 0 and the statistics
        // block at -1 64 0. The logger at 2 64 0 is out of reach, so exactly two blocks bind.
        assertTrue(host.run("use 0 64 0").contains("Bound 2 block(s)"));
        // Five stone enter the bound logger from the north. After 20 ticks its display shows one
        // accepted delivery with 4 stone out, and the statistics display counts those 4 as output.
        host.run("insert 1 64 0 minecraft:stone 5 north");
        host.run("tick 20");
        assertEquals("Accepted: 1\nRejected: 0\nOutput 4x minecraft:stone\n", host.run("display 1 64 0"));
        assertEquals("Network Stats [FACTORY]\nIn: 0\nOut: 4\nRejected events: 0\n", host.run("display -1 64 0"));
    }

    @Test
    void loggerScreenSetsFacesAndRefusesOutsiders() {
        host.run("place terminal_logger 1 64 0");
        host.run("use 1 64 0");
        host.run("press CLOSE");
        host.run("use 1 64 0");
        // Each press steps the north face on: INPUT becomes OUTPUT, then OUTPUT becomes DISABLED;
        // the button label holds two spaces on each side of the bar.
        assertTrue(host.run("press NORTH  |  INPUT").contains("Terminal Logger north: OUTPUT"));
        assertTrue(host.run("press NORTH  |  OUTPUT").contains("Terminal Logger north: DISABLED"));
        // With north disabled none of five stone enters, while the south face still takes all
        // five.
        assertEquals("not inserted: 5\n", host.run("insert 1 64 0 minecraft:stone 5 north"));
        assertEquals("not inserted: 0\n", host.run("insert 1 64 0 minecraft:stone 5 south"));
        host.run("press CLOSE");
        host.run("join Bob");
        host.run("as Bob");
        // Bob, who never used this logger, sends the face packet directly and is refused access.
        assertTrue(host.run("send TerminalLoggerFaceActionPacket 1,64,0 2 0").contains("Bob > You do not have access to this Terminal Logger."));
    }

    @Test
    void sneakUseTurnsAFaceDisabledFromTheScreenBackOn() {
        host.run("place terminal_logger 1 64 0");
        host.run("use 1 64 0");
        // A face packet is sent directly; the following sneak-use reports the up input as enabled,
        // so the packet had left it disabled.
        host.run("send TerminalLoggerFaceActionPacket 1,64,0 1 2");
        assertTrue(host.run("use 1 64 0 shift").contains("Terminal Logger up input enabled."));
        // While up input is enabled both stone go in; after the second sneak-use neither does.
        assertEquals("not inserted: 0\n", host.run("insert 1 64 0 minecraft:stone 2 up"));
        assertTrue(host.run("use 1 64 0 shift").contains("Terminal Logger up input disabled."));
        assertEquals("not inserted: 2\n", host.run("insert 1 64 0 minecraft:stone 2 up"));
    }
}
