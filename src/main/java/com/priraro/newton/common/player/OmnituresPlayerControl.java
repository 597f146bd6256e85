/*
 * Declares two no-argument, no-result operations, releaseOmnituresWatcher and resetOmnitures, for
 * implementers to supply.
 */
package com.priraro.newton.common.player;

public interface OmnituresPlayerControl {
    void releaseOmnituresWatcher();

    void resetOmnitures();
}
