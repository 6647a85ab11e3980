/*
 * Immutable set of six tag strings built through MetadataBuilder, which turns nulls into "".
 * empty() returns one shared instance, made once from a fresh builder.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The tags of an audio file, made by MetadataBuilder. Every value is "" when absent, never null.
 */
final class Metadata {

    /**
     * Built from a builder with nothing set, so every field is "".
     */
    private static final Metadata EMPTY = new MetadataBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    Metadata(String title, String artist, String album, String year, String duration,
             String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static Metadata empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
