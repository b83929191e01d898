package upload

/** The video test factory's upload dependency; the video test only holds it. */
class UploadProviderFactory
