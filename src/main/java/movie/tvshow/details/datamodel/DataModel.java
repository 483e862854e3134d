/*
 * Gives the model for one row of every list and detail row adapter. The adapters read id and
 * media_type straight from the public fields. The other values are read through getters.
 */
package movie.tvshow.details.datamodel;

/**
 * One row of a movie, TV show or person list. For cast and crew rows, title holds the character
 * or job and original_title the name; for trailers, id holds the video key.
 */
public class DataModel {
    /**
     * Always a String, since the details screens read it back with getStringExtra.
     */
    public String id;
    public String media_type;
    private String title;
    private String original_title;
    private String release_date;
    /**
     * Vote values are kept as text, exactly as they will be displayed.
     */
    private String vote_average;
    private String vote_count;
    /**
     * DetailsRowAdapter loads this as given, so it must hold a full image address.
     */
    private String poster_path;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getMedia_type() { return media_type; }
    public void setMedia_type(String media_type) { this.media_type = media_type; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getOriginal_title() { return original_title; }
    public void setOriginal_title(String original_title) { this.original_title = original_title; }

    public String getRelease_date() { return release_date; }
    public void setRelease_date(String release_date) { this.release_date = release_date; }

    public String getVote_average() { return vote_average; }
    public void setVote_average(String vote_average) { this.vote_average = vote_average; }

    public String getVote_count() { return vote_count; }
    public void setVote_count(String vote_count) { this.vote_count = vote_count; }

    public String getPoster_path() { return poster_path; }
    public void setPoster_path(String poster_path) { this.poster_path = poster_path; }
}
