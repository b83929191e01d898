package app.errors

/** The CrashReporter, under the name the config mappers use for its helper. */
typealias ErrorLogger = app.crash.CrashReporter
