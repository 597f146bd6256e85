/*
 * Reports the state of an episode download. The two-argument form carries the stored file and
 * clears the episode's in-progress flag on the passed Episode itself; the one-argument form leaves
 * the file null and the flag unchanged.
 */
package com.priraro.newton.common.event;

import com.priraro.newton.common.model.Episode;

import java.io.File;

public class EpisodeDownloadStatus {

    private static final String TAG = EpisodeDownloadStatus.class.getSimpleName();

    private Episode episode;
    private File storedMedia;

    public EpisodeDownloadStatus(Episode episode, File storedMedia) {
        this.episode = episode;
        this.storedMedia = storedMedia;
        episode.setInProgress(false);
    }

    public EpisodeDownloadStatus(Episode episode) {
        this.episode = episode;
    }

    public int getEpisodeId() {
        return episode.getId();
    }

    public Episode getEpisode() {
        return episode;
    }

    public File getStoredMedia() {
        return storedMedia;
    }
}
