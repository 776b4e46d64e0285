/*
 * Fetcher fills one field per tag; there is no comment tag.
 */
package com.soltazo.anmsoun;

/**
 * The tags read from a track's source; a tag the source lacks is null.
 */
public class TrackInfo {

    public String title;
    public String artist;
    public String album;
    public String year;
    public String genre;
}
