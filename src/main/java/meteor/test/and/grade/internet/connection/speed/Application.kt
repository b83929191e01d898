package meteor.test.and.grade.internet.connection.speed

/** The app's Application, named in the manifest. */
class Application : android.app.Application()
