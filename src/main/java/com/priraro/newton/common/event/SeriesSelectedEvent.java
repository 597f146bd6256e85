/*
 * Carries the selected Series, typed as Series rather than MediaObject.
 */
package com.priraro.newton.common.event;

import com.priraro.newton.common.model.Series;

public class SeriesSelectedEvent {

    private Series series;

    public SeriesSelectedEvent(Series series){
        this.series = series;
    }

    public Series getSeries() {
        return series;
    }
}
