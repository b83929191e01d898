package t8

/**
 * The jobs' date-time dependency. The jobs only hold it;
 * the wall clock they read is System.currentTimeMillis().
 */
class DateTimeRepository
