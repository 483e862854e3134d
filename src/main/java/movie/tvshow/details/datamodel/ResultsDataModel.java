/*
 * Holds one result row scraped by ResultsActivity's DownloadTask and shown by ResultsAdapter.
 */
package movie.tvshow.details.datamodel;

/**
 * One torrent index result: its title, seeds, size and leeches as the index shows them, and url,
 * the address of the result's own page, which holds its magnet link.
 */
public class ResultsDataModel {
    /**
     * Public and filled from the row link's "abs:href", so it is absolute, or "" when the row has
     * no link.
     */
    public String url;
    private String title;
    /**
     * Seeds, size and leeches are the cell text as displayed, so they are never parsed as numbers.
     */
    private String seeds;
    private String size;
    private String leeches;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getSeeds() { return seeds; }
    public void setSeeds(String seeds) { this.seeds = seeds; }

    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }

    public String getLeeches() { return leeches; }
    public void setLeeches(String leeches) { this.leeches = leeches; }
}
