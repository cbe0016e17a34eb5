/*
 * Two-valued flag for whether a user consent choice exists.
 */
package net.norrorel.cm_sdk_android_v3

enum class UserChoiceStatus {
    CHOICE_EXISTS,
    CHOICE_DOESNT_EXIST
}
