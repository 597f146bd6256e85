package com.priraro.newton.common.event;

/**
 * Event to expand the toolbar.
 */
public class ExpandAppBarEvent {
}
