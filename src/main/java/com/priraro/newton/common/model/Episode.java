/*
 * Models one video episode, or a series placeholder marked by its type, and carries it between
 * Android components as a Parcel. Text and image getters return "" instead of null, and images
 * come from an optional Assets object. Series, download and favorite state are fetched on demand.
 * getSeries looks up and caches the Series through FeedManager by series id, while isDownloaded
 * and isFavorites query the local Realm by this episode's id. The nested comparators sort by
 * episode number or by creation time parsed from created_at.
 */
package com.priraro.newton.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.priraro.newton.common.manager.DownloadManager;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.localprops.Favorite;
import com.priraro.newton.common.model.localprops.LocalVideo;
import com.priraro.newton.common.realm.RealmDatabaseImpl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Episode implements MediaObject {
    /**
     * These values are stored in type. isSeriesPlaceholder compares type against TYPE_SERIES.
     */
    public static String TYPE_EPISODE = "Episode";
    public static String TYPE_SERIES = "Series";
    private boolean inProgress;
    private boolean showAsBanner;
    private int id;
    private String video_url;
    /**
     * Cached local file path. isDownloaded refreshes it from Realm, and deleteLocalVideo clears
     * it.
     */
    private String localVideo;
    private String directDownload;
    private String title;
    private String subtitle;
    private String description;
    private Assets imageAssets;
    private int episode_number;
    private String web_share_url;
    private String type;
    /**
     * Not parcelled. After unparcelling, getSeries fetches it again from series_id.
     */
    private Series series;
    private int series_id;
    private String seriesTitle;
    private String created_at;
    private String json_URL;
    private String articleDate;
    private String publicationDate;
    private List<Episode> relatedvideos;

    /**
     * Builds a new Assets from the three given images, so banner and sponsor images read back as
     * "". show_on_home becomes showAsBanner.
     */
    public Episode(int id, int series_id, String video_url, String title, String subtitle, String description,
            String background_image, String thumb_image, String card_image, String seriesTitle,
            boolean show_on_home, String articleDate) {
        this.id = id;
        this.series_id = series_id;
        this.video_url = video_url;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.imageAssets = new Assets();
        this.imageAssets.setBackgroundImage(background_image);
        this.imageAssets.setThumbImage(thumb_image);
        this.imageAssets.setCardImage(card_image);
        this.seriesTitle = seriesTitle;
        this.showAsBanner = show_on_home;
        this.articleDate = articleDate;
    }

    /**
     * Placeholder keyed by series: the id is the negated series id, so series 12 gives id -12.
     * type stays unset, so isSeriesPlaceholder is false until setSeriesPlaceholder(true) is
     * called.
     */
    public Episode(int series_id) {
        this.id = -series_id;
        this.series_id = series_id;
    }

    public Episode() {
    }

    /**
     * Reads the fields in exactly the writeToParcel order. Related episodes are read back through
     * CREATOR, so nested episodes unparcel recursively.
     */
    protected Episode(Parcel in) {
        id = in.readInt();
        video_url = in.readString();
        localVideo = in.readString();
        directDownload = in.readString();
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        imageAssets = in.readParcelable(Assets.class.getClassLoader());
        episode_number = in.readInt();
        web_share_url = in.readString();
        type = in.readString();
        series_id = in.readInt();
        seriesTitle = in.readString();
        showAsBanner = in.readByte() != 0;
        inProgress = in.readByte() != 0;
        created_at = in.readString();
        articleDate = in.readString();
        publicationDate = in.readString();
        json_URL = in.readString();
        relatedvideos = new ArrayList<>();
        in.readTypedList(relatedvideos, CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(video_url);
        parcel.writeString(localVideo);
        parcel.writeString(directDownload);
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(description);
        parcel.writeParcelable(imageAssets, i);
        parcel.writeInt(episode_number);
        parcel.writeString(web_share_url);
        parcel.writeString(type);
        parcel.writeInt(series_id);
        parcel.writeString(seriesTitle);
        // Booleans travel as bytes 1 or 0 and are read back as "!= 0".
        parcel.writeByte((byte) (showAsBanner ? 1 : 0));
        parcel.writeByte((byte) (inProgress ? 1 : 0));
        parcel.writeString(created_at);
        parcel.writeString(articleDate);
        parcel.writeString(publicationDate);
        parcel.writeString(json_URL);
        parcel.writeTypedList(relatedvideos);
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    public static class EpisodeNumberComparator implements Comparator<Episode> {
        @Override
        public int compare(Episode episode1, Episode episode2) {
            // Sorts ascending by number. For example, 3 against 5 gives -1, and equal numbers give
            // 0.
            return episode1.getEpisodeNumber() == episode2.getEpisodeNumber() ? 0
                : episode1.getEpisodeNumber() > episode2.getEpisodeNumber() ? 1 : -1;
        }
    }

    public static class EpisodeCreationTimeComparator implements Comparator<Episode> {
        @Override
        public int compare(Episode episode1, Episode episode2) {
            // Each comparison parses created_at again through getCreationDate.
            Date ep1date = episode1.getCreationDate();
            Date ep2date = episode2.getCreationDate();

            // An episode without a readable creation date sorts before every dated one.
            if (ep1date != null && ep2date != null) {
                return ep1date.compareTo(ep2date);
            } else {
                // Here at least one date is null. == gives 0 when both are null, and otherwise the
                // null side is the lesser.
                return ep1date == ep2date ? 0 : ep1date == null ? -1 : 1;
            }
        }
    }

    public String getMimeType() {
        return "video/x-mpegurl";
    }

    public int getProductionYear() {
        return 2016;
    }

    public long getDuration() {
        return 0;
    }

    /**
     * Replaces title and description with the plain text that Html.fromHtml renders from them.
     * Tags are dropped and entities such as &amp; become characters.
     */
    public void encodeHtmlCharacters() {
        if (title != null) {
            title = Html.fromHtml(title).toString();
        }
        if (description != null) {
            description = Html.fromHtml(description).toString();
        }
    }

    public String getContentProvider() {
        return "The Economist";
    }

    @Override
    public String getTitle() {
        return !TextUtils.isEmpty(title) ? title : "";
    }

    @Override
    public URI getBackgroundURI() {
        // Returns null when the background image string is not valid URI syntax.
        URI bg_uri = null;
        try {
            bg_uri = new URI(getBackgroundImage());
        } catch (URISyntaxException e) {
        }
        return bg_uri;
    }

    @Override
    public String getSubtitle() {
        return !TextUtils.isEmpty(subtitle) ? subtitle : "";
    }

    public String getSeriesIndexText() {
        String indexText = "";
        try {
            // When no series is found, the NullPointerException from calling on null is caught and
            // "" is returned.
            indexText = getSeries().getSubtitle();
        } catch (NullPointerException e) {
        }
        return indexText;
    }

    public int getEpisodeNumber() {
        return episode_number;
    }

    public void setEpisodeNumber(int episode_number) {
        this.episode_number = episode_number;
    }

    @Override
    public String getWebShareUrl() {
        return web_share_url;
    }

    public void setWebShareUrl(String shareSlug) {
        web_share_url = shareSlug;
    }

    @Deprecated
    public String getShareSlug() {
        // Joins the series slug and web_share_url with "/", as in "slug/ep". Returns null when
        // either is missing.
        if (getSeries() != null && getSeries().getShareSlug() != null
                && !TextUtils.isEmpty(web_share_url)) {
            return getSeries().getShareSlug() + "/" + web_share_url;
        }
        return null;
    }

    @Override
    public Series getSeries() {
        // Returns the cached series if there is one. Otherwise, when series_id is not 0, it looks
        // the series up through FeedManager and caches it. A null lookup is not cached, so the
        // next call tries again.
        if (series != null) {
            return series;
        } else if (series_id != 0) {
            series = FeedManager.get().getSeriesById(series_id);
            return series;
        }
        return null;
    }

    @Override
    public boolean canDownload() {
        boolean canDownload = false;
        // True only when directDownload is non-empty and java.net.URL accepts it. A string without
        // a protocol, such as "video.mp4", throws MalformedURLException and gives false.
        if (!TextUtils.isEmpty(directDownload)) {
            try {
                new URL(directDownload);
                canDownload = true;
            } catch (MalformedURLException e) {
            }
        }
        return canDownload;
    }

    @Override
    public boolean canShare() {
        return !TextUtils.isEmpty(web_share_url);
    }

    @Override
    public boolean isDownloading() {
        DownloadManager downloadService = DownloadManager.get();
        // Gives false when DownloadManager.get() returns null.
        return downloadService != null ? downloadService.isEpisodeInQueue(this) : false;
    }

    @Override
    public String getBannerImage() {
        return imageAssets != null ? imageAssets.getBannerImage() : "";
    }

    @Override
    public String getCardImage() {
        return imageAssets != null ? imageAssets.getCardImage() : "";
    }

    @Override
    public void setImageAssets(Assets imageAssets) {
        this.imageAssets = imageAssets;
    }

    @Override
    public void setEpisodes(List<Episode> list) {
        // Stores the list reference itself. getEpisodes hands back that same list.
        this.relatedvideos = list;
    }

    @Override
    public void setAnalyticsData(String articleDate, String publicationDate) {
        this.articleDate = articleDate;
        this.publicationDate = publicationDate;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean isInProgress) {
        // Writes are synchronized on this episode, the same lock that setLocalVideo and
        // deleteLocalVideo take.
        synchronized (this) {
            inProgress = isInProgress;
        }
    }

    public boolean isShowAsBanner() {
        return showAsBanner;
    }

    public void setShowAsBanner(boolean showAsBanner) {
        this.showAsBanner = showAsBanner;
    }

    @Override
    public String getSeriesTitle() {
        return !TextUtils.isEmpty(seriesTitle) ? seriesTitle : "";
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    @Override
    public int getSeriesId() {
        return series_id;
    }

    public void setSeriesId(int series_id) {
        this.series_id = series_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getSponsorLogoImage() {
        return imageAssets != null ? imageAssets.getSponsorImage() : "";
    }

    public void setArticleDate(String articleDate) {
        this.articleDate = articleDate;
    }

    @Override
    public String getArticleDate() {
        return !TextUtils.isEmpty(articleDate) ? articleDate : "";
    }

    @Override
    public String getPublicationDate() {
        return !TextUtils.isEmpty(publicationDate) ? publicationDate : "";
    }

    public Date getCreationDate() {
        // Expects text such as "yyyy-MM-dd HH:mm:ss UTC" and reads it in the UTC zone. A new
        // formatter is built on each call. Null or unparsable text gives null, and a parse failure
        // also prints a stack trace.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = created_at != null ? sdf.parse(created_at) : null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public boolean isSeriesPlaceholder() {
        // Null or empty type counts as an episode, so isEpisode is true for it.
        return !TextUtils.isEmpty(type) && type.equals(TYPE_SERIES);
    }

    public void setSeriesPlaceholder(boolean seriesPlaceholder) {
        if (seriesPlaceholder) {
            type = TYPE_SERIES;
        } else {
            type = TYPE_EPISODE;
        }
    }

    @Override
    public boolean isFavorites() {
        // Placeholders are never favorites. Otherwise the first Favorite in the local Realm whose
        // mediaId equals getId() decides.
        if(isSeriesPlaceholder()){
            return false;
        }
        Favorite favorite = RealmDatabaseImpl.localRealm().where(Favorite.class).equalTo("mediaId", getId()).findFirst();
        return favorite != null && favorite.isFavorite();
    }

    @Override
    public boolean isDownloaded() {
        // Has a side effect: sets localVideo to the stored path, or to null when there is no
        // record or its path is empty. Only the stored record is checked, not the file.
        LocalVideo local = RealmDatabaseImpl.localRealm().where(LocalVideo.class).equalTo("mediaId", getId()).findFirst();
        if (local != null && !TextUtils.isEmpty(local.getPath())) {
            localVideo = local.getPath();
            return true;
        } else {
            localVideo = null;
            return false;
        }
    }

    @Override
    public String getThumbImage() {
        return imageAssets != null ? imageAssets.getThumbImage() : "";
    }

    @Override
    public String getBackgroundImage() {
        return imageAssets != null ? imageAssets.getBackgroundImage() : "";
    }

    @Override
    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalVideo() {
        return !TextUtils.isEmpty(localVideo) ? localVideo : "";
    }

    public void setLocalVideo(String localVideo) {
        // Persists the path through RealmDatabaseImpl first, then updates the in-memory field
        // under the lock.
        RealmDatabaseImpl.get().setLocalVideo(this, localVideo);
        synchronized (this) {
            this.localVideo = localVideo;
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDirectDownload() {
        return directDownload;
    }

    public void setDirectDownload(String directDownload) {
        this.directDownload = directDownload;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isEpisode() {
        return !isSeriesPlaceholder();
    }

    @Override
    public String getJsonUrl() {
        return !TextUtils.isEmpty(json_URL) ? json_URL : "";
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoUrl() {
        return !TextUtils.isEmpty(video_url) ? video_url : "";
    }

    public void setVideoUrl(String video_url) {
        this.video_url = video_url;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public void deleteLocalVideo() {
        synchronized (this) {
            // Does nothing when no path is cached. Otherwise it deletes the file, clears the Realm
            // record and clears the field, and the result of File.delete is not checked.
            if (!TextUtils.isEmpty((localVideo))) {
                File localFile = new File(localVideo);
                localFile.delete();
                RealmDatabaseImpl.get().setLocalVideo(this, null);
                localVideo = null;
            }
        }
    }

    @Override
    public List<Episode> getEpisodes() {
        // Creates an empty list on first use. The list is returned by reference, so a caller's
        // additions stay on this episode.
        if (relatedvideos == null) {
            relatedvideos = new ArrayList<>();
        }
        return relatedvideos;
    }
}
