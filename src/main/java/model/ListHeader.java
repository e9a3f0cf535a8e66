package model;

/**
 * A full-width header row of the local skin grid.
 */
public class ListHeader {
}
