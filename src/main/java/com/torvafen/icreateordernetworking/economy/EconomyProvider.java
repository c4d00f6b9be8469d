package com.torvafen.icreateordernetworking.economy;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * Adapter interface for external economy mods.
 * <p>
 * Register implementations with {@link EconomyService#registerProvider(EconomyProvider)}.
 * The first provider registered becomes the single source of truth for
 * balance reads and credit/debit/transfer operations.
 * </p>
 * <p>
 * Scoped credit operations use independent receipts keyed by transaction ID plus scope.
 * </p>
 * <p>
 * All methods take {@link ServerLevel} for context (e.g. looking up the per-world
 * bank). Implementations should be thread-safe.
 * </p>
 */
public interface EconomyProvider {
    /**
     * Unique identifier of your economy mod or data source.
     * <p>
     * Example: {@code "my_economy_mod"}, {@code "mypackage:coins"}
     * </p>
     */
    String id();

    /**
     * Human-readable currency name for UI purposes.
     * <p>
     * Example: {@code "Coins"}, {@code "Dollars"}
     * </p>
     */
    String currencyName();

    /**
     * Returns the current balance for a player.
     *
     * @param level the server level context
     * @param playerUuid the player's UUID
     * @return the player's balance (should be >= 0)
     */
    long balance(ServerLevel level, UUID playerUuid);

    /**
     * Returns whether an amount can be credited without overflowing the target
     * account's storage type and without executing the credit.
     */
    boolean canCredit(ServerLevel level, UUID playerUuid, long amount);

    /**
     * Credits an amount to a player's balance.
     *
     * @param level the server level context
     * @param playerUuid the player's UUID
     * @param amount the amount to add (must be positive)
     * @return true if the credit succeeded, false if the operation failed
     */
    boolean credit(ServerLevel level, UUID playerUuid, long amount);

    /**
     * Returns whether an amount can be credited exactly once for a transaction
     * and checks the receiver's overflow limit without crediting anything yet.
     *
     * <p>{@link #creditOnce(ServerLevel, UUID, long, UUID)} remains the authority during
     * execution.</p>
     */
    boolean canCreditOnce(ServerLevel level, UUID playerUuid, long amount, UUID transactionId);

    /**
     * Credits a player exactly once for a transaction.
     * <p>
     * Implementations should keep a durable receipt for completed payments so duplicate callbacks,
     * retries or concurrent attempts cannot pay the same transaction twice.
     * </p>
     *
     * @param transactionId stable identifier used to prevent duplicate payment
     * @return true if the player was credited or the transaction already completed
     */
    boolean creditOnce(
        ServerLevel level,
        UUID playerUuid,
        long amount,
        UUID transactionId
    );

    /**
     * Returns whether a transaction-and-scope pair can be credited without
     * executing or consuming a receipt. Scopes separate payments of the same
     * transaction from each other.
     */
    default boolean canCreditOnce(
        ServerLevel level,
        UUID playerUuid,
        long amount,
        UUID transactionId,
        String scope
    ) {
        return canCreditOnce(level, playerUuid, amount, scopedTransactionId(transactionId, scope));
    }

    /** Credits a transaction-and-scope pair at most once. */
    default boolean creditOnce(
        ServerLevel level,
        UUID playerUuid,
        long amount,
        UUID transactionId,
        String scope
    ) {
        return creditOnce(level, playerUuid, amount, scopedTransactionId(transactionId, scope));
    }

    /**
     * Converts the (transaction, scope) pair to a name-based UUID key for the
     * four-argument credit methods.
     */
    private static UUID scopedTransactionId(UUID transactionId, String scope) {
        if (transactionId == null || scope == null || scope.isBlank() || scope.length() > 64) {
            throw new IllegalArgumentException("Invalid scoped transaction key");
        }
        return UUID.nameUUIDFromBytes(
            (scope + ":" + transactionId).getBytes(StandardCharsets.UTF_8)
        );
    }

    /**
     * Debits an amount from a player's balance.
     * <p>
     * Must verify sufficient funds before debiting. Returns false if the player lacks
     * sufficient balance.
     * </p>
     *
     * @param level the server level context
     * @param playerUuid the player's UUID
     * @param amount the amount to debit (must be positive)
     * @return true if the debit succeeded (player had sufficient balance), false otherwise
     */
    boolean debit(ServerLevel level, UUID playerUuid, long amount);

    /**
     * Atomically moves funds from one player account to another.
     *
     * <p>Providers that cannot implement it atomically should return false.</p>
     */
    boolean transfer(ServerLevel level, UUID fromPlayer, UUID toPlayer, long amount);
}
