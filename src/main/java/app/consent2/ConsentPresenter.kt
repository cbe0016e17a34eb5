/*
 * Declares handleBack, the single method that consent presenters implement.
 */
package app.consent2

interface ConsentPresenter {
    fun handleBack()
}
