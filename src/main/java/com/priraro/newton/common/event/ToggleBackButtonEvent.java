/*
 * Carries a public show flag that handlers read directly.
 */
package com.priraro.newton.common.event;

public class ToggleBackButtonEvent {

    public boolean show;

    public ToggleBackButtonEvent(boolean show){
        this.show = show;
    }
}
