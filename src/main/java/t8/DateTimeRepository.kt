package t8

/**
 * The jobs' date-time dependency (also named datetime.DateTimeRepository). The jobs only hold it;
 * the wall clock they read is System.currentTimeMillis().
 */
class DateTimeRepository
