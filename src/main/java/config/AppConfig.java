/*
 * Holds app-wide constants. As static final primitives, they are fixed when the program is built
 * and cannot change at run time.
 */
package config;

/**
 * 整个APP的配置文件
 */
public class AppConfig
{
    public static final boolean isTingBarOverSea = false;

    public static final boolean bFloatWindows = false;

    public static final boolean bJinGuanALongSuo = true;

    public static final boolean bDelTTPOD = true;
    public static final boolean bDelSearchAlbum = true;
    public static final boolean bDelSearchArtist = true;
    public static final boolean bDelTTPODSearch = true;

    public static final int MAX_KEY_SIZE = 5;
}
