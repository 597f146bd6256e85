/*
 * Turns a series or a bare episode list into an ordered, optionally limited list of episodes
 * according to a rule string. The four ORDER_E_* values choose episode number or creation time and
 * walk a sorted copy from its end or its start; any other rule is ordered as ORDER_E_NUMBER_HL.
 * The worker methods skip placeholders while collecting, then put the first placeholder back at
 * the front when mindPlaceholder is set. For a Series that is all placeholders or marked as a
 * favorite series, the Series variants return its own episode list untouched. The shorter
 * overloads only fill in Integer.MAX_VALUE for limit and true for mindPlaceholder.
 */
package com.priraro.newton.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeriesUtil {

    private static final String TAG = SeriesUtil.class.getSimpleName();
    /**
     * Compared with String.equals: the number pair maps to isMax true for HL and false for LH, and
     * the date pair maps to isDesc true for NEW and false for OLD.
     */
    public static final String ORDER_E_NUMBER_HL = "ep_num_h_l";
    public static final String ORDER_E_NUMBER_LH = "ep_num_l_h";
    public static final String ORDER_E_DATE_NEW = "date_new";
    public static final String ORDER_E_DATE_OLD = "date_old";

    //order rule
    public static List<Episode> sortEpisodesAdvancedByRule(Series series, int limitCount, boolean mindPlaceholder, String orderRule) {
        // Uses the rule passed in, not the series's own item_order; a null series gives a new
        // empty list.
        if (series == null) return new ArrayList<>();
        // All-placeholder and favorite series skip sorting and limit, returning the series's own
        // list object, so changes to the result change the series.
        if (!series.isAllPlaceholders() && !series.isFavoriteSeries()) {
            if (orderRule.equals(SeriesUtil.ORDER_E_NUMBER_HL)) {
                return sortEpisodesNumber(series, true, limitCount, mindPlaceholder);
            } else if (orderRule.equals(SeriesUtil.ORDER_E_NUMBER_LH)) {
                return sortEpisodesNumber(series, false, limitCount, mindPlaceholder);
            } else if (orderRule.equals(SeriesUtil.ORDER_E_DATE_NEW)) {
                return sortEpisodesDate(series, true, limitCount, mindPlaceholder);
            } else if (orderRule.equals(SeriesUtil.ORDER_E_DATE_OLD)) {
                return sortEpisodesDate(series, false, limitCount, mindPlaceholder);
            } else {
                // Unrecognised rules fall back to the ORDER_E_NUMBER_HL ordering.
                return sortEpisodesNumber(series, true, limitCount, mindPlaceholder);
            }
        } else {
            return series.getEpisodes();
        }
    }

    public static List<Episode> sortEpisodesAdvancedByRule(List<Episode> episodes, int limitCount, boolean mindPlaceholder, String orderRule) {
        if (episodes == null) return new ArrayList<>();
        // A bare list has no placeholder or favorite shortcut, so every non-null list is sorted
        // and limited.
        if (orderRule.equals(SeriesUtil.ORDER_E_NUMBER_HL)) {
            return sortEpisodesNumber(episodes, true, limitCount, mindPlaceholder);
        } else if (orderRule.equals(SeriesUtil.ORDER_E_NUMBER_LH)) {
            return sortEpisodesNumber(episodes, false, limitCount, mindPlaceholder);
        } else if (orderRule.equals(SeriesUtil.ORDER_E_DATE_NEW)) {
            return sortEpisodesDate(episodes, true, limitCount, mindPlaceholder);
        } else if (orderRule.equals(SeriesUtil.ORDER_E_DATE_OLD)) {
            return sortEpisodesDate(episodes, false, limitCount, mindPlaceholder);
        } else {
            return sortEpisodesNumber(episodes, true, limitCount, mindPlaceholder);
        }
    }


    //series
    public static List<Episode> sortEpisodesAdvanced(Series series, int limitCount, boolean mindPlaceholder) {

        if (series == null) return new ArrayList<>();

        if (!series.isAllPlaceholders() && !series.isFavoriteSeries()) {
            // The rule is read from the series itself through getOrderRule.
            if (series.getOrderRule().equals(SeriesUtil.ORDER_E_NUMBER_HL)) {
                return sortEpisodesNumber(series, true, limitCount, mindPlaceholder);
            } else if (series.getOrderRule().equals(SeriesUtil.ORDER_E_NUMBER_LH)) {
                return sortEpisodesNumber(series, false, limitCount, mindPlaceholder);
            } else if (series.getOrderRule().equals(SeriesUtil.ORDER_E_DATE_NEW)) {
                return sortEpisodesDate(series, true, limitCount, mindPlaceholder);
            } else if (series.getOrderRule().equals(SeriesUtil.ORDER_E_DATE_OLD)) {
                return sortEpisodesDate(series, false, limitCount, mindPlaceholder);
            } else {
                return sortEpisodesNumber(series, true, limitCount, mindPlaceholder);
            }
        } else {
            return series.getEpisodes();
        }
    }

    public static List<Episode> sortEpisodesAdvanced(List<Episode> episodeList, int limitCount, boolean mindPlaceholder) {
        if (episodeList != null && episodeList.size() != 0) {
            String rule;
            try {
                // Only the first episode's series supplies the rule. If that episode has no
                // series, the NullPointerException is caught and number ordering with isMax true
                // is used.
                rule = episodeList.get(0).getSeries().getOrderRule();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return sortEpisodesNumber(episodeList, true, limitCount, mindPlaceholder);
            }
            if (rule.equals(SeriesUtil.ORDER_E_NUMBER_HL)) {
                return sortEpisodesNumber(episodeList, true, limitCount, mindPlaceholder);
            } else if (rule.equals(SeriesUtil.ORDER_E_NUMBER_LH)) {
                return sortEpisodesNumber(episodeList, false, limitCount, mindPlaceholder);
            } else if (rule.equals(SeriesUtil.ORDER_E_DATE_NEW)) {
                return sortEpisodesDate(episodeList, true, limitCount, mindPlaceholder);
            } else if (rule.equals(SeriesUtil.ORDER_E_DATE_OLD)) {
                return sortEpisodesDate(episodeList, false, limitCount, mindPlaceholder);
            } else {
                return sortEpisodesNumber(episodeList, true, limitCount, mindPlaceholder);
            }
        } else {
            // Null and empty lists both give a new empty list.
            return new ArrayList<>();
        }
    }

    public static List<Episode> sortEpisodesAdvanced(Series series) {
        return sortEpisodesAdvanced(series, Integer.MAX_VALUE, true);
    }

    public static List<Episode> sortEpisodesAdvanced(List<Episode> episodeList) {
        return sortEpisodesAdvanced(episodeList, Integer.MAX_VALUE, true);
    }

    public static List<Episode> sortEpisodesAdvanced(Series series, int limit) {
        return sortEpisodesAdvanced(series, limit, true);
    }

    public static List<Episode> sortEpisodesAdvanced(List<Episode> episodeList, int limit) {
        return sortEpisodesAdvanced(episodeList, limit, true);
    }

    public static List<Episode> sortEpisodesAdvanced(Series series, boolean mindPlaceholder) {
        return sortEpisodesAdvanced(series, Integer.MAX_VALUE, mindPlaceholder);
    }

    public static List<Episode> sortEpisodesAdvanced(List<Episode> episodeList, boolean mindPlaceholder) {
        return sortEpisodesAdvanced(episodeList, Integer.MAX_VALUE, mindPlaceholder);
    }

    //date
    public static List<Episode> sortEpisodesDate(Series series, boolean isDesc, int limit, boolean mindPlaceholder) {
        List<Episode> result;
        List<Episode> episodes;
        if (series == null) return new ArrayList<>();
        if (!series.isAllPlaceholders() && !series.isFavoriteSeries()) {
            result = new ArrayList<>();
            episodes = series.getEpisodes();
            // Sorting a copy leaves the series's stored episode order unchanged.
            List<Episode> classicList = new ArrayList<>(episodes);
            SeriesUtil.sortByDate(classicList);

            if (isDesc) {
                // Walking from the end gives the reverse of the comparator's order.
                for (int i = classicList.size() - 1; i >= 0; i--) {
                    if (!classicList.get(i).isSeriesPlaceholder()) {
                        result.add(classicList.get(i));
                        // Only non-placeholder episodes use up the limit. Example: limit 2 over
                        // five episodes adds two and stops, and a limit of 0 or less still adds
                        // one, because the check comes after the add.
                        limit--;
                        if (limit <= 0) break;
                    }
                }
            } else {
                for (int i = 0; i < classicList.size(); i++) {
                    if (!classicList.get(i).isSeriesPlaceholder()) {
                        result.add(classicList.get(i));
                        limit--;
                        if (limit <= 0) break;
                    }
                }
            }
            // Only the first placeholder is put back, at index 0 and outside the limit, so limit 2
            // with a placeholder gives three items; any other placeholders are dropped.
            Episode placeholder = SeriesUtil.findPlaceholder(series);
            if (placeholder != null && mindPlaceholder) {
                result.add(0, placeholder);
            }
            return result;
        } else {
            return series.getEpisodes();
        }
    }

    public static List<Episode> sortEpisodesDate(List<Episode> episodeList, boolean isDesc, int limit, boolean mindPlaceholder) {
        List<Episode> result;
        if (episodeList == null) return new ArrayList<>();
        result = new ArrayList<>();
        // Same collecting scheme as the Series variant, with no shortcut for placeholders or
        // favorites.
        List<Episode> classicList = new ArrayList<>(episodeList);
        SeriesUtil.sortByDate(classicList);

        if (isDesc) {
            for (int i = classicList.size() - 1; i >= 0; i--) {
                if (!classicList.get(i).isSeriesPlaceholder()) {
                    result.add(classicList.get(i));
                    limit--;
                    if (limit <= 0) break;
                }
            }
        } else {
            for (int i = 0; i < classicList.size(); i++) {
                if (!classicList.get(i).isSeriesPlaceholder()) {
                    result.add(classicList.get(i));
                    limit--;
                    if (limit <= 0) break;
                }
            }
        }
        // The lookup runs on the unsorted input, so the placeholder kept is the first one in the
        // caller's order.
        Episode placeholder = SeriesUtil.findPlaceholder(episodeList);
        if (placeholder != null && mindPlaceholder) {
            result.add(0, placeholder);
        }
        return result;
    }

    //number
    public static List<Episode> sortEpisodesNumber(Series series, boolean isMax, int limit, boolean mindPlaceholder) {
        List<Episode> result;
        List<Episode> episodes;
        if (series == null) return new ArrayList<>();
        if (!series.isAllPlaceholders() && !series.isFavoriteSeries()) {
            result = new ArrayList<>();
            episodes = series.getEpisodes();
            List<Episode> classicList = new ArrayList<>(episodes);
            // Same collecting scheme as sortEpisodesDate, but ordered by
            // Episode.EpisodeNumberComparator.
            SeriesUtil.sortByNumber(classicList);

            if (isMax) {
                // isMax true walks from the end of the sorted copy, giving the reverse of the
                // comparator's order.
                for (int i = classicList.size() - 1; i >= 0; i--) {
                    if (!classicList.get(i).isSeriesPlaceholder()) {
                        result.add(classicList.get(i));
                        limit--;
                        if (limit <= 0) break;
                    }
                }
            } else {
                for (int i = 0; i < classicList.size(); i++) {
                    if (!classicList.get(i).isSeriesPlaceholder()) {
                        result.add(classicList.get(i));
                        limit--;
                        if (limit <= 0) break;
                    }
                }
            }
            Episode placeholder = SeriesUtil.findPlaceholder(series);
            if (placeholder != null && mindPlaceholder) {
                result.add(0, placeholder);
            }
            return result;
        } else {
            return series.getEpisodes();
        }
    }

    public static List<Episode> sortEpisodesNumber(List<Episode> episodeList, boolean isMax, int limit, boolean mindPlaceholder) {
        List<Episode> result;
        if (episodeList == null) return new ArrayList<>();
        result = new ArrayList<>();
        List<Episode> classicList = new ArrayList<>(episodeList);
        SeriesUtil.sortByNumber(classicList);

        if (isMax) {
            for (int i = classicList.size() - 1; i >= 0; i--) {
                if (!classicList.get(i).isSeriesPlaceholder()) {
                    result.add(classicList.get(i));
                    limit--;
                    if (limit <= 0) break;
                }
            }
        } else {
            for (int i = 0; i < classicList.size(); i++) {
                if (!classicList.get(i).isSeriesPlaceholder()) {
                    result.add(classicList.get(i));
                    limit--;
                    if (limit <= 0) break;
                }
            }
        }
        // As in the date variant, the first placeholder of the unsorted input goes to index 0 and
        // does not count toward the limit.
        Episode placeholder = SeriesUtil.findPlaceholder(episodeList);
        if (placeholder != null && mindPlaceholder) {
            result.add(0, placeholder);
        }
        return result;
    }

    private static void sortByNumber(List<Episode> classicList) {
        // Sorts in place; every caller passes its own copy, never the input list.
        Collections.sort(classicList, new Episode.EpisodeNumberComparator());
    }

    private static void sortByDate(List<Episode> classicList) {
        // Collections.sort is stable, so episodes the comparator treats as equal keep their input
        // order.
        Collections.sort(classicList, new Episode.EpisodeCreationTimeComparator());
    }

    public static List<Episode> sortEpisodesNumber(Series series, boolean isMax) {
        // Chains through the three-argument overload, which then adds mindPlaceholder true.
        return sortEpisodesNumber(series, isMax, Integer.MAX_VALUE);
    }

    public static List<Episode> sortEpisodesNumber(List<Episode> episodeList, boolean isMax) {
        return sortEpisodesNumber(episodeList, isMax, Integer.MAX_VALUE);
    }

    public static List<Episode> sortEpisodesNumber(Series series, boolean isMax, int limit) {
        return sortEpisodesNumber(series, isMax, limit, true);
    }

    public static List<Episode> sortEpisodesNumber(List<Episode> episodeList, boolean isMax, int limit) {
        return sortEpisodesNumber(episodeList, isMax, limit, true);
    }

    public static List<Episode> sortEpisodesNumber(Series series, boolean isMax, boolean mindPlaceholder) {
        return sortEpisodesNumber(series, isMax, Integer.MAX_VALUE, mindPlaceholder);
    }

    public static List<Episode> sortEpisodesNumber(List<Episode> episodeList, boolean isMax, boolean mindPlaceholder) {
        return sortEpisodesNumber(episodeList, isMax, Integer.MAX_VALUE, mindPlaceholder);
    }

    public static Episode findPlaceholder(Series series) {
        // Returns the first placeholder in stored order, or null when there is none.
        List<Episode> episodes = series.getEpisodes();
        for (Episode episode : episodes) {
            if (episode.isSeriesPlaceholder()) return episode;
        }
        return null;
    }

    public static Episode findPlaceholder(List<Episode> episodeList) {
        for (Episode episode : episodeList) {
            if (episode.isSeriesPlaceholder()) return episode;
        }
        return null;
    }

    public static List<Episode> excludeSeries(List<MediaObject> episodes) {
        List<Episode> result = new ArrayList<>();
        // Null input gives an empty list rather than null.
        if (episodes == null) return result;
        for (MediaObject tmpEpisode : episodes) {
            // Keeps the items whose isEpisode() is true and casts them; a Series answers false
            // there, so series entries are dropped.
            if (tmpEpisode.isEpisode()) result.add((Episode) tmpEpisode);
        }
        return result;
    }

    public static  List<MediaObject> convert(List<Episode> episodes) {
        // Same as Series.getMediaList: a new list of the same Episode objects, typed as
        // MediaObject.
        List<MediaObject> result = new ArrayList<>();
        result.addAll(episodes);
        return result;
    }
}
