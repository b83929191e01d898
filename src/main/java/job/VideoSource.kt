package job

/** A registered source of videos for the video test, looked up by JobDependencyChecker. */
interface VideoSource
