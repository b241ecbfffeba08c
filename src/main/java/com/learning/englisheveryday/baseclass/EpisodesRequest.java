/*
 * Fetches a page of the episode list from the OData service on a background thread and turns each
 * JSON entry into an Episode for the listener. An optional query string argument is appended to
 * the endpoint and the reply is read whole. Its "@odata.nextLink" is kept in a field, and each
 * item of "value" gets its id, name, dates, file and thumbnail URLs, summary, and a display name
 * derived from its category code. A network failure gives the listener null; a JSON error stops
 * parsing and the episodes parsed so far are delivered.
 */
package com.learning.englisheveryday.baseclass;

import android.content.Context;
import android.os.AsyncTask;

import com.learning.englisheveryday.MainActivity;
import com.learning.englisheveryday.interfaces.onLoadEpisodesComplete;
import com.learning.englisheveryday.model.Episode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodesRequest extends AsyncTask<String, Void, ArrayList<Episode>> {
    Exception mException = null;
    JSONArray episodes = null;
    String TAG_EPISODE = "Episode";
    ArrayList<Episode> arrEpisode = null;
    /**
     * The server's link to the following page; it stays empty when the reply has none.
     */
    String nextLink = "";
    Boolean isLoadMore = false;
    private onLoadEpisodesComplete listener;
    /**
     * The constructor casts the context, so any context other than a MainActivity throws
     * ClassCastException.
     */
    MainActivity activity;

    public EpisodesRequest(Context context, onLoadEpisodesComplete listener) {
        activity = (MainActivity) context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mException = null;
    }

    @Override
    protected ArrayList<Episode> doInBackground(String... params) {

        String query = null;
        if (params.length > 0) {
            query = params[0];
        }
        String urlString = "";
        // The argument is the query part without "?"; for example "$top=10" is requested as
        // BBCEpisodes?$top=10.
        if (query != null && query != "") {
            urlString = "http://www.learning-feed.example/odata/BBCEpisodes?" + query;
        } else {
            urlString = "http://www.learning-feed.example/odata/BBCEpisodes";
        }
        HttpURLConnection urlConnection = null;
        URL url = null;
        String resultToDisplay = "";
        InputStream in = null;


        try {
            arrEpisode = new ArrayList<>();
            url = new URL(urlString);
            // getInputStream sends the request; an HTTP error status throws, and the outer catch
            // returns null.
            urlConnection = (HttpURLConnection) url.openConnection();
            in = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                total.append(line).append('\n');
            }
            reader.close();

            resultToDisplay = total.toString();
            JSONObject jsonresultObject = null;
            try {
                jsonresultObject = new JSONObject(resultToDisplay);
                if (!jsonresultObject.isNull("@odata.nextLink")) {
                    try {
                        nextLink = jsonresultObject.getString("@odata.nextLink");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONArray arrayEpisodes = jsonresultObject.getJSONArray("value");
                for (int index = 0; index < arrayEpisodes.length(); index++) {
                    JSONObject jsonObjectEpisode = arrayEpisodes.getJSONObject(index);
                    Episode episode = new Episode();
                    episode.setId(jsonObjectEpisode.getString("Id"));
                    episode.setEpisodeName(jsonObjectEpisode.getString("EpisodeName"));
                    // The result is discarded, but the call throws when the key is missing, which
                    // ends parsing of the list.
                    jsonObjectEpisode.getString("PublishedDate");

                    // getString turns a JSON null into the text "null", so that text is excluded
                    // as well.
                    if (!jsonObjectEpisode.isNull("PublishedDate") && !"null".equals(jsonObjectEpisode.getString("PublishedDate"))) {
                        // The first 10 characters are the yyyy-MM-dd part of the timestamp.
                        episode.setPublishedDate(jsonObjectEpisode.getString("PublishedDate").substring(0, 10));
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The first 21 characters get "+0000" appended; the pattern has no
                        // fraction or zone, and parse reads from the start and ignores the
                        // trailing text, so it reads up to the seconds as UTC. A value shorter
                        // than 21 characters throws StringIndexOutOfBoundsException, which the
                        // outer catch turns into null.
                        String originalPublishDate = jsonObjectEpisode.getString("PublishedDate").substring(0, 21) + "+0000";
                        try {
                            episode.setOriginalPublishedDate(formatter.parse(originalPublishDate));
                        } catch (ParseException e) {
                            // The fallback reads year, month, day, hour and minute from fixed
                            // positions and builds a Date in the device's local zone; the
                            // constructor counts years from 1900 and months from 0.
                            String dateStr = originalPublishDate.substring(0, 21);
                            int year = Integer.parseInt(dateStr.substring(0, 4));
                            int month = Integer.parseInt(dateStr.substring(5, 7));
                            int date = Integer.parseInt(dateStr.substring(8, 10));
                            int hour = Integer.parseInt(dateStr.substring(11, 13));
                            int minute = Integer.parseInt(dateStr.substring(14, 16));
                            episode.setOriginalPublishedDate(new Date(year - 1900, month - 1, date, hour, minute));
                        }
                    }

                    if (!jsonObjectEpisode.isNull("FileUrl")) {
                        episode.setFileUrl(jsonObjectEpisode.getString("FileUrl"));
                    }
                    // ThumbImage, Summary and Category are required; a missing key throws and ends
                    // parsing.
                    episode.setThumbImage(jsonObjectEpisode.getString("ThumbImage"));
                    String summary = jsonObjectEpisode.getString("Summary");
                    if (summary != null && !summary.equals("null")) {
                        episode.setSummary(summary);
                    } else {
                        episode.setSummary("");
                    }
                    String category = jsonObjectEpisode.getString("Category");
                    episode.setCategory(category);
                    // Known codes map to a series name; any other code gets the general label.
                    switch (category) {
                        case "6M":
                            episode.setCategoryName("6 Minute English");
                            break;
                        case "LGH":
                            episode.setCategoryName("Lingohack");
                            break;
                        case "TEWS":
                            episode.setCategoryName("The English we speak");
                            break;
                        case "6MVB":
                            episode.setCategoryName("6 Minute Vocabulary Basic");
                            break;
                        case "6MVI":
                            episode.setCategoryName("6 Minute Vocabulary Intermediate");
                            break;
                        case "6MGB":
                            episode.setCategoryName("6 Minute Grammar Basic");
                            break;
                        case "6MGI":
                            episode.setCategoryName("6 Minute Grammar Intermediate");
                            break;
                        default:
                            episode.setCategoryName("BBC Learning English");
                            break;
                    }

                    arrEpisode.add(episode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        // Holds every episode parsed before any JSON error.
        return arrEpisode;
    }


    @Override
    protected void onPostExecute(ArrayList<Episode> episodes) {

        super.onPostExecute(episodes);
        // Runs on the UI thread; episodes is null when the request failed.
        listener.onLoadEpisodesComplete(episodes);
    }
}
