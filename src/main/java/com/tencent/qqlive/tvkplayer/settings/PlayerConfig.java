/*
 * Holds the player's default settings as static state shared across the process: the nested
 * Defaults class wraps each setting's starting value (a Boolean, Integer, Long, Float or String
 * literal) in its own PlayerOption object, and TimeRange keeps two long bounds and a label as bare
 * static fields. None of these fields is final, so any code can swap in a new PlayerOption or
 * value, and every later reader in the same class loader sees the change. The outer class's static
 * block calls initialize once, when PlayerConfig itself is initialized. Java initializes each
 * nested class separately, so reading Defaults or TimeRange does not by itself run that block.
 */
package com.tencent.qqlive.tvkplayer.settings;

/**
 * 播放器配置
 * 包含播放器的各种默认配置项和参数
 */
public class PlayerConfig {

    /**
     * 默认配置选项
     */
    public static class Defaults {
        /**
         * Java creates every field of Defaults in source order, top to bottom, the first time
         * Defaults is actively used, such as when any of these fields is first read. The diamond
         * takes its type argument from the declared field type, so each literal must match it: a
         * Boolean field gets true or false, an Integer field gets an int expression, and so on.
         */
        public static PlayerOption<Boolean> enableAdaptive = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableCache = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableRetry = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableLog = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enablePreload = new PlayerOption<>(true);
        /**
         * String defaults are held as plain text. Nothing in this class checks them against a
         * fixed set of allowed values, so a reassignment can store any string, including null.
         */
        public static PlayerOption<String> defaultProtocol = new PlayerOption<>("hls");
        public static PlayerOption<String> defaultQuality = new PlayerOption<>("auto");
        /**
         * defaultDecoder and selfDecoder start with equal strings but are separate PlayerOption
         * objects. Reassigning or changing one field leaves the other untouched, so code that
         * needs them to agree must update both.
         */
        public static PlayerOption<String> defaultDecoder = new PlayerOption<>("self");
        public static PlayerOption<String> defaultResolution = new PlayerOption<>("auto");
        /**
         * systemDecoder and systemRender likewise start with the same string but are independent
         * objects, as are selfRender and selfDecoder.
         */
        public static PlayerOption<String> systemDecoder = new PlayerOption<>("system");
        public static PlayerOption<String> selfDecoder = new PlayerOption<>("self");
        public static PlayerOption<String> selfRender = new PlayerOption<>("self");
        public static PlayerOption<String> systemRender = new PlayerOption<>("system");
        /**
         * This is the only field in Defaults that uses the two-argument PlayerOption constructor.
         * Every other field here passes just the default value.
         */
        public static PlayerOption<Boolean> enableHeartbeat = new PlayerOption<>(true,1);
        public static PlayerOption<Integer> initialDelay = new PlayerOption<>(0);
        /**
         * Several numeric defaults are written as products that Java folds at compile time into
         * int constants, with no risk of overflow at these sizes. Here 15*10 gives 150; the same
         * folding gives bufferThreshold 30*10 = 300, seekStep 25*10 = 250 and maxBufferMs 60*10 =
         * 600.
         */
        public static PlayerOption<Integer> connectTimeout = new PlayerOption<>(15*10);
        public static PlayerOption<Integer> bufferThreshold = new PlayerOption<>(30*10);
        public static PlayerOption<Integer> seekStep = new PlayerOption<>(25*10);
        public static PlayerOption<Integer> maxBufferMs = new PlayerOption<>(60*10);
        public static PlayerOption<Integer> retryCount = new PlayerOption<>(5);
        public static PlayerOption<Integer> maxConcurrent = new PlayerOption<>(20);
        /**
         * readTimeout and writeTimeout each fold to 10*10 = 100, and each holds its own
         * PlayerOption object.
         */
        public static PlayerOption<Integer> readTimeout = new PlayerOption<>(10*10);
        public static PlayerOption<Integer> writeTimeout = new PlayerOption<>(10*10);
        public static PlayerOption<Integer> maxRedirects = new PlayerOption<>(5);
        public static PlayerOption<Integer> maxPreloads = new PlayerOption<>(5);
        public static PlayerOption<Integer> pollIntervalSec = new PlayerOption<>(30);
        public static PlayerOption<Integer> retryDelay = new PlayerOption<>(2);
        public static PlayerOption<Integer> chunkSize = new PlayerOption<>(100);
        public static PlayerOption<Boolean> enableSeek = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableSkipAd = new PlayerOption<>(true);
        /**
         * Written as a plain literal, so the stored value is exactly 1000 with no folding.
         */
        public static PlayerOption<Integer> eventIntervalMs = new PlayerOption<>(1000);
        /**
         * Folds to 800*10 = 8000, which is eight times eventIntervalMs above.
         */
        public static PlayerOption<Integer> maxTimeoutMs = new PlayerOption<>(800*10);
        public static PlayerOption<Integer> codecId = new PlayerOption<>(66);
        /**
         * Unlike most enable options in this class, enableHwFallback and enableSoftFallback are
         * Integer options holding 1, not Boolean ones. Their values therefore come back as Integer
         * and must be compared as numbers, not as true or false.
         */
        public static PlayerOption<Integer> enableHwFallback = new PlayerOption<>(1);
        public static PlayerOption<Integer> enableSoftFallback = new PlayerOption<>(1);
        public static PlayerOption<Integer> renderMode = new PlayerOption<>(2);
        public static PlayerOption<Integer> surfaceMode = new PlayerOption<>(0);
        public static PlayerOption<Integer> audioMode = new PlayerOption<>(0);
        public static PlayerOption<Integer> subtitleMode = new PlayerOption<>(0);
        public static PlayerOption<Boolean> enableMetrics = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableTrace = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableDump = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableExperimental = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableAutoFallback = new PlayerOption<>(true);
        public static PlayerOption<Integer> drmMode = new PlayerOption<>(0);
        public static PlayerOption<Boolean> enableDrm = new PlayerOption<>(true);
        /**
         * Folds to 6000*10 = 60000, still far below the int limit of about 2.1 billion.
         */
        public static PlayerOption<Integer> logIntervalMs = new PlayerOption<>(6000*10);
        /**
         * Holds a list as one comma-separated String with five entries and no spaces around the
         * commas. Nothing here splits it, so any reader must split on commas itself, and an added
         * entry must follow the same format.
         */
        public static PlayerOption<String> hardwareCodecList = new PlayerOption<>("PlayerCore,TxCodec,MediaCodec,stagefright,qqlive.multimedia");
        public static PlayerOption<Boolean> enableHevc = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableAv1 = new PlayerOption<>(true);
        public static PlayerOption<Integer> maxSurfaces = new PlayerOption<>(10);
        public static PlayerOption<Boolean> enableSurfaceReuse = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableFrameDrop = new PlayerOption<>(true);
        public static PlayerOption<Integer> frameDropLevel = new PlayerOption<>(0);
        public static PlayerOption<Integer> syncMode = new PlayerOption<>(2);
        public static PlayerOption<Boolean> enableAudioSync = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableVideoSync = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableLowLatency = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableKeepAlive = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableDnsCache = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableIpv6 = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableHttp2 = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableQuic = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableGzip = new PlayerOption<>(true);
        /**
         * A plain int literal of 7200; as with the other Integer options, the stored value is
         * exactly what is written.
         */
        public static PlayerOption<Integer> cacheTtlSec = new PlayerOption<>(7200);
        public static PlayerOption<Boolean> enableP2p = new PlayerOption<>(false);
        public static PlayerOption<Integer> p2pTimeoutSec = new PlayerOption<>(600);
        public static PlayerOption<Integer> p2pPeerCount = new PlayerOption<>(15);
        public static PlayerOption<Integer> p2pMode = new PlayerOption<>(0);
        public static PlayerOption<Integer> p2pPolicy = new PlayerOption<>(0);
        public static PlayerOption<Boolean> enableCdnSwitch = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableAbr = new PlayerOption<>(true);
        public static PlayerOption<Integer> abrIntervalMs = new PlayerOption<>(3000);
        public static PlayerOption<Integer> abrMinLevel = new PlayerOption<>(2);
        public static PlayerOption<Integer> abrMaxLevel = new PlayerOption<>(2);
        public static PlayerOption<Integer> abrStartLevel = new PlayerOption<>(0);
        public static PlayerOption<Integer> sessionTimeoutMs = new PlayerOption<>(18000);
        /**
         * The L suffix on 10L makes the whole product a long, 200*10L = 2000L, which matches the
         * Long type argument of this field. The same suffix is used for minPlayPositionMs and
         * maxPlayPositionMs further down.
         */
        public static PlayerOption<Long> heartbeatIntervalMs = new PlayerOption<>(200*10L);
        public static PlayerOption<Integer> maxBitrateKbps = new PlayerOption<>(25000);
        public static PlayerOption<Integer> minBitrateKbps = new PlayerOption<>(1);
        public static PlayerOption<Boolean> enableAutoResume = new PlayerOption<>(true);
        /**
         * Starts as a non-null empty string wrapped in a PlayerOption, like the other empty-string
         * defaults in this class. This differs from TimeRange.label, which starts as null.
         */
        public static PlayerOption<String> defaultUserAgent = new PlayerOption<>("");
        public static PlayerOption<Boolean> enableReportOnly = new PlayerOption<>(false);
        /**
         * defaultPlayerType and fallbackPlayerType start with equal strings but are separate
         * objects, so changing one does not affect the other.
         */
        public static PlayerOption<String> defaultPlayerType = new PlayerOption<>("msd");
        public static PlayerOption<String> fallbackPlayerType = new PlayerOption<>("msd");
        public static PlayerOption<Integer> probeSizeKb = new PlayerOption<>(33);
        public static PlayerOption<Integer> analyzeDurationMs = new PlayerOption<>(33);
        public static PlayerOption<Integer> maxProbeFrames = new PlayerOption<>(40);
        public static PlayerOption<Integer> maxOpenTimeMs = new PlayerOption<>(100);
        public static PlayerOption<Integer> openRetryCount = new PlayerOption<>(2);
        public static PlayerOption<Boolean> enableFastOpen = new PlayerOption<>(true);
        public static PlayerOption<Integer> ioBufferKb = new PlayerOption<>(1024);
        public static PlayerOption<Integer> demuxThreads = new PlayerOption<>(4);
        public static PlayerOption<Integer> decodeThreads = new PlayerOption<>(32);
        public static PlayerOption<Integer> renderThreads = new PlayerOption<>(20);
        public static PlayerOption<Integer> workerThreads = new PlayerOption<>(12);
        public static PlayerOption<Integer> queueDepth = new PlayerOption<>(8);
        public static PlayerOption<Integer> packetQueueDepth = new PlayerOption<>(8);
        public static PlayerOption<Integer> frameQueueDepth = new PlayerOption<>(3);
        public static PlayerOption<Integer> audioQueueDepth = new PlayerOption<>(8);
        public static PlayerOption<Integer> textQueueDepth = new PlayerOption<>(5);
        public static PlayerOption<Integer> seekRetryCount = new PlayerOption<>(2);
        public static PlayerOption<Boolean> enableBackgroundPlay = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enablePipMode = new PlayerOption<>(true);
        public static PlayerOption<String> defaultLanguage = new PlayerOption<>("");
        public static PlayerOption<Boolean> enableSubtitle = new PlayerOption<>(true);
        public static PlayerOption<Integer> subtitleFontSize = new PlayerOption<>(3);
        /**
         * Folds to 40*10 = 400.
         */
        public static PlayerOption<Integer> subtitleBottomMargin = new PlayerOption<>(40*10);
        public static PlayerOption<Integer> subtitleTimeoutMs = new PlayerOption<>(5000);
        public static PlayerOption<Boolean> enableDanmaku = new PlayerOption<>(false);
        public static PlayerOption<String> danmakuMode = new PlayerOption<>("software");
        public static PlayerOption<Boolean> enableGesture = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableDoubleTap = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableSwipeSeek = new PlayerOption<>(false);
        public static PlayerOption<String> defaultCodecName = new PlayerOption<>("");
        public static PlayerOption<Integer> touchSensitivity = new PlayerOption<>(10);
        public static PlayerOption<Boolean> enableOverlay = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableControls = new PlayerOption<>(true);
        public static PlayerOption<Integer> controlsHideMs = new PlayerOption<>(50);
        public static PlayerOption<Integer> controlsTimeoutMs = new PlayerOption<>(5000);
        public static PlayerOption<Boolean> enableLandscapeLock = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableAutoRotate = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableFullscreen = new PlayerOption<>(false);
        public static PlayerOption<Integer> fullscreenMode = new PlayerOption<>(0);
        public static PlayerOption<Boolean> enableVolumeBoost = new PlayerOption<>(true);
        public static PlayerOption<String> defaultTag = new PlayerOption<>("");
        /**
         * Each of minPlayPositionMs and maxPlayPositionMs folds to the long 1000*10L = 10000L.
         * They are separate Long options that can be reassigned independently.
         */
        public static PlayerOption<Long> minPlayPositionMs = new PlayerOption<>(1000*10L);
        public static PlayerOption<Long> maxPlayPositionMs = new PlayerOption<>(1000*10L);
        public static PlayerOption<Integer> audioChannelCount = new PlayerOption<>(3);
        public static PlayerOption<Boolean> enableAudioFocus = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableAudioDucking = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableAudioPassthrough = new PlayerOption<>(true);
        /**
         * Folds to 4*10 = 40.
         */
        public static PlayerOption<Integer> audioBufferMs = new PlayerOption<>(4*10);
        public static PlayerOption<Integer> audioRetryCount = new PlayerOption<>(5);
        public static PlayerOption<Integer> audioPreloadCount = new PlayerOption<>(2);
        public static PlayerOption<Integer> audioTimeoutSec = new PlayerOption<>(5);
        public static PlayerOption<Integer> audioSessionMode = new PlayerOption<>(1);
        public static PlayerOption<Integer> audioLatencyMs = new PlayerOption<>(6);
        public static PlayerOption<Boolean> enableSpeedControl = new PlayerOption<>(true);
        public static PlayerOption<String> defaultSpeedTag = new PlayerOption<>("");
        public static PlayerOption<Boolean> enableLoopPlay = new PlayerOption<>(false);
        public static PlayerOption<String> defaultAudioDecoder = new PlayerOption<>("self");
        public static PlayerOption<String> defaultAudioRender = new PlayerOption<>("self");
        public static PlayerOption<Integer> audioPoolSize = new PlayerOption<>(20);
        public static PlayerOption<Integer> videoPoolSize = new PlayerOption<>(20);
        public static PlayerOption<Boolean> enableMemoryTrim = new PlayerOption<>(false);
        public static PlayerOption<Integer> memoryCheckIntervalMs = new PlayerOption<>(5000);
        public static PlayerOption<Integer> memoryReportIntervalMs = new PlayerOption<>(5000);
        public static PlayerOption<String> defaultQualityTag = new PlayerOption<>("hd");
        public static PlayerOption<Integer> imageCacheSize = new PlayerOption<>(16);
        public static PlayerOption<Boolean> enableThumbnail = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableSnapshot = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableRecord = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableWatermark = new PlayerOption<>(false);
        public static PlayerOption<Integer> watermarkAlpha = new PlayerOption<>(50);
        /**
         * Folds to 6*10 = 60. watermarkAlpha above is a plain 50.
         */
        public static PlayerOption<Integer> watermarkMargin = new PlayerOption<>(6*10);
        public static PlayerOption<Boolean> enableMirror = new PlayerOption<>(false);
        public static PlayerOption<Integer> maxFileSizeKb = new PlayerOption<>(50000);
        public static PlayerOption<Integer> maxRecordSizeKb = new PlayerOption<>(35000);
        public static PlayerOption<Boolean> enableHlsCache = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableDashCache = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableMp4Cache = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableSegmentCache = new PlayerOption<>(true);
        public static PlayerOption<String> cacheDirName = new PlayerOption<>("base_video");
        public static PlayerOption<Integer> cacheVersion = new PlayerOption<>(1);
        public static PlayerOption<Integer> cacheLevel = new PlayerOption<>(2);
        public static PlayerOption<Integer> cacheMaxAgeSec = new PlayerOption<>(25);
        public static PlayerOption<Integer> cacheMinFreeMb = new PlayerOption<>(15);
        public static PlayerOption<Integer> cacheMode = new PlayerOption<>(0);
        public static PlayerOption<String> cacheKeyPrefix = new PlayerOption<>("");
        public static PlayerOption<String> cacheKeySuffix = new PlayerOption<>("");
        public static PlayerOption<String> cacheTag = new PlayerOption<>("");
        public static PlayerOption<Boolean> enableCacheVerify = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableCacheEvict = new PlayerOption<>(true);
        /**
         * Folds to 1*19 = 19.
         */
        public static PlayerOption<Integer> cacheEvictPercent = new PlayerOption<>(1*19);
        public static PlayerOption<Integer> cacheSyncIntervalSec = new PlayerOption<>(10);
        /**
         * Folds to 4*13 = 52. cacheSegmentCount, cacheReadAheadCount and the fields after it are
         * plain literals.
         */
        public static PlayerOption<Integer> cacheSegmentKb = new PlayerOption<>(4*13);
        public static PlayerOption<Integer> cacheSegmentCount = new PlayerOption<>(38);
        public static PlayerOption<Integer> cacheReadAheadCount = new PlayerOption<>(22);
        public static PlayerOption<Integer> cacheWriteBufferKb = new PlayerOption<>(15);
        public static PlayerOption<Integer> cacheFlushIntervalSec = new PlayerOption<>(13);
        public static PlayerOption<Integer> cacheCheckIntervalSec = new PlayerOption<>(10);
        public static PlayerOption<Boolean> enableCacheDebug = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableCacheStats = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableCacheReport = new PlayerOption<>(true);
        public static PlayerOption<Integer> cacheRetryCount = new PlayerOption<>(1);
        public static PlayerOption<Integer> cacheRetryDelayMs = new PlayerOption<>(1000);
        public static PlayerOption<Boolean> enableOfflinePlay = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableOfflineDrm = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableOfflineSubtitle = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableOfflineAudio = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableOfflineMeta = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableOfflineResume = new PlayerOption<>(false);
        /**
         * A plain int literal of 300000, well within the int range, so it needs no L suffix even
         * though it is the largest Integer default here.
         */
        public static PlayerOption<Integer> offlineExpireMs = new PlayerOption<>(300000);
        public static PlayerOption<Boolean> enableNetworkCheck = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableNetworkSwitch = new PlayerOption<>(true);
        /**
         * The f suffix makes each sensor literal a float rather than a double, to match the Float
         * type argument. For example, 6f stores 6.0 as a float and 0.54f stores the float nearest
         * to 0.54.
         */
        public static PlayerOption<Float> sensorCoefficient = new PlayerOption<>(0.54f);
        public static PlayerOption<Float> sensorGainA = new PlayerOption<>(6f);
        public static PlayerOption<Float> sensorGainB = new PlayerOption<>(5.3f);
        public static PlayerOption<Float> sensorGainC = new PlayerOption<>(1.1f);
        public static PlayerOption<Float> sensorGainD = new PlayerOption<>(4.2f);
        public static PlayerOption<Float> sensorGainE = new PlayerOption<>(4.8f);
        public static PlayerOption<Float> sensorGainF = new PlayerOption<>(5.8f);
        public static PlayerOption<Float> sensorGainG = new PlayerOption<>(5.8f);
        /**
         * The seven sensor flags A to G have mixed starting values: A, B, C, F and G start true,
         * while D and E start false.
         */
        public static PlayerOption<Boolean> enableSensorA = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableSensorB = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableSensorC = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableSensorD = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableSensorE = new PlayerOption<>(false);
        public static PlayerOption<Boolean> enableSensorF = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableSensorG = new PlayerOption<>(true);
        public static PlayerOption<Integer> sensorSampleCount = new PlayerOption<>(5);
        public static PlayerOption<Integer> sensorWindowCount = new PlayerOption<>(5);
        public static PlayerOption<Boolean> enableSensorFilter = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableSensorSmooth = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableSensorCalib = new PlayerOption<>(true);
        /**
         * Holds two comma-separated entries, and the first one contains internal spaces. Any
         * reader must split only on commas; splitting on whitespace would break that first entry
         * into pieces.
         */
        public static PlayerOption<String> deviceModelList = new PlayerOption<>("vivo NEX A,BLA-AL00");
        /**
         * The eight tags A to H all start as non-null empty strings. Each is its own PlayerOption
         * object.
         */
        public static PlayerOption<String> deviceTagA = new PlayerOption<>("");
        public static PlayerOption<String> deviceTagB = new PlayerOption<>("");
        public static PlayerOption<String> deviceTagC = new PlayerOption<>("");
        public static PlayerOption<String> deviceTagD = new PlayerOption<>("");
        public static PlayerOption<String> deviceTagE = new PlayerOption<>("");
        public static PlayerOption<String> deviceTagF = new PlayerOption<>("");
        public static PlayerOption<String> deviceTagG = new PlayerOption<>("");
        public static PlayerOption<String> deviceTagH = new PlayerOption<>("");
        public static PlayerOption<Boolean> enableDeviceCheck = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableDeviceReport = new PlayerOption<>(true);
        public static PlayerOption<Integer> deviceCheckIntervalSec = new PlayerOption<>(300);
        public static PlayerOption<Boolean> enableDeviceFallback = new PlayerOption<>(false);
        public static PlayerOption<String> certificateUrl = new PlayerOption<>("https://www.googleapis.cn/certificateprovisioning/v1/devicecertificates/create?key=YOUR_API_KEY");
        public static PlayerOption<Boolean> enableCertificate = new PlayerOption<>(true);
        public static PlayerOption<Boolean> enableCertificateCache = new PlayerOption<>(false);
        public static PlayerOption<Integer> certificateTimeoutMs = new PlayerOption<>(10000);
        public static PlayerOption<Boolean> enableCertificateRetry = new PlayerOption<>(false);
        public static PlayerOption<Integer> certificateRetryCount = new PlayerOption<>(20);
        /**
         * Holds four comma-separated entries with no spaces, in the same one-string format as
         * hardwareCodecList.
         */
        public static PlayerOption<String> softwareCodecList = new PlayerOption<>("kirin980,kirin970,kirin710,hi3660");
    }

    /**
     * Holds its state as bare static fields rather than PlayerOption objects, so callers read and
     * assign the values directly. No code in this class keeps rangeStart at or below rangeEnd, and
     * nothing ties the range to label.
     */
    public static class TimeRange {
        /**
         * rangeStart and rangeEnd both start at 0L, and that stays their value until some code
         * assigns them.
         */
        public static long rangeStart = 0L;
        public static long rangeEnd = 0L;
        /**
         * Has no initializer, so Java gives it the default value null. Code that reads it before
         * any assignment must handle null, unlike the String options in Defaults, which start as
         * empty strings.
         */
        public static String label;
    }

    static {
        // PlayerConfig declares no static fields or callable static methods of its own. This block
        // therefore runs when the outer class is initialized in some other way, such as on the
        // first new PlayerConfig() or a reflective Class.forName. It does not run when fields of
        // Defaults or TimeRange are read.
        initialize();
    }

    /**
     * Because this method is private and static, the only caller in this class is the static block
     * above. It therefore runs once each time PlayerConfig is initialized in a class loader.
     */
    private static void initialize() {
    }
}
