/*
 * Player and Bob join one FTB party before ftbteams is marked loaded, which shows the compat
 * reports no party until then. With the mod marked loaded and both also on vanilla team red,
 * Player claims a terminal beside a stock link. Bob can then see its orders but cannot claim
 * Player's order, and Carol, on no team, is refused. The stock-link binding is authorized for Bob
 * but not Carol, and Carol's own terminal does not bind it. When Bob leaves the party, he loses
 * both the binding and terminal access, although he is still on team red.
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvafen.icreateordernetworking.compat.FTBTeamsCompat;
import com.torvafen.icreateordernetworking.logistics.StockLinkBindingData;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import host.HostExample;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two players on one team share a terminal, its orders and its stock-link binding; a third is refused, and her own terminal cannot take their stock link. */
class TeamAccessTest {
    @BeforeAll
    static void loadMod() {
        HostExample.loadMod();
    }

    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void teamSharesTerminalOrdersAndStockLinkButNotClaims(@TempDir Path gameDir) {
        UUID party = UUID.randomUUID();
        FTBTeamsAPI.api().getManager().joinParty(id("Player"), party);
        FTBTeamsAPI.api().getManager().joinParty(id("Bob"), party);
        assertTrue(FTBTeamsCompat.partyTeamId(id("Player")).isEmpty(), "no party while FTB Teams is not loaded");
        // Must come before the host starts, so the claim below already sees the party.
        ModList.get().hostAddMod("ftbteams");
        HostExample host = new HostExample(gameDir);
        host.start();
        host.run("join Bob");
        host.run("join Carol");
        host.run("team Player red");
        host.run("team Bob red");
        host.run("give minecraft:stone 4");
        host.run("hold 1");
        host.run("place create:stock_link 1 64 0");
        host.run("place order_terminal 0 64 0");
        String claimed = host.run("use 0 64 0");
        // The claim shares the terminal with the party and binds the stock link placed next to it.
        assertTrue(claimed.contains("shared with your current FTB party.") && claimed.contains("Bound 1 block(s)"), claimed);
        String created = host.run("press CREATE");
        String orderId = created.substring(created.indexOf("Order created: ") + 15).trim().split("\\s")[0];

        host.run("press CLOSE");
        host.run("as Bob");
        String seen = host.run("use 0 64 0");
        assertTrue(seen.contains("Bob > Order Terminal: 1 active order(s) available to you."), seen);
        host.run("set Order " + orderId);
        // Bob can see the order as a teammate, yet claiming it is denied.
        assertTrue(host.run("press CLAIM").contains("Bob > Order action denied"));

        host.run("press CLOSE");
        host.run("as Carol");
        assertTrue(host.run("use 0 64 0").contains("Carol > Order Terminal access denied or terminal out of reach."));

        ServerLevel level = host.level();
        BlockPos link = new BlockPos(1, 64, 0);
        StockLinkBindingData bindings = StockLinkBindingData.get(level);
        assertNotNull(bindings.authorizedBinding(level, link, id("Bob")));
        assertNull(bindings.authorizedBinding(level, link, id("Carol")));
        host.run("place order_terminal 2 64 0");
        // Carol's terminal at 2,64,0 is also next to the link, but does not bind it, and Bob's
        // binding stays in place.
        assertFalse(host.run("use 2 64 0").contains("Bound"), "Carol's own terminal does not take the team's stock link");
        assertNotNull(bindings.authorizedBinding(level, link, id("Bob")));
        FTBTeamsAPI.api().getManager().leaveParty(id("Bob"));
        assertNull(bindings.authorizedBinding(level, link, id("Bob")));
        host.run("as Bob");
        // Bob is still on team red, yet after leaving the party he is denied.
        assertTrue(host.run("use 0 64 0").contains("Bob > Order Terminal access denied"));
        host.stop();
    }
}
