/*
 * Holds the program's settings as public static fields with starting values and no logic. None of
 * the fields is final, so code in the package can change any of them while the program runs.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class GameConfig {
    /**
     * ScreenConfig starts with the same size, but its fields are separate, so changing a value in
     * one class leaves the other class's value as it was.
     */
    public static int screenWidth = 320;
    public static int screenHeight = 480;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean touchEnabled = true;
    /**
     * frameRate and fpsCap both start at 60 here and again in ScreenConfig. These four fields are
     * independent and must be changed together to stay in step.
     */
    public static int frameRate = 60;
    public static boolean networkEnabled = true;
    public static int connectTimeoutMs = 4000;
    public static int splashDelayMs = 450;
    /**
     * Only three flags start false: debugMode, enableRussian and enableEdgeBleed. Every other
     * boolean in this class starts true.
     */
    public static boolean debugMode = false;
    public static boolean showLogo = true;
    public static boolean showIntro = true;
    public static boolean showCredits = true;
    public static boolean showMenuBackground = true;
    /**
     * The key codes are negative and distinct, running from -1 for keyUp to -8 for keyClear, so no
     * two keys share a value.
     */
    public static int keySoftLeft = -7;
    public static int keySoftRight = -6;
    public static int keyFire = -5;
    public static int keyUp = -1;
    public static int keyDown = -2;
    public static int keyLeft = -3;
    public static int keyRight = -4;
    public static int keyClear = -8;
    public static boolean enableCheats = true;
    public static int fontSize = 8;
    public static int lineHeight = 8;
    public static boolean enableSaveSlots = true;
    public static boolean enableAchievements = true;
    public static boolean enableLeaderboards = true;
    public static int bufferSize = 32;
    public static int maxLevel = 11;
    public static boolean enableReplay = true;
    /**
     * ScreenConfig also declares this field, with the same value 5.
     */
    public static int retryCount = 5;
    public static boolean enableTutorial = true;
    public static boolean enableHints = true;
    public static boolean enableTips = true;
    public static boolean enableCombo = true;
    public static boolean enableBonus = true;
    public static boolean enableChallenges = true;
    public static int maxPlayers = 7;
    public static int cacheSize = 256;
    public static boolean enableMultiplayer = true;
    public static boolean enableChat = true;
    /**
     * noneValue and invalidValue both hold -1, so a comparison against either one matches the same
     * values.
     */
    public static int noneValue = -1;
    public static boolean enableShop = true;
    public static int fpsCap = 60;
    public static int thumbnailSize = 160;
    /**
     * 1048576 is 1024 × 1024.
     */
    public static int maxMemoryBytes = 1048576;
    public static int invalidValue = -1;
    public static boolean enableRumble = true;
    public static boolean enableFlash = true;
    public static boolean enableSubtitles = true;
    public static boolean enableAnimations = true;
    public static boolean enableParticles = true;
    public static boolean enableShadows = true;
    /** Sprites can be drawn scaled (the monster by its distance). */
    public static boolean scalingSupported = true;
    public static boolean enableReflections = true;
    public static int colorDepth = 16;
    public static boolean enableFog = true;
    public static boolean enableBloom = true;
    public static boolean enableBlur = true;
    public static boolean enableGlow = true;
    public static boolean enableOutline = true;
    public static boolean enableSmoothing = true;
    public static boolean enableVsync = true;
    public static boolean enableAntialias = true;
    public static boolean enableMipmaps = true;
    public static boolean enableFiltering = true;
    public static boolean enableCompression = true;
    public static boolean enableCaching = true;
    public static boolean enablePrefetch = true;
    public static boolean enablePreload = true;
    public static boolean enableStreaming = true;
    public static boolean enableLoop = true;
    public static boolean enableAutoRun = true;
    public static boolean enableAutoAim = true;
    public static boolean enableAutoSave = true;
    public static boolean enableQuickLoad = true;
    public static boolean enableUndo = true;
    public static boolean enableRedo = true;
    public static boolean enableHaptics = true;
    public static boolean enableGyro = true;
    public static boolean enableAccelerometer = true;
    public static boolean enableCompass = true;
    public static boolean enableGps = true;
    public static boolean enableCamera = true;
    public static boolean enableMicrophone = true;
    public static boolean enableVoice = true;
    public static boolean enableSpeech = true;
    public static boolean enableDrawDistance = true;
    public static int textureSize = 512;
    public static boolean enableNotifications = true;
    public static boolean enableReminders = true;
    public static boolean enableBadges = true;
    public static boolean enableTrophies = true;
    public static boolean enableStats = true;
    public static boolean enableLogging = true;
    public static int connectionType = 2;
    public static String onlineSettingKey = "EnableOnline";
    public static int defaultMode = 1;
    public static int maxSessions = 20;
    /**
     * sessionTimeoutMs and requestTimeoutMs both start at 30000, and pingIntervalMs at 10000 is a
     * third of that.
     */
    public static int sessionTimeoutMs = 30000;
    public static boolean enableRetry = true;
    public static boolean enableFallback = true;
    public static int autosaveIntervalSec = 900;
    public static boolean enableKeepAlive = true;
    public static boolean enableReconnect = true;
    public static boolean enableEncryption = true;
    public static boolean enableChecksum = true;
    public static boolean enableSignature = true;
    public static int pingIntervalMs = 10000;
    public static boolean enableHeartbeat = true;
    public static boolean enableTimeoutCheck = true;
    public static boolean enableDebugOverlay = true;
    /**
     * minDelayMs at 200 lies below maxDelayMs at 500.
     */
    public static int minDelayMs = 200;
    public static int maxDelayMs = 500;
    public static int maxSyncAttempts = 5;
    public static int colorMask = 65280;
    public static boolean enableTouchPad = true;
    public static int startLevel = 1;
    public static boolean enableFriends = true;
    public static boolean enableInvites = true;
    public static boolean enableGifts = true;
    public static boolean enableRewards = true;
    public static boolean enableDailyBonus = true;
    public static int requestTimeoutMs = 30000;
    public static boolean enableOfflineMode = true;
    public static boolean enableCloudSync = true;
    public static boolean enableBackup = true;
    public static int maxRoomPlayers = 6;
    public static boolean enableTelemetry = true;
    public static boolean enableCrashReports = true;
    public static boolean enableUpdates = true;
    public static boolean enableAutoUpdate = true;
    public static boolean enableLanguagePack = true;
    public static boolean enableRegionLock = true;
    public static boolean enableParentalControl = true;
    public static boolean enableAgeGate = true;
    public static boolean enableMarketing = true;
    public static boolean enableSurvey = true;
    /**
     * Sprite file options: decode texture pages to ARGB and upload them, the pixel encodings and
     * the 1555 palette, 16-bit fmodule offsets and module indices, index bits 8-9 from the fmodule
     * flags, the 16-bit character map (enableRussian picks the 32-bit one), no edge bleeding.
     */
    public static boolean enableArgbDecode = true;
    public static boolean enableEncodingRaw8 = true;
    public static boolean enableEncodingRle = true;
    public static boolean enableEncoding4Bit = true;
    public static boolean enableEncoding2Bit = true;
    public static boolean enableEncoding1Bit = true;
    public static boolean enablePalette1555 = true;
    public static boolean enableTextures = true;
    public static boolean enableMultiFrame = true;
    public static boolean enableLayout = true;
    public static boolean enableExtendedModules = true;
    public static boolean enableRussian = false;
    public static boolean enableEdgeBleed = false;
    /** An animation frame whose time is 0 holds the animation there instead of looping for ever. */
    public static boolean skipZeroTimeFrames = true;
}
