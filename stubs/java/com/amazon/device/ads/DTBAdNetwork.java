package com.amazon.device.ads;

/**
 * Stand-in for the mediations that APS bids through.
 */
public enum DTBAdNetwork {
    MAX
}
