/*
 * Holds one series of episodes as a MediaObject: its text, image assets, share and JSON links,
 * dates, flags, and the ordering rule that SeriesUtil matches against its constants. Many text
 * getters turn null or empty values into an empty string. Download, downloading and favorite
 * status is worked out from the episode list on every call, passing over episodes flagged as the
 * series placeholder. The object moves between components as a Parcelable, written and read field
 * by field in one fixed order.
 */
package com.priraro.newton.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.priraro.newton.App;
import com.priraro.newton.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Series implements MediaObject {

    public static final int ROW_ID_BANNER = -2;
    private int id;
    private String title;
    private String description;
    private List<Episode> episodes;
    private int series_id;
    /**
     * Set only through setImageAssets or the Parcel; while it is null every image getter returns
     * an empty string.
     */
    private Assets imageAssets;
    private boolean hideSeriesHub;
    private boolean showAsBanner;
    private String web_share_url;
    /**
     * The count shown by getSubtitle, kept apart from episodes.size(); in this class it is
     * assigned only by the Parcel constructor.
     */
    private int episode_count;
    /**
     * The exact value "full_width" makes showAsBanner() return true; any other value, null or
     * empty gives false.
     */
    private String thumbnail_size;
    private String articleDate;
    private String publicationDate;
    /**
     * Text that getCreationDate parses as a UTC time.
     */
    private String created_at;
    private boolean favoriteSeries;
    /**
     * Ordering rule that SeriesUtil compares with its ORDER_E_* constants; any other value is
     * ordered as ORDER_E_NUMBER_HL.
     */
    private String item_order;
    private String json_URL;

    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to
     * that list show up in this series.
     */
    public Series(int id, String title, String description, List<Episode> episodes) {
        super();
        this.id = id;
        this.title = title;
        this.description = description;
        this.episodes = episodes;
    }

    /**
     * Starts with an empty, mutable list so the status loops and getFullStack have a list to walk.
     */
    public Series() {
        super();
        episodes = new ArrayList<>();
    }

    /**
     * Replaces HTML entities and markup with plain text in place; calling it twice decodes twice.
     * The title and the description are decoded only when non-empty.
     */
    public void encodeHtmlCharacters() {
        if (!TextUtils.isEmpty(title)) {
            title = Html.fromHtml(title).toString();
        }
        if (!TextUtils.isEmpty(description)) {
            description = Html.fromHtml(description).toString();
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getSeriesId() {
        return id;
    }

    public void setSeriesId(int series_id) {
        this.series_id = series_id;
    }

    @Override
    public boolean isEpisode() {
        return false;
    }

    @Override
    public String getTitle() {
        // Null and empty titles both come back as an empty string, so callers never receive null
        // here.
        return !TextUtils.isEmpty(title) ? title : "";
    }

    @Override
    public String getDescription() {
        // Falls back to the first episode's description only when this series has none and that
        // first episode is the placeholder; a placeholder later in the list is never consulted.
        if (TextUtils.isEmpty(description) && episodes != null && episodes.size() > 0 && episodes.get(0).isSeriesPlaceholder()) {
            return episodes.get(0).getDescription();
        } else {
            return !TextUtils.isEmpty(description) ? description : "";
        }
    }

    @Override
    public List<Episode> getEpisodes() {
        return episodes;
    }

    /**
     * The series comes first, followed by its episodes in stored order, so a series with N
     * episodes gives N + 1 items.
     */
    public List<MediaObject> getFullStack() {
        List<MediaObject> result = new ArrayList<>();
        result.add(this);
        result.addAll(episodes);
        return result;
    }

    @Override
    public Series getSeries() {
        return this;
    }

    @Override
    public URI getBackgroundURI() {
        // The URISyntaxException is swallowed, so text that is not a valid URI gives null.
        URI uri = null;
        try {
            uri = new URI(getBackgroundImage());
        } catch (URISyntaxException ignore) {
        }
        return uri;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    @Override
    public void setAnalyticsData(String createdDate, String publicationDate) {
        // The created date is kept as articleDate, the same field setArticleDate writes.
        this.articleDate = createdDate;
        this.publicationDate = publicationDate;
    }

    public boolean isHideSeriesHub() {
        return hideSeriesHub;
    }

    public void setHideSeriesHub(boolean hideSeriesHub) {
        this.hideSeriesHub = hideSeriesHub;
    }

    public void setShowAsBanner(boolean showAsBanner){
        this.showAsBanner=showAsBanner;
    }

    public void setArticleDate(String date) {
        articleDate = date;
    }

    @Override
    public String getArticleDate() {
        return articleDate;
    }

    @Override
    public String getPublicationDate() {
        return !TextUtils.isEmpty(publicationDate) ? publicationDate : "";
    }

    /**
     * Uses hyphens between the time fields. Returns null
     * when created_at is missing or fails to parse.
     */
    public Date getCreationDate() {
        // A new formatter is built on every call, and setting the UTC zone makes the parsed text
        // be read as UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss 'UTC'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = created_at != null ? sdf.parse(created_at) : null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns actual series size.
     *
     * @param mindPlaceholder     specify if to leave the 'series placeholder' episode out of the count
     * @return series size, without the placeholder episode when mindPlaceholder is set
     */
    public int getSeriesSize(boolean mindPlaceholder) {
        int count;
        // Example: three episodes with one placeholder give 2 when mindPlaceholder is true and 3
        // when false; three placeholders give 3 either way, and an empty list gives 0.
        if (isAllPlaceholders() || !mindPlaceholder) {
            count = episodes.size();
        } else {
            count = 0;
            for (Episode tmpEpisode : episodes) {
                if (!tmpEpisode.isSeriesPlaceholder()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public String getCardImage() {
        return imageAssets != null ? imageAssets.getCardImage() : "";
    }

    @Override
    public void setImageAssets(Assets assets) {
        this.imageAssets = assets;
    }

    @Override
    public String getThumbImage() {
        return imageAssets != null ? imageAssets.getThumbImage() : "";
    }

    @Override
    public String getSponsorLogoImage() {
        return imageAssets != null ? imageAssets.getSponsorImage() : "";
    }

    @Override
    public String getBannerImage() {
        return imageAssets != null ? imageAssets.getBannerImage() : "";
    }

    @Override
    public String getBackgroundImage() {
        return imageAssets != null ? imageAssets.getBackgroundImage() : "";
    }

    @Override
    public String getSeriesTitle() {
        return getTitle();
    }

    @Override
    public String getSubtitle() {
        // Every count other than 1, zero included, uses the plural format string filled with
        // episode_count; exactly 1 uses the singular string, both read through App's application
        // context.
        return episode_count != 1 ? String.format(App.getAppContext().getString(R.string.episode_count_multi), episode_count)
                : App.getAppContext().getString(R.string.episode_count_single);
    }

    public boolean hideSeriesHub() {
        return hideSeriesHub;
    }

    public boolean hideTitle() {
        // True exactly when title is null or empty, the same case in which getTitle returns an
        // empty string.
        return TextUtils.isEmpty(title);
    }

    public boolean showAsBanner(){
        return !TextUtils.isEmpty(thumbnail_size) && thumbnail_size.equals("full_width");
    }

    @Override
    public String getWebShareUrl() {
        return web_share_url;
    }

    @Override
    public String getJsonUrl() {
        return !TextUtils.isEmpty(json_URL) ? json_URL : "";
    }

    public void setWebShareUrl(String slug) {
        web_share_url = slug;
    }

    @Deprecated
    public String getShareSlug() {
        // Example: "my-show" becomes "/my-show"; a null or empty web_share_url gives null.
        return TextUtils.isEmpty(web_share_url) ? null : "/" + web_share_url;
    }

    @Override
    public boolean canDownload() {
        // Returns false at the first non-placeholder episode that cannot download, and otherwise
        // true when the list has any entry. Unlike isDownloaded, a list of only placeholders gives
        // true here.
        boolean result = false;
        for (Episode tmpEpisode : episodes) {
            if (!tmpEpisode.isSeriesPlaceholder() && !tmpEpisode.canDownload()) {
                return result;
            }
        }
        if (episodes.size() > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isDownloaded() {
        boolean result = false;
        // A list of only placeholders, or an empty list, counts as not downloaded.
        if (!isAllPlaceholders()) {
            for (Episode tmpEpisode : episodes) {
                if (!tmpEpisode.isSeriesPlaceholder() && !tmpEpisode.isDownloaded()) {
                    return result;
                }
            }
            if (episodes.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only when the list is non-empty and every episode is a placeholder; an empty list gives
     * false.
     */
    public boolean isAllPlaceholders() {
        boolean result = false;
        for (Episode tmpEpisode : episodes) {
            if (!tmpEpisode.isSeriesPlaceholder()) {
                return result;
            }
        }
        if (episodes.size() > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isDownloading() {
        boolean result = false;
        for (Episode tmpEpisode : episodes) {
            // An episode keeps the result true if it is either downloading or already downloaded,
            // so a series with some episodes done and the rest in progress reports downloading.
            // One episode that is neither makes it false.
            if (!tmpEpisode.isSeriesPlaceholder() && !tmpEpisode.isDownloading() && !tmpEpisode.isDownloaded()) {
                return result;
            }
        }
        if (episodes.size() > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isFavorites() {
        boolean result = false;
        // Every non-placeholder episode must be a favorite; a list of only placeholders, or no
        // episodes, gives false.
        if (!isAllPlaceholders()) {
            for (Episode tmpEpisode : episodes) {
                if (!tmpEpisode.isSeriesPlaceholder() && !tmpEpisode.isFavorites()) {
                    return result;
                }
            }
            if (episodes.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    public boolean contain(Episode episode) {
        boolean result = false;
        for (Episode tmpEpisode : episodes) {
            // Matches by id, not by reference, and stops at the first match.
            if (tmpEpisode.getId() == episode.getId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isFavoriteSeries() {
        return favoriteSeries;
    }

    public void setFavoriteSeries(boolean favoriteSeries) {
        this.favoriteSeries = favoriteSeries;
    }

    @Override
    public boolean canShare() {
        // Needs a non-empty web_share_url, while getWebShareUrl itself can still return null.
        return !TextUtils.isEmpty(web_share_url);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrderRule() {
        return item_order;
    }

    public void setOrderRule(String rule) {
        this.item_order = rule;
    }

    public static List<MediaObject> getMediaList(List<Episode> episodes) {
        List<MediaObject> result = new ArrayList<>();
        // The result is a new list holding the same Episode objects, typed as MediaObject.
        result.addAll(episodes);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor field for field;
        // adding or moving a field on one side alone shifts every later read.
        parcel.writeInt(id);
        parcel.writeInt(series_id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeParcelable(imageAssets, i);
        parcel.writeByte((byte) (hideSeriesHub ? 1 : 0));
        parcel.writeByte((byte) (showAsBanner ? 1 : 0));
        parcel.writeString(web_share_url);
        parcel.writeInt(episode_count);
        parcel.writeString(thumbnail_size);
        parcel.writeString(articleDate);
        parcel.writeString(publicationDate);
        parcel.writeString(created_at);
        parcel.writeByte((byte) (favoriteSeries ? 1 : 0));
        parcel.writeString(item_order);
        parcel.writeString(json_URL);
        // Episodes go last as a typed list and are read back with Episode.CREATOR.
        parcel.writeTypedList(episodes);

    }

    protected Series(Parcel in) {
        id = in.readInt();
        series_id = in.readInt();
        title = in.readString();
        description = in.readString();
        imageAssets = in.readParcelable(Assets.class.getClassLoader());
        hideSeriesHub = in.readByte() != 0;
        showAsBanner = in.readByte() != 0;
        web_share_url = in.readString();
        episode_count = in.readInt();
        thumbnail_size = in.readString();
        articleDate = in.readString();
        publicationDate = in.readString();
        created_at = in.readString();
        favoriteSeries = in.readByte() != 0;
        item_order = in.readString();
        json_URL = in.readString();
        // A fresh list is made before readTypedList fills it, so an unparcelled series always has
        // a non-null episode list.
        episodes = new ArrayList<>();
        in.readTypedList(episodes, Episode.CREATOR);

    }

    /**
     * Android uses this creator to rebuild Series objects from a Parcel and to size arrays of
     * them.
     */
    public static final Parcelable.Creator<Series> CREATOR = new Parcelable.Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };


}
