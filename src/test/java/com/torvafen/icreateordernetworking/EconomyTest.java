/*
 * Runs EconomyService against a fresh HostExample level per test and reads balances through
 * EconomyData. The first test shows that a credit keyed by player, amount and transaction id takes
 * effect once, that a scoped credit counts separately, and that the record outlives a restart. The
 * second checks the bounds on debits and credits.
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvafen.icreateordernetworking.economy.EconomyData;
import com.torvafen.icreateordernetworking.economy.EconomyService;
import host.HostExample;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The internal ledger: credits and debits, and credits applied once per transaction and scope, across a restart. */
class EconomyTest {
    @Test
    void creditOnceAppliesOncePerTransactionAndScope(@TempDir Path gameDir) {
        HostExample.loadMod();
        HostExample host = new HostExample(gameDir);
        host.start();
        ServerLevel level = host.level();
        UUID player = UUID.randomUUID();
        UUID tx = UUID.randomUUID();
        // The first creditOnce adds 10; the repeat with the same player, amount and id returns
        // true but adds nothing, as the balance of 20 later shows.
        assertTrue(EconomyService.creditOnce(level, player, 10, tx));
        assertTrue(EconomyService.creditOnce(level, player, 10, tx));
        // The same id with another amount or another player returns false and changes no balance.
        assertFalse(EconomyService.creditOnce(level, player, 11, tx), "another amount never replays a receipt");
        assertFalse(EconomyService.creditOnce(level, UUID.randomUUID(), 10, tx), "another player never replays a receipt");
        // The same id under the order-cancel-refund scope is a new credit, so 10 + 10 gives 20.
        assertTrue(EconomyService.creditOnce(level, player, 10, tx, "order-cancel-refund"));
        assertEquals(20, EconomyData.get(level).balance(player));

        host.run("restart");
        level = host.level();
        // After the restart the replay still returns true without crediting, so the receipt is
        // kept in saved data.
        assertTrue(EconomyService.creditOnce(level, player, 10, tx));
        assertEquals(20, EconomyData.get(level).balance(player));
        host.stop();
    }

    @Test
    void debitRefusesMoreThanTheBalanceAndNonPositiveAmounts(@TempDir Path gameDir) {
        HostExample.loadMod();
        HostExample host = new HostExample(gameDir);
        host.start();
        ServerLevel level = host.level();
        UUID player = UUID.randomUUID();
        assertTrue(EconomyService.credit(level, player, 5));
        // Debiting 6 from a balance of 5 fails and crediting 0 is refused; the debit of exactly 5
        // then empties the balance.
        assertFalse(EconomyService.debit(level, player, 6));
        assertFalse(EconomyService.credit(level, player, 0));
        assertTrue(EconomyService.debit(level, player, 5));
        assertEquals(0, EconomyData.get(level).balance(player));
        host.stop();
    }
}
