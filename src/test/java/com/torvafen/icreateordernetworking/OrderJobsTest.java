/*
 * Each test starts a fresh host, gives the default player four stone, places an order terminal and
 * opens its screen, then drives orders either through screen fields and buttons ("set", "press")
 * or by sending order payloads directly. Results are read from the chat replies, the screen text,
 * the economy balances and the stored order data. The covered flows are: reward escrow, payment
 * and refund; claiming and fulfilling another player's order; refused creation and delivery; team
 * sharing across a restart; restock orders from a powered redstone requester; and the eight-order
 * limit of the listing.
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvafen.icreateordernetworking.economy.EconomyData;
import com.torvafen.icreateordernetworking.economy.EconomyService;
import com.torvafen.icreateordernetworking.orders.OrderData;
import host.HostExample;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Orders created, claimed, fulfilled and cancelled through the terminal screen and the order payloads. */
class OrderJobsTest {
    /**
     * A new directory per test, so each host starts with empty saved orders and balances.
     */
    @TempDir Path gameDir;
    HostExample host;

    @BeforeAll
    static void loadMod() {
        // Runs once for the class, before any host is built.
        HostExample.loadMod();
    }

    @BeforeEach
    void start() {
        host = new HostExample(gameDir);
        host.start();
        host.run("give minecraft:stone 4");
        host.run("hold 1");
        host.run("place order_terminal 0 64 0");
        // Opening the screen here is what lets the tests' "set" and "press" commands reach the
        // terminal fields.
        host.run("use 0 64 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * The name-based UUID Minecraft gives an offline-mode player, so balances can be looked up by
     * player name.
     */
    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private long balance(String name) {
        return EconomyData.get(host.level()).balance(id(name));
    }

    /**
     * Returns the order id: the text after "Order created: " (15 characters) up to the first
     * whitespace, e.g. "Order created: 1b2c... more" gives "1b2c...".
     */
    private String create(int count, int reward) {
        host.run("set Count " + count);
        host.run("set Reward " + reward);
        String created = host.run("press CREATE");
        assertTrue(created.contains("Order created: "), created);
        return created.substring(created.indexOf("Order created: ") + 15).trim().split("\\s")[0];
    }

    @Test
    void rewardIsEscrowedPaidOnceAndRemainderRefundedOnce() {
        // Creating 4 items at a reward of 5 escrows 4 × 5 = 20, so 100 drops to 80.
        EconomyService.credit(host.level(), id("Player"), 100);
        String order = create(4, 5);
        assertEquals(80, balance("Player"));

        host.run("join Bob");
        host.run("as Bob");
        host.run("give minecraft:stone 3");
        host.run("send ClaimOrderPacket " + order);
        String tx = UUID.randomUUID().toString();
        host.run("send FulfilOrderPacket " + order + " 1 " + tx);
        // The same transaction id sent twice pays Bob only once (5) and lowers the remaining count
        // only once, from 4 to 3.
        host.run("send FulfilOrderPacket " + order + " 1 " + tx);
        assertEquals(5, balance("Bob"));
        assertEquals(3, OrderData.get(host.level()).find(UUID.fromString(order)).remainingCount());

        host.run("as Player");
        host.run("set Order " + order);
        // Cancelling refunds the unfulfilled 3 × 5 = 15, so 80 becomes 95; a second cancel is
        // denied and refunds nothing.
        assertTrue(host.run("press CANCEL").contains("Player > Order action completed."));
        assertEquals(95, balance("Player"));
        assertTrue(host.run("press CANCEL").contains("Order action denied"));
        assertEquals(95, balance("Player"));
    }

    @Test
    void terminalButtonsClaimAndFulfilAnotherPlayersOrder() {
        // A reward of 0 needs no balance; the screen is closed so Bob can open his own terminal.
        String order = create(2, 0);
        host.run("press CLOSE");
        host.run("join Bob");
        host.run("as Bob");
        host.run("give minecraft:stone 1");
        host.run("hold 1");
        host.run("place order_terminal 3 64 0");
        host.run("use 3 64 0");
        host.run("set Order " + order);
        assertTrue(host.run("press CLAIM").contains("Bob > Order action completed."));
        host.run("set Count 1");
        // Bob holds one stone: the first delivery of 1 uses it up, the second finds no cargo,
        // leaving 2 − 1 = 1.
        assertTrue(host.run("press FULFIL").contains("Bob > Order delivery recorded."));
        assertTrue(host.run("press FULFIL").contains("Bob > Delivery failed: insufficient cargo"));
        assertEquals(1, OrderData.get(host.level()).find(UUID.fromString(order)).remainingCount());
    }

    @Test
    void creationIsRefusedWithoutBalanceOrWithoutTheItem() {
        host.run("set Item");
        host.run("press CREATE");
        // An empty item field is refused on the screen itself, shown as coloured status text.
        assertTrue(host.run("screen").contains("\ntext #FF7777 Invalid item ID, count, or reward.\n"));
        host.run("set Item minecraft:stone");
        host.run("set Reward 1");
        // A valid item with reward 1 fails because this fresh player was never credited.
        assertTrue(host.run("press CREATE").contains("Order creation failed: check your balance"));
        host.run("set Item minecraft:dirt");
        host.run("set Reward 0");
        // With reward 0 the balance is no obstacle, but the player holds stone, not dirt.
        assertTrue(host.run("press CREATE").contains("You must have at least one requested item"));
        host.run("set Item Not An Id");
        assertTrue(host.run("press CREATE").contains("item ID must look like minecraft:stone"));
        // The payload path bypasses the screen, and the server still refuses a count of 5000; no
        // attempt in this test stores an order.
        assertTrue(host.run("send OrderTerminalActionPacket 0,64,0 1 minecraft:stone 5000 0 - -")
                .contains("Order creation rejected: enter a valid item ID, count, and reward."));
        assertTrue(OrderData.get(host.level()).all().isEmpty());
    }

    @Test
    void fulfilIsRefusedWhenTheItemsAreMissing() {
        String order = create(2, 0);
        host.run("join Bob");
        host.run("as Bob");
        host.run("send ClaimOrderPacket " + order);
        host.run("give minecraft:stone 1");
        // Bob holds one stone but delivers 2: the order stays at 2 and his stone is not taken, as
        // the inventory sum checks.
        host.run("send FulfilOrderPacket " + order + " 2 " + UUID.randomUUID());
        assertEquals(2, OrderData.get(host.level()).find(UUID.fromString(order)).remainingCount());
        var inventory = host.player().getInventory();
        int stone = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) stone += inventory.getItem(slot).getCount();
        assertEquals(1, stone);
    }

    @Test
    void scoreboardTeamStillSharesOrdersAfterRestart() {
        // Uses vanilla scoreboard teams; after the restart Bob must join again before he can act.
        host.run("team Player red");
        host.run("join Bob");
        host.run("team Bob red");
        create(1, 0);
        host.run("restart");
        host.run("join Bob");
        host.run("as Bob");
        host.run("place order_terminal 3 64 0");
        host.run("use 3 64 0");
        host.run("press CLOSE");
        // The close and second use show the listing that a fresh claim hides, proving the team
        // link survived the restart.
        assertTrue(host.run("use 3 64 0").contains("Bob > Order Terminal: 1 active order(s) available to you."));
    }

    @Test
    void poweredRedstoneRequesterBesideTheTerminalOpensItsRestockOrders() {
        host.run("place create:redstone_requester 1 64 0");
        // The requester sits beside the terminal at 0,64,0; stone is requested twice.
        host.run("request 1 64 0 minecraft:stone 8 minecraft:iron_block 2 minecraft:stone 4");
        assertTrue(OrderData.get(host.level()).all().isEmpty(), "nothing while unpowered");
        // The redstone block powers the requester; the listing then merges the two stone requests,
        // 8 + 4 = 12, and shows iron separately.
        host.run("place minecraft:redstone_block 2 64 0");
        host.run("press CLOSE");
        String shown = host.run("use 0 64 0");
        assertTrue(shown.contains("| minecraft:stone | remaining 12 | OPEN") && shown.contains("| minecraft:iron_block | remaining 2 | OPEN"), shown);
    }

    @Test
    void openListsAtMostEightOrders() {
        // Nine orders of one stone each, reward 0, sent straight as payloads.
        for (int i = 0; i < 9; i++) host.run("send CreateOrderPacket minecraft:stone 1 0");
        host.run("press CLOSE");
        String shown = host.run("use 0 64 0");
        assertTrue(shown.contains("> Order Terminal: 9 active order(s) available to you."), shown);
        // The count line reports all nine, but only eight order lines are listed, followed by the
        // "Showing 8 of 9" note.
        assertEquals(8, shown.lines().filter(line -> line.endsWith("| remaining 1 | OPEN")).count(), shown);
        assertTrue(shown.contains("> Showing 8 of 9 orders."), shown);
    }
}
