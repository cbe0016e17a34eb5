/*
 * Stores the employee credentials in the preferences and drives R89LogUtil's sending. Turning
 * sendAllLogsToServer on has an effect only after checkUserInput has succeeded, because R89LogUtil
 * sends only while it holds authorisation keys.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.AuthoriseEmployeeRequestBodyData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.usecase.AuthoriseEmployeeUseCase
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

/**
 * Signs an employee in (the credentials are kept for the next sign-in), then sends the SDK's logs to
 * the diagnostics server while enabled.
 */
abstract class CommandSendLogs(
    private val authoriseEmployeeUseCase: AuthoriseEmployeeUseCase,
    private val simpleDataStore: ISimpleDataSave
) : CheatScreenCommand {

    /**
     * Null when nothing is stored; checkUserInput saves both only after a successful sign-in.
     */
    val email: String?
        get() = simpleDataStore.getString(EMAIL_KEY, null)

    val password: String?
        get() = simpleDataStore.getString(PASSWORD_KEY, null)

    /**
     * Backed by R89LogUtil's in-memory flag and not persisted, so it reads false again after the
     * process restarts.
     */
    var sendAllLogsToServer: Boolean
        get() = R89LogUtil.sendLogsToServer
        set(value) {
            R89LogUtil.sendLogsToServer = value
        }

    /**
     * The result arrives through the callbacks. On success, the credentials are saved, the keys go
     * to R89LogUtil and onOk runs. On a network failure, the error is logged and onFail runs, and
     * the stored credentials stay as they were.
     */
    fun checkUserInput(email: String, password: String, onFail: () -> Unit, onOk: () -> Unit) {
        authoriseEmployeeUseCase(
            AuthoriseEmployeeRequestBodyData(email, password),
            onSuccess = { authorisationKeys ->
                simpleDataStore.edit().putString(EMAIL_KEY, email).putString(PASSWORD_KEY, password).apply()
                R89LogUtil.authorisationKeys = authorisationKeys
                onOk()
            },
            networkFailure = { error ->
                R89LogUtil.e(TAG, error)
                onFail()
            }
        )
    }

    companion object {
        private const val TAG = "CommandSendLogs"
        private const val EMAIL_KEY = "R89_EMPLOYEE_EMAIL"
        private const val PASSWORD_KEY = "R89_EMPLOYEE_PASSWORD"
    }
}
