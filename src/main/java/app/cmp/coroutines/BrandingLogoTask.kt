package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp

/**
 * Runs the branding logo handling and wraps any failure in a Result.
 */
suspend fun brandingLogoTask(): Result<Unit> = runCatching { ChoiceCmp.handleBrandingLogo() }
