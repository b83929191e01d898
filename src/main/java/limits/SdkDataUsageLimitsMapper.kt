package limits

/** Maps the config's data usage limits for the SDK; the data usage holder (ObjectHolder kind 9) keeps one. */
class SdkDataUsageLimitsMapper
