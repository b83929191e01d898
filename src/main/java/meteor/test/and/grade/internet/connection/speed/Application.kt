package meteor.test.and.grade.internet.connection.speed

/** The app's Application, named in the manifest. */
open class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        // The DI container: this context registered, made the global one, the app's modules loaded with their eager instances.
        yd.KoinGlobalContext.koin = app.di.KoinAndroidBootstrap.startAndroidKoin(this).koin
            .also { it.loadModules(app.di.AppModules.modules(), true) }
        app.locator.ServiceLocator.start(this)
    }

    override fun onTerminate() {
        app.locator.ServiceLocator.stop()
        super.onTerminate()
    }

    companion object {
        /** The app's database of the user's test results: the container's one. */
        @JvmStatic
        fun resultsStore(): store.ResultsDatabase = (yd.KoinGlobalContext.koin!!.first as koin.registry.DefinitionRegistry)
            .getRootScope().get(store.ResultsDatabase::class, null, null)
    }
}
