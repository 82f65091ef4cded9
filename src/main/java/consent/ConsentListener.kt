/*
 * Callbacks for consent events: skipped, cancelled, agreed, shown, and privacy policy requested
 * with a title and URI.
 */
package consent

interface ConsentListener {
    fun onSkipped()

    fun onCancel()

    fun onAgree()

    fun onShow()

    fun onOpenPrivacyPolicy(title: String, uri: String)
}
