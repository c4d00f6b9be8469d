package com.torvafen.icreateordernetworking.logistics;

import java.util.UUID;

/**
 * Identity and access contract for Factories supplied by integrations.
 */
public interface FactoryIdentityProvider {
    UUID getFactoryId();
    UUID getFactoryOwnerId();
    UUID getFactoryPartyTeamId();
    boolean canAccessFactory(UUID factoryId);
}
