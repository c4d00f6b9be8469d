/*
 * Checks that automated deliveries carry two orders, 5 stone and 3 iron blocks, from a source
 * terminal logger at 10 64 0 to a destination logger at 20 64 0. The routes tested are frogport,
 * train and airship, including across a server stop and restarts. In start, Player is funded and
 * creates both orders at one terminal. Bob then claims them at his own terminal and places and
 * uses both loggers. dispatch sends the delivery packet from Bob's terminal, and
 * assertBothDelivered checks the destination stock, the zeroed remaining counts and Bob's balance.
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;
import com.torvafen.icreateordernetworking.economy.EconomyData;
import com.torvafen.icreateordernetworking.economy.EconomyService;
import com.torvafen.icreateordernetworking.orders.OrderData;
import host.HostExample;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two orders claimed by Bob, carried by each route from a source logger (10 64 0) to a destination logger (20 64 0). */
class DeliveryRoutesTest {
    @TempDir Path gameDir;
    HostExample host;
    String stone;
    String iron;

    @BeforeAll
    static void loadMod() {
        HostExample.loadMod();
    }

    @BeforeEach
    void start() {
        host = new HostExample(gameDir);
        host.start();
        // Player begins with a ledger balance of 100, credited to the offline UUID that id derives
        // from the name.
        EconomyService.credit(host.level(), id("Player"), 100);
        host.run("give minecraft:stone 1");
        host.run("give minecraft:iron_block 1");
        host.run("hold 8");
        host.run("place order_terminal 0 64 0");
        host.run("use 0 64 0");
        // The stone order has count 5 and reward 2, and the iron order count 3 and reward 1;
        // create returns each printed order id.
        stone = create("minecraft:stone", 5, 2);
        iron = create("minecraft:iron_block", 3, 1);
        host.run("join Bob");
        host.run("as Bob");
        // Bob's terminal sits five blocks south, and every dispatch is sent from its position.
        host.run("place order_terminal 0 64 5");
        host.run("use 0 64 5");
        host.run("send ClaimOrderPacket " + stone);
        host.run("send ClaimOrderPacket " + iron);
        for (String logger : new String[] {"10 64 0", "20 64 0"}) {
            host.run("place terminal_logger " + logger);
            host.run("use " + logger);
        }
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Builds the name-based UUID Minecraft gives an offline player from OfflinePlayer: followed by
     * the name.
     */
    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private String create(String item, int count, int reward) {
        host.run("set Item " + item);
        host.run("set Count " + count);
        host.run("set Reward " + reward);
        String created = host.run("press CREATE");
        // The id is the text after the 15-character prefix Order created: , trimmed of the
        // trailing line break.
        return created.substring(created.indexOf("Order created: ") + 15).trim();
    }

    private String dispatch(String order, int count, String route, String endpoints) {
        // Sends the packet as the current player from the terminal at 0,64,5; endpoints are
        // written source>destination, and each call gets a fresh random UUID as its last argument.
        return host.run("send AutomatedDeliveryPacket 0,64,5 " + order + " " + count + " " + route + " " + endpoints + " " + UUID.randomUUID());
    }

    private void stockSource() {
        // Ten of each item go into the source logger from the south, more than either order needs.
        host.run("insert 10 64 0 minecraft:stone 10 south");
        host.run("insert 10 64 0 minecraft:iron_block 10 south");
    }

    /**
     * Places a packager with a frogport above it beside each logger, then gives the source
     * packager and the destination frogport the address dest.
     */
    private void frogports() {
        host.run("place create:packager 10 64 -1");
        host.run("place create:package_frogport 10 65 -1");
        host.run("place create:packager 21 64 0");
        host.run("place create:package_frogport 21 65 0");
        host.run("address 10 64 -1 dest");
        host.run("address 21 65 0 dest");
    }

    private int atDestination(String item) {
        // Adds up every slot of the destination logger's inventory whose item id matches.
        var inventory = ((TerminalLoggerBlockEntity) host.level().getBlockEntity(new BlockPos(20, 64, 0))).getInventory();
        int count = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++)
            if (BuiltInRegistries.ITEM.getKey(inventory.getStackInSlot(slot).getItem()).toString().equals(item))
                count += inventory.getStackInSlot(slot).getCount();
        return count;
    }

    private void assertBothDelivered() {
        assertEquals(5, atDestination("minecraft:stone"));
        assertEquals(3, atDestination("minecraft:iron_block"));
        assertEquals(0, OrderData.get(host.level()).find(UUID.fromString(stone)).remainingCount());
        assertEquals(0, OrderData.get(host.level()).find(UUID.fromString(iron)).remainingCount());
        // Bob's 13 equals 5 × 2 + 3 × 1, the order counts times the rewards set in start.
        assertEquals(13, EconomyData.get(host.level()).balance(id("Bob")));
    }

    @Test
    void frogportsCarryBothOrdersAcrossQuitAndANewStartAndSameEndpointsAreRefused() throws Exception {
        stockSource();
        frogports();
        host.run("place create:stock_link 11 64 -1");
        // BOAT is rejected as a route, and a source equal to its destination is refused as not
        // authorized.
        assertTrue(dispatch(stone, 5, "BOAT", "10,64,0>20,64,0").contains("invalid order, transaction, or route"));
        assertTrue(dispatch(stone, 5, "FROGPORT", "10,64,0>10,64,0").contains("not authorized"));
        // The same stone shipment then goes through the terminal's screen fields, with the route
        // typed in lower case.
        host.run("use 0 64 5");
        host.run("set Order " + stone);
        host.run("set Count 5");
        host.run("set Source 10,64,0");
        host.run("set Destination 20,64,0");
        host.run("set Route frogport");
        assertTrue(host.run("press DISPATCH SHIPMENT").contains("Bob > Shipment dispatched."));
        assertTrue(dispatch(iron, 3, "FROGPORT", "10,64,0>20,64,0").contains("Bob > Shipment dispatched."));
        // The server stops, both shipments finish in a separate process over the same folder, and
        // the restarted host sees the result.
        inNewStart("tick 8");
        assertBothDelivered();
    }

    @Test
    void shipmentsReservedOrPackedSurviveRestartAndTheirCountIsNotFulfilledByHand() {
        stockSource();
        frogports();
        // Before any stock link is placed beside the source, the dispatch stops at reserved.
        assertTrue(dispatch(stone, 5, "FROGPORT", "10,64,0>20,64,0").contains("Shipment reserved but not yet dispatched"));
        host.run("give minecraft:stone 5");
        host.run("hold 8");
        host.run("use 0 64 5");
        host.run("set Order " + stone);
        host.run("set Count 5");
        // The reserved count cannot be fulfilled by hand, through the screen or by packet, so the
        // remaining count stays at 5.
        assertTrue(host.run("press FULFIL").contains("Bob > Delivery failed"), "a reserved count is not fulfilled by hand");
        host.run("send FulfilOrderPacket " + stone + " 5 " + UUID.randomUUID());
        assertEquals(5, OrderData.get(host.level()).find(UUID.fromString(stone)).remainingCount());
        // After a restart the stock link is placed and four ticks run. Bob joins again and the
        // iron shipment dispatches at once, and a second restart comes before the ticks that
        // deliver both.
        host.run("restart");
        host.run("place create:stock_link 11 64 -1");
        host.run("tick 4");
        host.run("join Bob");
        host.run("as Bob");
        assertTrue(dispatch(iron, 3, "FROGPORT", "10,64,0>20,64,0").contains("Bob > Shipment dispatched."));
        host.run("restart");
        host.run("tick 8");
        assertBothDelivered();
    }

    @Test
    void factoryStockOfTwoLinksOnOneNetworkFillsBothOrders() {
        // The source logger stays empty here; the stock sits in loggers behind packagers at x = 2
        // and x = -2, each behind a stock link beside Bob's terminal.
        frogports();
        host.run("place create:stock_link 11 64 -1");
        for (String side : new String[] {"1", "-1"}) {
            int x = Integer.parseInt(side);
            host.run("place create:stock_link " + x + " 64 5");
            host.run("place create:packager " + 2 * x + " 64 5");
            host.run("place terminal_logger " + 2 * x + " 64 6");
        }
        // This link touches only the terminal's upper half, where stock links are not bound.
        host.run("place create:stock_link 1 65 5");
        // The links at -1 64 5 and 1 64 5 are tuned together, so both sit on one network.
        host.run("tune -1 64 5 1 64 5");
        // Stone is split 2 and 3 across the two loggers, so neither alone covers the order of 5,
        // while iron comes wholly from one.
        host.run("insert 2 64 6 minecraft:stone 2 south");
        host.run("insert 2 64 6 minecraft:iron_block 3 south");
        host.run("insert -2 64 6 minecraft:stone 3 south");
        // Only the two links beside the lower half bind, which gives the count of 2.
        assertTrue(host.run("use 0 64 5").contains("Bob > Bound 2 block(s)"));
        assertTrue(dispatch(stone, 5, "FROGPORT", "10,64,0>20,64,0").contains("Bob > Shipment dispatched."));
        assertTrue(dispatch(iron, 3, "FROGPORT", "10,64,0>20,64,0").contains("Bob > Shipment dispatched."));
        host.run("tick 8");
        assertBothDelivered();
    }

    /** The server stops, and a new process starts over the same game folder and runs these commands, as the start does. */
    private String inNewStart(String commands) throws Exception {
        // The in-process server is stopped before the child process starts on the same folder.
        host.stop();
        // The child runs host.HostExample with the current Java, using the surefire test class
        // path when set and otherwise the JVM class path. The game folder is passed as a system
        // property, and stderr is merged into the captured output.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "-Dhost.gameDir=" + gameDir, "host.HostExample").redirectErrorStream(true).start();
        // The commands go in on stdin followed by quit, and closing the stream ends the input.
        game.getOutputStream().write((commands + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        game.getOutputStream().close();
        String printed = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The child must exit with 0; a fresh host then starts over the folder so later assertions
        // read the saved state.
        assertEquals(0, game.waitFor());
        host = new HostExample(gameDir);
        host.start();
        return printed;
    }

    /** The refused dispatch comes before the vehicle first docks at the source interface; with newStart the server stops before it arrives. */
    private void carryByVehicle(String block, String route, String refusedEndpoints, boolean newStart) throws Exception {
        stockSource();
        // The vehicle block goes beside the source logger and beside the destination logger at 21
        // 64 0.
        host.run("place " + block + " 10 64 -1");
        host.run("place " + block + " 21 64 0");
        assertTrue(dispatch(stone, 5, route, refusedEndpoints).contains("not authorized"));
        // The ship docks at the source after the refused dispatch and before the two accepted
        // ones.
        host.run("dock ship 10 64 -1");
        assertTrue(dispatch(stone, 5, route, "10,64,0>20,64,0").contains("Bob > Shipment dispatched."));
        assertTrue(dispatch(iron, 3, route, "10,64,0>20,64,0").contains("Bob > Shipment dispatched."));
        // The destination dock happens either in the child process or in this host; either way the
        // printed text must show the ship holding both orders' items.
        String arrival = newStart ? inNewStart("dock ship 21 64 0\ntick 20") : host.run("dock ship 21 64 0") + host.run("tick 20");
        assertTrue(arrival.contains("ship holds 5 minecraft:stone 3 minecraft:iron_block"));
        assertBothDelivered();
    }

    @Test
    void trainCarriesBothOrdersOnceDockedAcrossQuitAndANewStart() throws Exception {
        // The train route uses portable storage interfaces and is refused on the normal endpoints
        // while no ship has docked yet.
        carryByVehicle("create:portable_storage_interface", "TRAIN", "10,64,0>20,64,0", true);
    }

    @Test
    void airshipCarriesBothOrdersAndSameEndpointsAreRefused() throws Exception {
        // The airship route uses docking connectors and is refused for identical endpoints.
        carryByVehicle("aeronautics:docking_connector", "AIRSHIP", "10,64,0>10,64,0", false);
    }
}
