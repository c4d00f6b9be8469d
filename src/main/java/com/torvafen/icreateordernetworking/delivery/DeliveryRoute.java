package com.torvafen.icreateordernetworking.delivery;

/** Physical method used to move cargo between a production system and the destination inventory. */
public enum DeliveryRoute {
    /** Delivered by a player or manually operated equipment. */
    MANUAL,
    /** Requires Create trains with a portable storage interface. */
    TRAIN,
    /** Depends on Create: Aeronautics and its docking connector. */
    AIRSHIP,
    /** Requires Create's package frogport. */
    FROGPORT,
    /** Requires Create belt infrastructure. */
    BELT
}
