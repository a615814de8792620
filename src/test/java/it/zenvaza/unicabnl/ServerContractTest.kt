/*
 * Calls WsManager requests directly against the stub server, with no screen involved. It checks
 * login outcomes, how long a session lasts, that a stored refund is listed, and facility queries.
 * A login stores the session in WsManager, later requests in the same test use it, and logout sets
 * it to null.
 */
package it.zenvaza.unicabnl

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.City
import unnamed.ClaimAttachment
import unnamed.ClaimRefundRequestData
import unnamed.LoginRequestData
import unnamed.Province
import unnamed.WsManager

/**
 * The stub server's rules that the app's screens rest on, through the app's own WsManager requests.
 */
@RunWith(RobolectricTestRunner::class)
class ServerContractTest {

    /**
     * Runs before every test; after the first one, startServer finds the URL property set and does
     * nothing.
     */
    @Before
    fun server() = TestSupport.startServer()

    private fun login(user: String, password: String) =
            WsManager.execute(WsManager.LoginRequest(LoginRequestData(username = user, password = password)))

    @Test
    fun credentialsAreChecked() {
        val wrong = login("mario.rossi@example.com", "wrong")
        assertFalse(wrong.success)
        assertEquals(401, wrong.httpCode)
        val locked = login("giuseppe.verdi@example.com", "Bloccat0!")
        assertFalse(locked.success)
        // The locked account's failure message ends with a code in parentheses.
        assertTrue(locked.message!!.endsWith("(100014)"))
        val good = login("mario.rossi@example.com", "Passw0rd!")
        assertTrue(good.success)
        assertEquals("RSSMRA80A01H501U", good.data!!.accountData.taxCode)
    }

    @Test
    fun aSessionKeyLastsUntilLogout() {
        login("mario.rossi@example.com", "Passw0rd!")
        assertTrue(WsManager.execute(WsManager.CheckSessionRequest()).success)
        WsManager.execute(WsManager.LogoutRequest())
        assertEquals(null, WsManager.userSession)
        assertFalse(WsManager.execute(WsManager.CheckSessionRequest()).success)
    }

    @Test
    fun aStoredRefundIsListedAfterwards() {
        login("mario.rossi@example.com", "Passw0rd!")
        // The count is taken first because the server starts once per JVM and keeps refunds stored
        // by other tests. Only the increase by one is checked.
        val before = WsManager.execute(WsManager.GetClaimRefundsRequest()).data!!.claimList.size
        val prescription = ClaimAttachment("1", "ricetta.pdf", 3, "YWJj")
        // A refund with one prescription attachment and empty arrays for the other attachment
        // fields.
        val sent = WsManager.execute(WsManager.ClaimRefundRequest(ClaimRefundRequestData(
                "Visita", "Mario Rossi", "mario.rossi@example.com", "", "3331234567",
                "IT60X0542811101000000123456", "RSSMRA80A01H501U", "", emptyArray(), emptyArray(), arrayOf(prescription))))
        assertEquals(200, sent.httpCode)
        val after = WsManager.execute(WsManager.GetClaimRefundsRequest()).data!!.claimList
        assertEquals(before + 1, after.size)
    }

    @Test
    fun facilitiesAreFilteredByDistancePlaceAndType() {
        fun ids(request: WsManager.GetFacilitiesRequest) =
                WsManager.execute(request).data!!.facilityList.map { it.id }.sorted()
        // A radius of 3 with all five types gives facilities 101 and 102. A radius of 4 limited to
        // type 3 gives only 104.
        assertEquals(listOf(101, 102), ids(WsManager.GetFacilitiesRequest(41.890251, 12.492373, 3, arrayOf(1, 2, 3, 4, 5))))
        assertEquals(listOf(104), ids(WsManager.GetFacilitiesRequest(41.890251, 12.492373, 4, arrayOf(3))))
        assertEquals(listOf(201, 202), ids(WsManager.GetFacilitiesRequest(City("015146", "Milano"),
                Province("015", "Milano", "Milano"), arrayOf(1, 2, 5))))
    }
}
