/*
 * Enumerates the kinds of picture file the wallpaper code distinguishes.
 */
package ru.sytalin.cccp2061.common;

public enum FileTypes
{
    PORT,
    LAND,
    ADS,
    DESC,
    QUOTE
}
