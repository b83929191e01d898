package app.di

import android.content.Context
import maps.MapHelper
import mapstate.MapViewModel
import module.Module
import services.DataService
import store.ResultsDatabase

/** The app's own modules: the classes its screens get from the container. */
object AppModules {
    @JvmStatic
    fun modules(): List<Module> = listOf(Module().apply {
        single<ResultsDatabase>(createdAtStart = true) { ResultsDatabase(get<Context>()) }
        single<DataService> { DataService(get()) }
        factory<MapHelper> { MapHelper() }
        factory<MapViewModel> { MapViewModel(get()) }
    })
}
