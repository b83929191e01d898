package videodata

/** Extra data for video tests; the tests only hold it. */
class VideoDataProvider
