package com.torvafen.icreateordernetworking.economy;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Central economy facade.
 *
 * <p>Delegates to a registered external provider if one exists, otherwise to the internal
 * {@link EconomyData} ledger. Provider failures are caught and reported as a zero balance
 * or a failed operation.</p>
 *
 * <p>All credit operations reject non-positive values, while retries with the same
 * transaction key cannot double-credit.</p>
 */
public final class EconomyService {
    private static volatile EconomyProvider externalProvider;

    private EconomyService() {
    }

    /**
     * Registers an external provider and makes it the single source of truth.
     * <p>Registration rejects a blank or missing id or currency name.</p>
     */
    public static synchronized boolean registerProvider(EconomyProvider provider) {
        if (provider == null) {
            return false;
        }
        try {
            if (provider.id() == null || provider.id().isBlank()
                || provider.currencyName() == null || provider.currencyName().isBlank()) {
                return false;
            }
        } catch (RuntimeException | LinkageError exception) {
            // A broken external implementation must not be able to crash its registrar.
            return false;
        }
        if (externalProvider == null) {
            externalProvider = provider;
            return true;
        }
        // Registration stays single-source so every reader and writer uses the same accounts.
        return externalProvider == provider;
    }

    /** Returns the economy provider id for display/debugging. */
    public static String providerId() {
        EconomyProvider provider = externalProvider;
        if (provider == null) {
            return "icreate_order_networking:internal";
        }
        try {
            return provider.id();
        } catch (RuntimeException | LinkageError exception) {
            return "unavailable";
        }
    }

    /** Returns the currency name of the active provider. */
    public static String currencyName() {
        EconomyProvider provider = externalProvider;
        if (provider == null) {
            return "Order Credits";
        }
        try {
            return provider.currencyName();
        } catch (RuntimeException | LinkageError exception) {
            return "Unavailable currency";
        }
    }

    /** Reads the player's balance after checking that the player belongs to a ServerLevel. */
    public static long balance(ServerPlayer player) {
        if (player == null || !(player.level() instanceof ServerLevel level)) {
            return 0L;
        }
        EconomyProvider provider = externalProvider;
        if (provider == null) {
            return EconomyData.get(level).balance(player.getUUID());
        }
        try {
            return Math.max(0L, provider.balance(level, player.getUUID()));
        } catch (RuntimeException | LinkageError exception) {
            // A broken provider should not crash callers; show no balance instead.
            return 0L;
        }
    }

    /** Checks only whether the account can take the amount, without crediting it. */
    public static boolean canCredit(ServerLevel level, UUID playerId, long amount) {
        if (level == null || playerId == null || amount <= 0) {
            return false;
        }
        EconomyProvider provider = externalProvider;
        if (provider != null) {
            try {
                return provider.canCredit(level, playerId, amount);
            } catch (RuntimeException | LinkageError exception) {
                return false;
            }
        }
        long current = EconomyData.get(level).balance(playerId);
        return current <= EconomyData.maxBalance() - amount;
    }

    /** Credits a player's account only for a positive amount. */
    public static boolean credit(ServerLevel level, UUID playerId, long amount) {
        if (level == null || playerId == null || amount <= 0) {
            return false;
        }
        EconomyProvider provider = externalProvider;
        if (provider == null) {
            return EconomyData.get(level).change(playerId, amount);
        }
        try {
            return provider.credit(level, playerId, amount);
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }
    }

    /** Non-mutating capacity quote for a "delivery" scoped payment. */
    public static boolean canCreditOnce(
        ServerLevel level,
        UUID playerId,
        long amount,
        UUID transactionId
    ) {
        return canCreditOnce(level, playerId, amount, transactionId, "delivery");
    }

    /** Non-mutating quote for one scoped payment of a transaction. */
    public static boolean canCreditOnce(
        ServerLevel level,
        UUID playerId,
        long amount,
        UUID transactionId,
        String scope
    ) {
        if (level == null || playerId == null || transactionId == null
            || amount <= 0 || scope == null || scope.isBlank() || scope.length() > 64) {
            return false;
        }
        EconomyProvider provider = externalProvider;
        if (provider == null) {
            return EconomyData.get(level).canCreditOnce(transactionId, playerId, amount, scope);
        }
        try {
            return provider.canCreditOnce(level, playerId, amount, transactionId, scope);
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }
    }

    public static boolean creditOnce(
        ServerLevel level,
        UUID playerId,
        long amount,
        UUID transactionId
    ) {
        return creditOnce(level, playerId, amount, transactionId, "delivery");
    }

    /**
     * Applies one payment for the supplied scope while allowing retries to repair
     * an interrupted callback. Differing amounts never replay the same receipt.
     */
    public static boolean creditOnce(
        ServerLevel level,
        UUID playerId,
        long amount,
        UUID transactionId,
        String scope
    ) {
        if (level == null || playerId == null || transactionId == null
            || amount <= 0 || scope == null || scope.isBlank() || scope.length() > 64) {
            return false;
        }
        EconomyProvider provider = externalProvider;
        if (provider == null) {
            return EconomyData.get(level).creditOnce(transactionId, playerId, amount, scope);
        }
        try {
            return provider.creditOnce(level, playerId, amount, transactionId, scope);
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }
    }

    /** Debits a player's account only for a positive amount. */
    public static boolean debit(ServerLevel level, UUID playerId, long amount) {
        if (level == null || playerId == null || amount <= 0) {
            return false;
        }
        EconomyProvider provider = externalProvider;
        if (provider == null) {
            return EconomyData.get(level).change(playerId, -amount);
        }
        try {
            return provider.debit(level, playerId, amount);
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }
    }

    /** Uses a single external transfer; the internal ledger rolls back the debit if the credit fails. */
    public static boolean transfer(ServerLevel level, UUID sender, UUID recipient, long amount) {
        if (level == null || sender == null || recipient == null || sender.equals(recipient) || amount <= 0) {
            return false;
        }
        EconomyProvider provider = externalProvider;
        if (provider != null) {
            try {
                return provider.transfer(level, sender, recipient, amount);
            } catch (RuntimeException | LinkageError exception) {
                return false;
            }
        }
        EconomyData data = EconomyData.get(level);
        if (data.balance(sender) < amount || data.balance(recipient) > EconomyData.maxBalance() - amount) {
            return false;
        }
        if (!data.change(sender, -amount)) {
            return false;
        }
        if (!data.change(recipient, amount)) {
            data.change(sender, amount);
            return false;
        }
        return true;
    }
}
