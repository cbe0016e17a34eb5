/*
 * Consent states where only GRANTED converts to true; CHOICE_DOESNT_EXIST and DENIED both give
 * false.
 */
package net.norrorel.cm_sdk_android_v3

enum class ConsentStatus { CHOICE_DOESNT_EXIST, GRANTED, DENIED;

    internal fun toBoolean(): Boolean {
            return when {
                this == GRANTED -> true
                else -> false
            }
        }
}
