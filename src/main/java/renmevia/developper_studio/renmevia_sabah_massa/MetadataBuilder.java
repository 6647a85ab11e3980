/*
 * Fluent builder for Metadata. Each setter stores its value, or "" for null, and returns the same
 * builder so calls chain. build() copies the current six values into a new Metadata and can be
 * called again after more sets.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Collects the tags read from a file; a null tag becomes "".
 */
final class MetadataBuilder {

    /**
     * The "" defaults mean a tag never set also ends up empty rather than null.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    MetadataBuilder setTitle(String value) {
        title = orEmpty(value);
        return this;
    }

    MetadataBuilder setArtist(String value) {
        artist = orEmpty(value);
        return this;
    }

    MetadataBuilder setAlbum(String value) {
        album = orEmpty(value);
        return this;
    }

    MetadataBuilder setYear(String value) {
        year = orEmpty(value);
        return this;
    }

    MetadataBuilder setDuration(String value) {
        duration = orEmpty(value);
        return this;
    }

    MetadataBuilder setGenre(String value) {
        genre = orEmpty(value);
        return this;
    }

    Metadata build() {
        return new Metadata(title, artist, album, year, duration, genre);
    }

    private static String orEmpty(String value) {
        return (value != null) ? value : "";
    }
}
