package model;

import java.util.List;

import app.album.Album;

/**
 * What an album scan found: the albums in display order, every image, and the ids of the albums
 * shown first (camera, pictures).
 */
public class AlbumResult {
    public List<Album> albums;
    public List<ImageItem> images;
    public List<Integer> specialAlbumIds;
}
