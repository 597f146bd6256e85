/*
 * Carries a single show flag, set at construction and read through isShow.
 */
package com.priraro.newton.common.event;

public class HideNavigationEvent {

    private boolean show;

    public HideNavigationEvent(boolean show){
        this.show = show;
    }

    public boolean isShow(){
        return this.show;
    }
}
