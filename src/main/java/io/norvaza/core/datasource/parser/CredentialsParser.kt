package io.norvaza.core.datasource.parser

/**
 * Reads the account from a list link, https://{service host}/api/list/{login}/{password}, which
 * the login screen builds from its two fields. Any other link is a plain playlist: each part is
 * null.
 */
object CredentialsParser {

    private val LIST_LINK = Regex("^https?://([^/:]+)(?::\\d+)?/api/list/([^/]+)/([^/?#]+)/?$")

    fun parseLogin(link: String): String? = LIST_LINK.find(link.trim())?.groupValues?.get(2)

    fun parsePassword(link: String): String? = LIST_LINK.find(link.trim())?.groupValues?.get(3)

    fun parseService(link: String): String? = LIST_LINK.find(link.trim())?.groupValues?.get(1)

    /**
     * A list link names the provider's entry host, which may hand the account on to another
     * service host: its login goes through the client that follows redirects and keeps the host
     * it ends on.
     */
    fun isRedirect(link: String): Boolean = LIST_LINK.containsMatchIn(link.trim())
}
