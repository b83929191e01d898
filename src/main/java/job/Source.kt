package job

/** A registered source of items of type T, looked up by JobDependencyChecker. */
interface Source<T>
