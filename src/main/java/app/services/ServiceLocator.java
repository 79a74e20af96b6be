package app.services;

import android.os.Build;

import com.google.android.gms.ads.internal.util.f0_2;
import com.google.android.gms.ads.internal.util.q0_2;
import com.google.android.gms.ads.internal.util.w_2;
import com.google.android.gms.internal.ads.ag0;
import com.google.android.gms.internal.ads.ak;
import com.google.android.gms.internal.ads.c60;
import com.google.android.gms.internal.ads.fv;
import com.google.android.gms.internal.ads.i30;
import com.google.android.gms.internal.ads.jh0;
import com.google.android.gms.internal.ads.q90;
import com.google.android.gms.internal.ads.qh0;
import com.google.android.gms.internal.ads.qk;
import com.google.android.gms.internal.ads.r90;
import com.google.android.gms.internal.ads.sk0;
import com.google.android.gms.internal.ads.ti;
import com.google.android.gms.internal.ads.ub0;
import com.google.android.gms.internal.ads.v40;
import com.google.android.gms.internal.ads.vt1;
import com.google.android.gms.internal.ads.wm0;
import com.google.android.gms.internal.ads.wt1;
import com.google.android.gms.internal.ads.xe0;

import app.storage.PathResolver;
import app.storage.SettingsHolder;
import app.storage.SharedPrefsHelper;
import app.storage.StorageHelper;

import app.helpers.BuildVersionInfo;
import app.helpers.CacheManager;
import app.helpers.TimerHelper;
import app.helpers.TokenStore;

import app.identity.AdIdentities;
import app.identity.AdIdentity;

/**
 * Process-wide holder for one object of each service, all created eagerly together. Every getter
 * is static and returns the same object on each call, so all callers share whatever state these
 * services keep. The constructor is protected, which in Java also lets other classes in
 * app.services create more instances; those are separate from the one the getters use.
 */
public final class ServiceLocator {

    /**
     * The cached singleton instance used internally.
     */
    private static final ServiceLocator instance = new ServiceLocator();

    /**
     * The configuration holder instance.
     */
    private final SettingsHolder settings;

    /**
     * The persistent storage adapter instance.
     */
    private final SharedPrefsHelper preferences;

    /**
     * The utility helper instance.
     */
    private final q0_2 utilHelper;

    /**
     * The WebView factory instance.
     */
    private final wm0 webViewFactory;

    /**
     * The build information holder instance.
     */
    private final BuildVersionInfo buildInfo;

    /**
     * The signal generator instance.
     */
    private final ti signalGenerator;

    /**
     * The request agent instance.
     */
    private final ag0 requestAgent;

    /**
     * The cache manager instance.
     */
    private final CacheManager cacheManager;

    /**
     * The ad request helper instance.
     */
    private final ak adRequestHelper;

    /**
     * The ad identity provider instance.
     */
    private final AdIdentity adIdProvider;

    /**
     * The internal ads entry point instance.
     */
    private final com.google.android.gms.ads.internal.c_2 internalAds;

    /**
     * The ad viewer factory instance.
     */
    private final fv adViewerFactory;

    /**
     * The utility logger instance.
     */
    private final w_2 utilityLogger;

    /**
     * The content parser instance.
     */
    private final ub0 contentParser;

    /**
     * The JSON serializer instance.
     */
    private final jh0 jsonSerializer;

    /**
     * The network client instance.
     */
    private final v40 netClient;

    /**
     * The timing utility instance.
     */
    private final TimerHelper timerHelper;

    /**
     * The file storage instance.
     */
    private final StorageHelper storageHelper;

    /**
     * The path resolver instance.
     */
    private final PathResolver pathResolver;

    /**
     * The hash provider instance.
     */
    private final c60 hashProvider;

    /**
     * The token storage instance.
     */
    private final TokenStore tokenStore;

    /**
     * The client factory instance.
     */
    private final r90 clientFactory;

    /**
     * The event logger instance.
     */
    private final qk eventLogger;

    /**
     * The message handler instance.
     */
    private final xe0 messageHandler;

    /**
     * The file saver instance.
     */
    private final f0_2 fileSaver;

    /**
     * The session tracker instance.
     */
    private final sk0 sessionTracker;

    /**
     * The consent manager instance.
     */
    private final qh0 consentManager;

    /**
     * Creates a new instance, initializing all services.
     */
    protected ServiceLocator() {
        // This runs while ServiceLocator is being initialized, which the first getter call
        // triggers. The JVM makes the finished instance visible to all threads without extra
        // locking. If any constructor here throws, initialization fails with
        // ExceptionInInitializerError, and every later use of the class fails with
        // NoClassDefFoundError.
        settings = new SettingsHolder();
        preferences = new SharedPrefsHelper();
        utilHelper = new q0_2();

        webViewFactory = new wm0();

        // Read once from the SDK level of the device the process runs on. That value is fixed for
        // the life of the process, so this never needs refreshing.
        buildInfo = BuildVersionInfo.forSdkVersion(Build.VERSION.SDK_INT);
        signalGenerator = new ti();

        requestAgent = new ag0();

        cacheManager = new CacheManager();
        adRequestHelper = new ak();

        // Taken from AdIdentities rather than built with new, so whether it is null or shared
        // elsewhere depends on that factory. Fields assigned with new here are never null once
        // construction finishes.
        adIdProvider = AdIdentities.getDefault();
        this.internalAds = new com.google.android.gms.ads.internal.c_2();
        adViewerFactory = new fv();
        utilityLogger = new w_2();

        contentParser = new ub0();

        // this instance is not kept
        new i30();
        jsonSerializer = new jh0();
        netClient = new v40();
        timerHelper = new TimerHelper();

        storageHelper = new StorageHelper();
        pathResolver = new PathResolver();
        hashProvider = new c60();
        tokenStore = new TokenStore();

        // The field is declared as r90, so callers only see that type. The wt1 and both of its
        // arguments are created here and are not shared with any other field.
        clientFactory = new wt1(new vt1(), new q90());

        eventLogger = new qk();
        messageHandler = new xe0();

        fileSaver = new f0_2();
        sessionTracker = new sk0();

        consentManager = new qh0();
    }

    /**
     * Provides access to the consent manager service.
     *
     * @return the active consent manager instance.
     */
    public static qh0 getConsentManager() {
        // Getters only read the static instance. None of them creates a service on demand, and
        // each returns the same object for the life of the process.
        return instance.consentManager;
    }

    /**
     * Provides access to the message handling service.
     *
     * @return the active message handler instance.
     */
    public static xe0 getMessageHandler() {
        return instance.messageHandler;
    }

    /**
     * Provides access to the configuration settings.
     *
     * @return the active settings instance.
     */
    public static SettingsHolder getSettings() {
        return instance.settings;
    }

    /**
     * Provides access to persistent storage.
     *
     * @return the active preferences instance.
     */
    public static SharedPrefsHelper getPreferences() {
        return instance.preferences;
    }

    /**
     * Provides access to generic utility methods.
     *
     * @return the active utility helper instance.
     */
    public static q0_2 getUtilHelper() {
        return instance.utilHelper;
    }

    /**
     * Provides access to the WebView creation factory.
     *
     * @return the active WebView factory instance.
     */
    public static wm0 getWebViewFactory() {
        return instance.webViewFactory;
    }

    /**
     * Provides access to static build information.
     *
     * @return the active build info instance.
     */
    public static BuildVersionInfo getBuildInfo() {
        // Holds the SDK level captured when the locator was built.
        return instance.buildInfo;
    }

    /**
     * Provides access to the signal generation service.
     *
     * @return the active signal generator instance.
     */
    public static ti getSignalGenerator() {
        return instance.signalGenerator;
    }

    /**
     * Provides access to the network request agent.
     *
     * @return the active request agent instance.
     */
    public static ag0 getRequestAgent() {
        return instance.requestAgent;
    }

    /**
     * Provides access to the cache manager.
     *
     * @return the active cache manager instance.
     */
    public static CacheManager getCacheManager() {
        return instance.cacheManager;
    }

    /**
     * Provides access to the ad request helper.
     *
     * @return the active ad request helper instance.
     */
    public static ak getAdRequestHelper() {
        return instance.adRequestHelper;
    }

    /**
     * Provides access to the advertising identity service.
     *
     * @return the active ad identity instance.
     */
    public static AdIdentity getAdIdProvider() {
        // Returns whatever AdIdentities.getDefault() gave at construction; it is never fetched
        // again.
        return instance.adIdProvider;
    }

    /**
     * Provides access to the internal ads registry.
     *
     * @return the active internal ads instance.
     */
    public static com.google.android.gms.ads.internal.c_2 getInternalAds() {
        return instance.internalAds;
    }

    /**
     * Provides access to the ad viewer factory.
     *
     * @return the active ad viewer factory instance.
     */
    public static fv getAdViewerFactory() {
        return instance.adViewerFactory;
    }

    /**
     * Provides access to the utility logger.
     *
     * @return the active utility logger instance.
     */
    public static w_2 getUtilityLogger() {
        return instance.utilityLogger;
    }

    /**
     * Provides access to the content parser utility.
     *
     * @return the active content parser instance.
     */
    public static ub0 getContentParser() {
        return instance.contentParser;
    }

    /**
     * Provides access to the JSON serialization utility.
     *
     * @return the active JSON serializer instance.
     */
    public static jh0 getJsonSerializer() {
        return instance.jsonSerializer;
    }

    /**
     * Provides access to the network client service.
     *
     * @return the active network client instance.
     */
    public static v40 getNetClient() {
        return instance.netClient;
    }

    /**
     * Provides access to the timer helper.
     *
     * @return the active timer helper instance.
     */
    public static TimerHelper getTimerHelper() {
        return instance.timerHelper;
    }

    /**
     * Provides access to the network client factory.
     *
     * @return the active client factory instance.
     */
    public static r90 getClientFactory() {
        // The object is the wt1 built in the constructor, exposed here only as r90.
        return instance.clientFactory;
    }

    /**
     * Provides access to the storage helper utility.
     *
     * @return the active storage helper instance.
     */
    public static StorageHelper getStorageHelper() {
        return instance.storageHelper;
    }

    /**
     * Provides access to the path resolver utility.
     *
     * @return the active path resolver instance.
     */
    public static PathResolver getPathResolver() {
        return instance.pathResolver;
    }

    /**
     * Provides access to the hash provider utility.
     *
     * @return the active hash provider instance.
     */
    public static c60 getHashProvider() {
        return instance.hashProvider;
    }

    /**
     * Provides access to the token storage service.
     *
     * @return the active token store instance.
     */
    public static TokenStore getTokenStore() {
        return instance.tokenStore;
    }

    /**
     * Provides access to the event logging service.
     *
     * @return the active event logger instance.
     */
    public static qk getEventLogger() {
        return instance.eventLogger;
    }

    /**
     * Provides access to the file saver utility.
     *
     * @return the active file saver instance.
     */
    public static f0_2 getFileSaver() {
        return instance.fileSaver;
    }

    /**
     * Provides access to the session tracker service.
     *
     * @return the active session tracker instance.
     */
    public static sk0 getSessionTracker() {
        return instance.sessionTracker;
    }
}
