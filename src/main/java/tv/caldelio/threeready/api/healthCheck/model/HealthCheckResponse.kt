package tv.caldelio.threeready.api.healthCheck.model

/**
 * Result of one health check: whether the checked host answered successfully, and the HTTP code
 * it answered with.
 */
data class HealthCheckResponse(
    val isSuccessful: Boolean,
    val errorCode: Int
)
