package time

import app.errors.ObjectHolder

/** The container's second slot, made with the container (ObjectHolder kind 14) it belongs to. */
class DateTimeRepository(@JvmField val koin: ObjectHolder)
