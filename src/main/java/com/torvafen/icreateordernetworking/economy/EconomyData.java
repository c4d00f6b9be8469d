/*
 * Keeps each player's balance and a set of credit receipts as saved data, persisted through NBT by
 * load and save. Malformed UUIDs and out-of-range amounts are dropped when loading. change applies
 * a signed delta, keeps each balance within 0 to MAX_BALANCE and marks the data dirty. creditOnce
 * credits through change and then stores a receipt keyed by transaction and scope, so repeats
 * never pay again; canCreditOnce answers the same question without mutating anything.
 */
package com.torvafen.icreateordernetworking.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class EconomyData extends SavedData {
    /**
     * Upper bound on every stored balance; load drops larger amounts, and change refuses any
     * result above it.
     */
    private static final long MAX_BALANCE = 9_000_000_000_000L;

    private static final String DATA_NAME = "icreate_order_networking_economy";

    private final Map<UUID, Long> balances = new HashMap<>();
    private final Map<CreditKey, CreditReceipt> creditReceipts = new HashMap<>();

    /**
     * Always resolves through the overworld's storage, whatever level is passed, so every
     * dimension shares one instance; computeIfAbsent builds an empty ledger or loads the stored
     * one.
     */
    public static EconomyData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
            new Factory<>(EconomyData::new, EconomyData::load),
            DATA_NAME
        );
    }

    public static EconomyData load(CompoundTag tag, HolderLookup.Provider registries) {
        EconomyData data = new EconomyData();
        ListTag balances = tag.getList("Balances", Tag.TAG_COMPOUND);
        for (int index = 0; index < balances.size(); index++) {
            CompoundTag entry = balances.getCompound(index);
            try {
                UUID playerId = UUID.fromString(entry.getString("Player"));
                long amount = entry.getLong("Amount");
                // Negative or oversized amounts are dropped rather than clamped, so that account
                // then reads as 0 through balance.
                if (amount >= 0 && amount <= MAX_BALANCE) {
                    data.balances.put(playerId, amount);
                }
            } catch (IllegalArgumentException ignored) {
                // Skip malformed UUID entries without losing valid balances.
            }
        }

        ListTag receipts = tag.getList("CreditReceipts", Tag.TAG_COMPOUND);
        for (int index = 0; index < receipts.size(); index++) {
            CompoundTag entry = receipts.getCompound(index);
            try {
                UUID transactionId = UUID.fromString(entry.getString("Transaction"));
                UUID playerId = UUID.fromString(entry.getString("Player"));
                // Receipts without a Scope tag load as "delivery", the same scope the
                // three-argument overloads use.
                String scope = entry.contains("Scope")
                    ? entry.getString("Scope")
                    : "delivery";
                long amount = entry.getLong("Amount");
                // Zero amounts are skipped, as isValidCreditRequest accepts only positive credits.
                // A blank or over-64-character scope makes the CreditKey constructor throw, which
                // the catch below turns into a skip; putIfAbsent keeps the first of duplicate
                // keys.
                if (amount > 0 && amount <= MAX_BALANCE) {
                    CreditKey key = new CreditKey(transactionId, scope);
                    data.creditReceipts.putIfAbsent(key, new CreditReceipt(playerId, amount));
                }
            } catch (IllegalArgumentException ignored) {
                // Receipts are an anti-duplication safeguard; skip only corrupted entries.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag balances = new ListTag();
        for (var entry : this.balances.entrySet()) {
            CompoundTag account = new CompoundTag();
            account.putString("Player", entry.getKey().toString());
            account.putLong("Amount", entry.getValue());
            balances.add(account);
        }
        tag.put("Balances", balances);

        ListTag receipts = new ListTag();
        for (var entry : this.creditReceipts.entrySet()) {
            CompoundTag receipt = new CompoundTag();
            receipt.putString("Transaction", entry.getKey().transactionId().toString());
            receipt.putString("Scope", entry.getKey().scope());
            receipt.putString("Player", entry.getValue().playerId().toString());
            receipt.putLong("Amount", entry.getValue().amount());
            receipts.add(receipt);
        }
        tag.put("CreditReceipts", receipts);
        return tag;
    }

    public long balance(UUID playerId) {
        return this.balances.getOrDefault(playerId, 0L);
    }

    static long maxBalance() {
        return MAX_BALANCE;
    }

    boolean change(UUID playerId, long delta) {
        if (playerId == null) {
            return false;
        }
        long current = balance(playerId);
        // Compares against MAX_BALANCE - delta instead of adding, so the check itself cannot
        // overflow. Example: current 8_999_999_999_990 and delta 20 give a limit of
        // 8_999_999_999_980, which current exceeds, so the credit is refused.
        if (delta > 0 && (delta > MAX_BALANCE || current > MAX_BALANCE - delta)) {
            return false;
        }
        // Long.MIN_VALUE has no positive negation, so it is refused before -delta is taken.
        // Otherwise a debit needs current >= -delta: a balance of 50 with delta -60 fails.
        if (delta < 0 && (delta == Long.MIN_VALUE || current < -delta)) {
            return false;
        }
        long updated = current + delta;
        if (updated < 0 || updated > MAX_BALANCE) {
            return false;
        }
        // A zero delta passes every check, stores the unchanged balance and still marks the data
        // dirty.
        this.balances.put(playerId, updated);
        this.setDirty();
        return true;
    }

    boolean canCreditOnce(UUID transactionId, UUID playerId, long amount) {
        return canCreditOnce(transactionId, playerId, amount, "delivery");
    }

    boolean canCreditOnce(UUID transactionId, UUID playerId, long amount, String scope) {
        if (!isValidCreditRequest(transactionId, playerId, amount, scope)) {
            return false;
        }
        // An existing receipt decides the quote: true only for the same player and amount, with no
        // capacity check, since a replay credits nothing.
        CreditReceipt receipt = this.creditReceipts.get(new CreditKey(transactionId, scope));
        if (receipt != null) {
            return receipt.playerId().equals(playerId)
                && receipt.amount() == amount;
        }
        long current = balance(playerId);
        // Cannot overflow, because amount was already checked to lie within 1 to MAX_BALANCE.
        return current <= MAX_BALANCE - amount;
    }

    boolean creditOnce(UUID transactionId, UUID playerId, long amount) {
        return creditOnce(transactionId, playerId, amount, "delivery");
    }

    /**
     * Credits at most once per transaction and scope. A repeated call succeeds only if the
     * stored receipt has the same player and amount. Receipts are kept in the overworld's saved data.
     */
    boolean creditOnce(UUID transactionId, UUID playerId, long amount, String scope) {
        if (!isValidCreditRequest(transactionId, playerId, amount, scope)) {
            return false;
        }
        CreditKey key = new CreditKey(transactionId, scope);
        CreditReceipt existing = this.creditReceipts.get(key);
        if (existing != null) {
            return existing.playerId().equals(playerId)
                && existing.amount() == amount;
        }
        // The balance changes before the receipt is written. If change refuses, no receipt is
        // stored, so the same key can be retried later.
        if (!change(playerId, amount)) {
            return false;
        }
        this.creditReceipts.put(key, new CreditReceipt(playerId, amount));
        this.setDirty();
        return true;
    }

    /**
     * The 64-character scope limit matches CreditKey's constructor, so a request that passes here
     * never makes the key constructor throw.
     */
    private static boolean isValidCreditRequest(
        UUID transactionId,
        UUID playerId,
        long amount,
        String scope
    ) {
        return transactionId != null
            && playerId != null
            && amount > 0
            && amount <= MAX_BALANCE
            && scope != null
            && !scope.isBlank()
            && scope.length() <= 64;
    }

    /**
     * Equality covers both fields, so one transaction can be credited once for each distinct
     * scope.
     */
    private record CreditKey(UUID transactionId, String scope) {
        private CreditKey {
            if (transactionId == null || scope == null
                || scope.isBlank() || scope.length() > 64) {
                throw new IllegalArgumentException("Invalid credit receipt key");
            }
        }
    }

    private record CreditReceipt(UUID playerId, long amount) {
    }
}
