package tech.velsaria.chat;

/**
 * BuildConfig с конфигурационными константами сборки.
 *
 *   - ROCKETCHAT_URL:  базовый URL Rocket.Chat
 *   - AXONBOS_API_URL: базовый URL AxonBOS API
 *   - DEBUG: признак дебажной сборки
 */
public final class BuildConfig {

    /** base URL Rocket.Chat */
    public static final String ROCKETCHAT_URL = "http://203.0.113.10:3100";

    /** base URL AxonBOS API */
    public static final String AXONBOS_API_URL = "http://203.0.113.10:8200";

    /** признак дебажной сборки */
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    /** applicationId */
    public static final String APPLICATION_ID = "tech.velsaria.chat";

    /** build type */
    public static final String BUILD_TYPE = "debug";

    /** version code */
    public static final int VERSION_CODE = 1;

    /** version name */
    public static final String VERSION_NAME = "1.0.0";
}
