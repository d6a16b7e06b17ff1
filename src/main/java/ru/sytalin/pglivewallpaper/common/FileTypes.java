/*
 * Kinds of picture file; LAND and PORT also name screen orientations.
 */
package ru.sytalin.pglivewallpaper.common;

public enum FileTypes {
    PORT,
    LAND,
    ADS,
    DESC
}
