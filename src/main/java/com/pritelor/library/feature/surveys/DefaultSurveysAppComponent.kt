/*
 * Builds the surveys feature's data and domain layers: one OkHttp client, local and remote data
 * sources, and survey and answer repositories, all created lazily on first use and passed to the
 * use-case factory methods. Both local data sources read the database from one BehaviorSubject.
 * That subject only gets a value when restoreDatabase runs, which happens on logout, on release
 * and when a database update completes. Event-bus handlers start background work on login and on
 * sync-all. Open members let subclasses replace the config, the repositories or the use cases.
 */
package com.pritelor.library.feature.surveys

import android.content.Context

import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.getAppComponent
import com.pritelor.library.feature.surveys.data.DefaultSurveyVersionPersistence
import com.pritelor.library.feature.surveys.data.SurveyHeaderInterceptor
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.DefaultAnswerRepository
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSetTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSurveyTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerTable
import com.pritelor.library.feature.surveys.data.answer.local.LocalAnswerDataSource
import com.pritelor.library.feature.surveys.data.answer.remote.EbAnswerRemoteDataSource
import com.pritelor.library.feature.surveys.data.survey.DefaultSurveyRepository
import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.LocalDataSource
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import com.pritelor.library.feature.surveys.data.survey.remote.EbRemoteDataSource
import com.pritelor.library.feature.surveys.domain.DefaultSurveyUseCase
import com.pritelor.library.feature.surveys.domain.DefaultUpdateLocalUseCase
import com.pritelor.library.feature.surveys.domain.SurveyItemDTOTransformer
import com.pritelor.library.feature.surveys.domain.SurveySyncUseCase
import com.pritelor.library.feature.surveys.domain.SurveyUseCase
import com.pritelor.library.feature.surveys.domain.UpdateRepositoryUseCase
import com.pritelor.library.feature.surveys.domain.answer.AnswerDTOTransformer
import com.pritelor.library.feature.surveys.domain.answer.DefaultSaveAnswerUseCase
import com.pritelor.library.feature.surveys.domain.answer.SaveAnswerUseCase
import com.pritelor.library.feature.surveys.domain.related.DefaultRelatedSurveysUseCase
import com.pritelor.library.feature.surveys.domain.related.RelatedSurveysUseCase
import com.pritelor.library.feature.surveys.domain.submit.DefaultSubmitSurveyUseCase
import com.pritelor.library.feature.surveys.domain.submit.SubmitDTOTransformer
import com.pritelor.library.feature.surveys.domain.submit.SubmitSurveyUseCase
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import net.sqlcipher.database.SQLiteDatabase

import okhttp3.OkHttpClient

open class DefaultSurveysAppComponent(
    private val context: Context,
    private val product: Product,
) : SurveysAppComponent, Model.OnDatabaseUpdateCompleteListener {

    /**
     * Lazy, so both remote data sources use this one client, with app info, access-token and
     * refresh-token handling, and the survey header interceptor added last.
     */
    private val okHttpClient: OkHttpClient by lazy {
        val appInfo = product.getAppComponent(AppInfoProvider::class)
        val userManager = product.getAppComponent(UserManager::class)
        val builder = EbOkHttp.Builder()
        builder.configureDispatcher()
        builder.withAppInfo(appInfo)
        builder.withAccessToken(userManager)
        builder.withRefreshToken(userManager, appInfo)
        builder.configureDispatcher().addInterceptor(SurveyHeaderInterceptor(appInfo)).build()
    }

    /**
     * Takes the subject itself rather than a database, so it depends on restoreDatabase having
     * emitted one.
     */
    private val localSurveyDataSource: LocalDataSource by lazy {
        LocalDataSource(databaseSubject, SurveyItemTransformer())
    }
    private val remoteSurveyDataSource: EbRemoteDataSource by lazy {
        EbRemoteDataSource(
            surveyItemTransformer = SurveyItemTransformer(),
            okHttpClient = okHttpClient,
            baseUrl = getSurveyConfig().url
        )
    }
    /**
     * remoteEnabled is read once, when the repository is first built, so later changes to the
     * config do not reach it.
     */
    private val ebSurveyRepository: DefaultSurveyRepository by lazy {
        DefaultSurveyRepository(
            localDataSource = localSurveyDataSource,
            remoteDataSource = remoteSurveyDataSource,
            versionPersistence = surveyVersionPersistence,
            remoteEnabled = getSurveyConfig().isEnabled
        )
    }

    /**
     * Builds its update use case through the open factory, so a subclass override of
     * createUpdateRepositoryUseCase is also used here.
     */
    open fun createSurveySyncUseCase(): SurveySyncUseCase =
        SurveySyncUseCase(createUpdateRepositoryUseCase(), getSurveyConfig())

    override fun createSubmitSurveyUseCase(): SubmitSurveyUseCase =
        DefaultSubmitSurveyUseCase(
            updateLocalUseCase = createUpdateRepositoryUseCase(),
            answerRepository = ebAnswerRepository,
            submitDTOTransformer = SubmitDTOTransformer()
        )

    open fun createSurveyUseCase(): SurveyUseCase =
        DefaultSurveyUseCase(
            surveyRepository = ebSurveyRepository,
            answerRepository = ebAnswerRepository,
            transformer = SurveyItemDTOTransformer()
        )

    /**
     * Goes through the open getters, so overridden repositories take effect here, while the other
     * factories use the lazy ebSurveyRepository and ebAnswerRepository fields directly.
     */
    override fun createUpdateRepositoryUseCase(): UpdateRepositoryUseCase =
        DefaultUpdateLocalUseCase(getSurveyRepository(), getAnswerRepository())

    override fun createSaveAnswerUseCase(): SaveAnswerUseCase =
        DefaultSaveAnswerUseCase(ebAnswerRepository, answerTransformer = AnswerDTOTransformer())

    override fun createRelatedSurveysUseCase(): RelatedSurveysUseCase =
        DefaultRelatedSurveysUseCase(surveyUseCase = createSurveyUseCase())

    open fun getSurveyRepository(): SurveyRepository = ebSurveyRepository

    open fun getAnswerRepository(): AnswerRepository = ebAnswerRepository

    /**
     * Returns a new DefaultSurveyConfig on every call, and the lazy members each read url or
     * isEnabled from their own instance.
     */
    open fun getSurveyConfig(): SurveyConfig = DefaultSurveyConfig(context)

    /**
     * A BehaviorSubject replays the latest database to late subscribers. A failed restore emits
     * nothing, so the subject keeps whatever database it emitted before.
     */
    private val databaseSubject = BehaviorSubject.create<SQLiteDatabase>()

    private val localAnswerDataSource: LocalAnswerDataSource by lazy {
        LocalAnswerDataSource(databaseObservable = databaseSubject)
    }
    private val remoteAnswerDataSource: EbAnswerRemoteDataSource by lazy {
        EbAnswerRemoteDataSource(okHttpClient, getSurveyConfig().url)
    }
    private val ebAnswerRepository: DefaultAnswerRepository by lazy {
        DefaultAnswerRepository(
            localDataSource = localAnswerDataSource,
            remoteDataSource = remoteAnswerDataSource,
            versionPersistence = surveyVersionPersistence,
            remoteSyncEnabled = getSurveyConfig().isEnabled
        )
    }

    /**
     * Shared by both repositories, so survey and answer versions are kept in the same preference
     * store.
     */
    private val surveyVersionPersistence by lazy {
        DefaultSurveyVersionPersistence(preferenceHelper)
    }

    private val preferenceHelper by lazy {
        PreferenceHelper()
    }

    /**
     * Creates the six survey and answer tables and turns on foreign keys on the io scheduler, then
     * emits the database. Errors are only logged.
     */
    private fun restoreDatabase() {
        Single.create { emitter: SingleEmitter<SQLiteDatabase> ->
            val userData = UserData.getInstance()
            userData.createTable(SurveyTable)
            userData.createTable(SurveyItemTable)
            userData.createTable(LinkTable)
            userData.createTable(AnswerSetTable)
            userData.createTable(AnswerSurveyTable)
            userData.createTable(AnswerTable)
            val db = userData.database
            db.execSQL("PRAGMA foreign_keys=ON;")
            emitter.onSuccess(db)
        }.subscribeOn(Schedulers.io()).subscribe({
            databaseSubject.onNext(it)
        }, {
            Log.verbose("DefaultSurveysComponent", it.message)
        })
        // These removals run as soon as the Single is subscribed, without waiting for the table
        // setup, so the two version keys are cleared even if that setup fails.
        preferenceHelper.syncPreference.remove2("com.pritelor.library.feature.surveys.data.survey.version")
        preferenceHelper.syncPreference.remove2("com.pritelor.library.feature.surveys.data.answer.version")
    }

    @Subscribe
    open fun onAttendeeLogin(event: AttendeeApi.OnAttendeeLogin) {
        // Each login gets a new update use case. Its values are ignored and only an error is
        // logged.
        createUpdateRepositoryUseCase().observeErrors().subscribeOn(Schedulers.io())
            .subscribe({
            }, {
                Log.verbose("DefaultSurveysComponent", it.message)
            })
    }

    @Subscribe
    open fun onAttendeeLogout(e: AttendeeApi.OnAttendeeLogout) {
        restoreDatabase()
    }

    @Subscribe
    open fun onAttendeeSyncAllData(e: AttendeeApi.OnAttendeeSyncAllData) {
        // Each value the sync emits is logged as a failed background sync along with its reason.
        createSurveySyncUseCase().syncSurveys()
            .subscribeOn(Schedulers.io())
            .subscribe {
                Log.info("DefaultSurveysComponent", "Survey background sync failed: ${it.reason}")
            }
    }

    /**
     * Release and a completed database update both rebuild the tables and clear the version keys,
     * just as logout does.
     */
    override fun onRelease() {
        restoreDatabase()
    }

    override fun onDatabaseUpdateComplete() {
        restoreDatabase()
    }
}
