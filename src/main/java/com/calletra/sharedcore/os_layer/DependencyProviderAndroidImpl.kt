/*
 * Creates the SDK's shared objects once per instance and builds ad formats on demand. The HTTP
 * client, the preferences, the date factory and the id factory are shared by everything built
 * here. The global config, the publisher data request and the Prebid configurator are made lazily
 * on first use. Every format gets a new FrequencyCap, so caps are counted per ad object, not per
 * ad unit. startCheatScreen must run before cheatScreenCommands is read, or the lateinit property
 * throws.
 */
package com.calletra.sharedcore.os_layer

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import com.calletra.sharedcore.R
import com.calletra.sharedcore.data_layer.data_srouce.remote.ManagerApiService
import com.calletra.sharedcore.data_layer.repositories_impl.DataValidator
import com.calletra.sharedcore.data_layer.repositories_impl.ManagerRepositoryImpl
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.DiagnosticsSendLogsMethodEnum
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.SchemeCMPLibraryType
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll
import com.calletra.sharedcore.domain_layer.analytics.session_id.FakeAnalyticsApiServiceImpl
import com.calletra.sharedcore.domain_layer.analytics.session_id.ProdAnalyticsApiService
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionStore
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.config.GetPublisherDataRequest
import com.calletra.sharedcore.domain_layer.config.GlobalConfig
import com.calletra.sharedcore.domain_layer.config.consentConfig.IABTCFChecker
import com.calletra.sharedcore.domain_layer.config.consentConfig.UserPrivacyTool
import com.calletra.sharedcore.domain_layer.config.prebid.PrebidConfigurator
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.service.impl.FirebaseAuthorisationServiceImpl
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.service.impl.ManagerAuthorisationServiceImpl
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.usecase.AuthoriseEmployeeUseCase
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.usecase.RefreshEmployeeTokenUseCase
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.service.impl.FirebaseDiagnosticsServiceImpl
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.service.impl.ManagerDiagnosticsServiceImpl
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.usecase.SendLogUseCase
import com.calletra.sharedcore.domain_layer.frequency_cap.FrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.AdUnitConfigDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.AmazonApsDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.CMPDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.GeolocationDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.PrebidServerConfigDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.PublisherDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.SessionParamsDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.SingleTagDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.TargetConfigAppDataValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.os_layer.analytics.SessionBackgroundTaskAndroidImpl
import com.calletra.sharedcore.os_layer.analytics.SessionTrackerAndroidImpl
import com.calletra.sharedcore.os_layer.analytics.session_id.IDFAFactoryAndroidImpl
import com.calletra.sharedcore.os_layer.app_lifecycle_events.AppLifecycleTrackerAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenOpenListenerAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandAppInfoAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandLogReaderAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandManifestReaderAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandOpenAdInspectorAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandOpenCreativePreviewAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandSaveLogsAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandSendLogsAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor.R89LayoutInspectorAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.app_open.R89AppOpenInterstitialAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.banner.R89BannerAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.banner_outstream.R89OutstreamAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.cutom_native.R89NativeAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.interstitial.R89InterstitialAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.rewarded_interstitial.R89RewardedInterstitialAndroidImpl
import com.calletra.sharedcore.os_layer.geolocation_provider.GeolocationProviderAndroidImpl
import com.calletra.sharedcore.os_layer.input_interceptor.R89GlobalInputInterceptorAndroidImpl
import com.calletra.sharedcore.os_layer.internal_toolbox.date_time.R89DateFactoryAndroidImpl
import com.calletra.sharedcore.os_layer.log_tool.IOSLoggerAndroidImpl
import com.calletra.sharedcore.os_layer.mediation.AppLovinMediationAdapterAndroid
import com.calletra.sharedcore.os_layer.mediation.InMobiMediationAdapterAndroid
import com.calletra.sharedcore.os_layer.mediation.MetaMediationAdapterAndroid
import com.calletra.sharedcore.os_layer.mediation.PangleMediationAdapterAndroid
import com.calletra.sharedcore.os_layer.mediation.UnityMediationAdapterAndroid
import com.calletra.sharedcore.os_layer.permission_provider.PermissionProviderAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.AmazonAPSLibraryAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.CMPLibraryAndroidImplByConsentManagerDotNet
import com.calletra.sharedcore.os_layer.third_party_libraries.CMPLibraryAndroidImplByGoogleUMP
import com.calletra.sharedcore.os_layer.third_party_libraries.GoogleAdsLibraryAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.PrebidLibraryAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.SerializationLibraryAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.SimpleFileSaveAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.UUIDLibraryAndroidImpl
import com.calletra.sharedcore.os_layer.wrapper_features.R89WrapperAndroidImpl
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json

/**
 * Builds the SDK's objects with their Android implementations. The servers' addresses are the
 * settings `r89_config_server_url` and `r89_analytics_server_url` (values/strings_sdk.xml).
 */
class DependencyProviderAndroidImpl(private val application: Application, private val apiVersion: String) {

    /**
     * Builds the name of the app's default SharedPreferences by hand, the package name plus
     * _preferences in private mode. It is the same file that other libraries reach through the
     * default preferences.
     */
    private val simpleDataSave: ISimpleDataSave =
        application.getSharedPreferences(application.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * One client for every network service built here. ignoreUnknownKeys lets responses carry
     * fields the models lack without failing to parse.
     */
    private val ktorClient = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(Json { ignoreUnknownKeys = true })
        }
    }

    /**
     * One serialization instance, shared by the ad unit validator and every banner.
     */
    private val serializationLibrary = SerializationLibraryAndroidImpl()
    private val idfaFactory = IDFAFactoryAndroidImpl(application)
    /**
     * One selector factory over the shared preferences, passed to every format that takes one.
     */
    private val optionSelectorFactory = OptionSelectorFactory(simpleDataSave)

    /**
     * Made eagerly, unlike the lazy properties below.
     */
    internal val osLogger = IOSLoggerAndroidImpl()
    internal val dateFactory = R89DateFactoryAndroidImpl()
    /**
     * lazy creates the tracker on first use and synchronizes that creation. permissionProvider,
     * geolocationProvider, the cheat screen and the CMP libraries then all share this one
     * instance.
     */
    internal val appLifecycleTracker by lazy { AppLifecycleTrackerAndroidImpl(application) }
    /**
     * The application is held only through a WeakReference here.
     */
    internal val permissionProvider by lazy { PermissionProviderAndroidImpl(WeakReference(application), appLifecycleTracker) }
    internal val geolocationProvider by lazy { GeolocationProviderAndroidImpl(application, permissionProvider) }

    /** The cheat screen's commands, made by [startCheatScreen]. */
    internal lateinit var cheatScreenCommands: List<AndroidCheatScreenCommand>
        private set

    /** Opens the cheat screen on its gesture; the commands are made now, so a log file kept on goes on. */
    internal fun startCheatScreen() {
        // Employees sign in with the sign-in service of the setting r89_sign_in_server_url
        val signInService = FirebaseAuthorisationServiceImpl(ktorClient, application.getString(R.string.r89_sign_in_server_url))
            .apply { firebaseProjectApiKey = application.getString(R.string.r89_sign_in_api_key) }
        // Built alongside the sign-in service above; the use cases below receive both services.
        val managerSignInService = ManagerAuthorisationServiceImpl(ktorClient)
        // Runs the sign-in on the shared scope with Dispatchers.IO; authMethod is set right after
        // construction, before any call.
        val authoriseEmployeeUseCase = AuthoriseEmployeeUseCase(CoroutineManager.r89Scope, Dispatchers.IO, signInService, managerSignInService)
            .apply { authMethod = DiagnosticsSendLogsMethodEnum.FIREBASE }
        // Gives R89LogUtil the use case it calls for each log while sending is on. Its token
        // refresh uses the same two sign-in services and the same scope and dispatcher.
        R89LogUtil.sendLogUseCase = SendLogUseCase(
            CoroutineManager.r89Scope,
            Dispatchers.IO,
            FirebaseDiagnosticsServiceImpl(ktorClient, application.packageName, application.getString(R.string.r89_diagnostics_server_url)),
            ManagerDiagnosticsServiceImpl(ktorClient),
            RefreshEmployeeTokenUseCase(CoroutineManager.r89Scope, Dispatchers.IO, signInService, managerSignInService)
                .apply { authMethod = DiagnosticsSendLogsMethodEnum.FIREBASE }
        ).apply { authMethod = DiagnosticsSendLogsMethodEnum.FIREBASE }
        // Every command that stores state gets simpleDataSave, so the save-logs switch, the
        // employee credentials and the test device id all live in one preferences file.
        cheatScreenCommands = listOf(
            CommandSendLogsAndroidImpl(authoriseEmployeeUseCase, simpleDataSave),
            CommandLogReaderAndroidImpl(),
            CommandSaveLogsAndroidImpl(simpleDataSave, SimpleFileSaveAndroidImpl(application, "r89_logs.txt")),
            CommandAppInfoAndroidImpl(R89LayoutInspectorAndroidImpl(appLifecycleTracker)),
            CommandManifestReaderAndroidImpl(application.packageManager, application.packageName),
            CommandOpenAdInspectorAndroidImpl(application, simpleDataSave),
            CommandOpenCreativePreviewAndroidImpl(application)
        )
        // Each call makes a new interceptor and a new listener, so calling startCheatScreen twice
        // gives two listeners and two command lists.
        CheatScreenOpenListenerAndroidImpl(application, R89GlobalInputInterceptorAndroidImpl(appLifecycleTracker))
    }

    internal val globalConfig by lazy {
        // One checker is shared by the UMP library, the InMobi adapter and the privacy tool, so
        // all of them read the same stored consent.
        val iabChecker = IABTCFChecker(simpleDataSave, dateFactory)
        val userPrivacyTool = UserPrivacyTool(
            cmpLibraryFor = { cmpLibraryType ->
                when (cmpLibraryType) {
                    SchemeCMPLibraryType.UMP -> CMPLibraryAndroidImplByGoogleUMP(application, appLifecycleTracker, iabChecker)
                    // This library gets the shared scope and Dispatchers.Main, unlike UMP, which
                    // gets the consent checker.
                    SchemeCMPLibraryType.DEFAULT -> CMPLibraryAndroidImplByConsentManagerDotNet(appLifecycleTracker, application, CoroutineManager.r89Scope, Dispatchers.Main)
                }
            },
            iabChecker = iabChecker,
            mediationAdapters = listOf(
                AppLovinMediationAdapterAndroid(),
                InMobiMediationAdapterAndroid(iabChecker),
                MetaMediationAdapterAndroid(),
                PangleMediationAdapterAndroid(),
                UnityMediationAdapterAndroid(application)
            )
        )
        // Built on the first access to globalConfig together with the privacy tool. A CMP library
        // is made only when UserPrivacyTool.initializeAndShow asks the factory lambda for one.
        GlobalConfig(GoogleAdsLibraryAndroidImpl(application), AmazonAPSLibraryAndroidImpl(application), userPrivacyTool)
    }

    internal val getPublisherDataRequest by lazy {
        // Validators for the parts of the publisher response; only AdUnitConfigDataValidator needs
        // a dependency, the serialization library.
        val dataValidator = DataValidator(
            listOf(
                PublisherDataValidator(),
                AdUnitConfigDataValidator(serializationLibrary),
                SingleTagDataValidator(),
                AmazonApsDataValidator(),
                CMPDataValidator(),
                GeolocationDataValidator(),
                PrebidServerConfigDataValidator(),
                SessionParamsDataValidator(),
                TargetConfigAppDataValidator()
            )
        )
        // The server address comes from a string resource, so it can differ per build variant
        // without code changes.
        val managerApiService = ManagerApiService(ktorClient, application.getString(R.string.r89_config_server_url))
        // On the main thread, so the start's steps and the ad requests' answers reach the app there;
        // the request itself suspends without blocking it.
        GetPublisherDataRequest(
            CoroutineManager.r89Scope,
            Dispatchers.Main,
            ManagerRepositoryImpl(managerApiService, dataValidator, apiVersion)
        )
    }

    /**
     * Not lazy: each call builds a new tracker and a new SessionStore, all over the same
     * preferences, scope and date factory. Both the fake and the production analytics services are
     * passed in.
     */
    internal fun provideSessionTracker(): SessionTracker = SessionTrackerAndroidImpl(
        application,
        idfaFactory,
        dateFactory,
        UUIDLibraryAndroidImpl(),
        CoroutineManager.r89Scope,
        Dispatchers.IO,
        FakeAnalyticsApiServiceImpl(),
        ProdAnalyticsApiService(ktorClient, application.getString(R.string.r89_analytics_server_url)),
        SessionStore(simpleDataSave, dateFactory),
        SessionBackgroundTaskAndroidImpl(application)
    )

    /**
     * Made on first use, around a new Prebid library built from the application.
     */
    internal val prebidConfigurator by lazy { PrebidConfigurator(PrebidLibraryAndroidImpl(application)) }

    /**
     * The dateFactory and appLifecycleTracker parameters shadow the properties of the same names.
     * The caller's instances are used everywhere in this call, including for the FrequencyCap.
     */
    internal fun provideAppOpenInterstitial(
        activity: Activity,
        dateFactory: R89DateFactory,
        appLifecycleTracker: AppLifecycleTracker,
        adUnitConfig: AdUnitConfigData
    ) = R89AppOpenInterstitialAndroidImpl(
        activity,
        FrequencyCap(adUnitConfig.frequencyCap, dateFactory),
        idfaFactory,
        dateFactory,
        appLifecycleTracker,
        optionSelectorFactory
    )

    /**
     * Unlike the app-open and rewarded formats, the interstitial gets no option selector factory.
     */
    internal fun provideInterstitial(activity: Activity, adUnitConfig: AdUnitConfigData) =
        R89InterstitialAndroidImpl(activity, FrequencyCap(adUnitConfig.frequencyCap, dateFactory), idfaFactory)

    internal fun provideRewarded(activity: Activity, adUnitConfig: AdUnitConfigData) = R89RewardedInterstitialAndroidImpl(
        activity,
        FrequencyCap(adUnitConfig.frequencyCap, dateFactory),
        idfaFactory,
        optionSelectorFactory
    )

    /**
     * The ViewGroup's context builds the ad view, and the group itself is wrapped in
     * R89WrapperAndroidImpl for placement.
     */
    internal fun provideVideoOutstreamBanner(wrapper: ViewGroup, adUnitConfig: AdUnitConfigData) = R89OutstreamAndroidImpl(
        wrapper.context,
        R89WrapperAndroidImpl(wrapper),
        FrequencyCap(adUnitConfig.frequencyCap, dateFactory),
        idfaFactory
    )

    /**
     * The lambda builds a full banner through provideBanner for each wrapper it is given, each
     * with its own FrequencyCap. The cast throws if a wrapper is not a ViewGroup.
     */
    internal fun provideInfiniteScroll(adUnitConfig: AdUnitConfigData) =
        R89InfiniteScroll { wrapper -> provideBanner(wrapper as ViewGroup, adUnitConfig) }

    /**
     * Native ads get no ad unit config and no frequency cap.
     */
    internal fun provideNative(wrapper: ViewGroup) = R89NativeAndroidImpl(wrapper.context, R89WrapperAndroidImpl(wrapper))

    /**
     * Among the formats built here, banners alone also get the serialization library.
     */
    internal fun provideBanner(wrapper: ViewGroup, adUnitConfig: AdUnitConfigData) = R89BannerAndroidImpl(
        wrapper.context,
        R89WrapperAndroidImpl(wrapper),
        FrequencyCap(adUnitConfig.frequencyCap, dateFactory),
        serializationLibrary,
        idfaFactory,
        optionSelectorFactory
    )
}
