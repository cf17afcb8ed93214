package config;

/**
 * 针对各个项目中源码的管理
 */
public class AppConfigMscSource {
    //new 喜马拉雅
    public static final boolean bNewXimalaya = false;
}
