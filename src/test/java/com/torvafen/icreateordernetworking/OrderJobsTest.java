package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvafen.icreateordernetworking.economy.EconomyService;
import host.HostExample;
import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Order terminal actions with escrowed rewards, driven through the terminal screen. */
class OrderJobsTest {
    @TempDir Path gameDir;
    HostExample host;

    @BeforeAll
    static void loadMod() {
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

    private String createOrder(String count, String reward) {
        host.run("set Count " + count);
        host.run("set Reward " + reward);
        String created = host.run("press CREATE");
        int at = created.indexOf("Order created: ");
        return at < 0 ? created : created.substring(at + 15).trim().split("\\s")[0];
    }

    @Test
    void claimFulfilPaysTheEscrowAndCancelRefundsTheRestOnce() {
        ServerLevel level = host.level();
        host.run("give minecraft:stone 1");
        host.run("hold 1");
        host.run("place order_terminal 0 64 0");
        host.run("use 0 64 0");
        assertTrue(createOrder("3", "10").contains("Order creation failed: check your balance"));
        EconomyService.credit(level, host.player().getUUID(), 100);
        String orderId = createOrder("3", "10");
        assertEquals(70, EconomyService.balance(host.player()));
        host.run("press CLOSE");

        host.run("join Bob");
        host.run("as Bob");
        host.run("give minecraft:stone 2");
        host.run("hold 1");
        host.run("place order_terminal 3 64 0");
        host.run("use 3 64 0");
        host.run("set Order " + orderId);
        assertTrue(host.run("press FULFIL").contains("Delivery failed: "), "fulfil before claim");
        assertTrue(host.run("press CLAIM").contains("Order action completed."));
        host.run("set Count 2");
        assertTrue(host.run("press FULFIL").contains("Order delivery recorded."));
        assertEquals(20, EconomyService.balance(host.player()));
        assertTrue(host.run("press CANCEL").contains("Order action denied"), "only the owner cancels");
        host.run("press CLOSE");

        host.run("as Player");
        host.run("use 0 64 0");
        host.run("set Order " + orderId);
        assertTrue(host.run("press CANCEL").contains("Order action completed."));
        assertEquals(80, EconomyService.balance(host.player()));
        assertTrue(host.run("press CANCEL").contains("Order action denied"));
        assertEquals(80, EconomyService.balance(host.player()));
    }

    @Test
    void creationNeedsTheItemAndValidSettings() {
        host.run("place order_terminal 0 64 0");
        host.run("use 0 64 0");
        assertTrue(createOrder("1", "0").contains("You must have at least one requested item"));
        host.run("give minecraft:stone 1");
        assertTrue(host.run("send OrderTerminalActionPacket 0,64,0 1 minecraft:stone 5000 0 - -")
                .contains("Order creation rejected: enter a valid item ID, count, and reward."));
        host.run("set Item ID Not An Id");
        assertTrue(createOrder("1", "0").contains("item ID must look like minecraft:stone"));
    }

    @Test
    void openListsEightOrdersAtMost() {
        ServerLevel level = host.level();
        EconomyService.credit(level, host.player().getUUID(), 1);
        host.run("give minecraft:stone 1");
        host.run("hold 1");
        host.run("place order_terminal 0 64 0");
        host.run("use 0 64 0");
        for (int i = 0; i < 9; i++) createOrder("1", "0");
        host.run("press CLOSE");
        String listed = host.run("use 0 64 0");
        assertTrue(listed.contains("Order Terminal: 9 active order(s) available to you."), listed);
        assertEquals(8, listed.split("\\| OPEN", -1).length - 1);
        assertTrue(listed.contains("Showing 8 of 9 orders."));
    }
}
