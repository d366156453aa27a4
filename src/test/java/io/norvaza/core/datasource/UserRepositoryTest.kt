package io.norvaza.core.datasource

import android.app.Application
import io.norvaza.core.datasource.parser.CredentialsParser
import io.norvaza.core.error.DataErrorType
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.ServiceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: these tests join the data sources themselves (StandInGraph).
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {

    private val graph = StandInGraph()

    @Test
    fun loginWithTheListLinkOpensTheAccount() {
        val link = "https://iptv.example/api/list/demo/demo2024"
        // The link is split into host, login, password and the redirect flag, and the host is set
        // before logging in.
        graph.userRepository.service = CredentialsParser.parseService(link)
        val result = graph.userRepository.login(
            Credentials(CredentialsParser.parseLogin(link)!!, CredentialsParser.parsePassword(link)!!),
            CredentialsParser.isRedirect(link)).data()

        // The cast holds only when login returns ServiceInfo; the repository must keep the same
        // branding it returned.
        assertEquals("#1E88E5", (result as ServiceInfo).brandingInfo.color)
        assertEquals(result.brandingInfo, graph.userRepository.brandingInfo)
        val user = graph.userRepository.getUser(force = true).data()
        assertEquals("demo", user.info.first { it.title == "Login" }.content)
        // The account's expiry must lie after the moment the test runs.
        assertTrue(user.expirationTimestamp!! > System.currentTimeMillis())
    }

    @Test
    fun refusedLoginsAreAuthErrorsWithTheServiceMessage() {
        // A wrong password gives 401 and an ended subscription 403, each with the service's own
        // text.
        assertEquals(DataErrorType.AuthError("Wrong login or password", 401), graph.login(password = "wrong").error)
        assertEquals(DataErrorType.AuthError("Your subscription has expired", 403),
                     graph.login("ended", "ended2024").error)
        // A session the service does not know is refused the same way.
        assertEquals(401, (graph.userRepository.getUser(force = true).last().error as DataErrorType.AuthError).code)
    }

    @Test
    fun anUnknownServiceHostIsAHostError() {
        graph.userRepository.service = "nowhere.example"
        assertEquals(DataErrorType.HostError,
                     graph.userRepository.login(Credentials("demo", "demo2024"), false).last().error)
    }
}
