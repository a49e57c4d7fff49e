/*
 * Checks the device and location methods the page calls through the bridge. The call helper
 * returns the page's values, data() takes each value's "data" text, and dataOf parses that text
 * again to read its own "data" field. Device ids are compared with the uuId kept in the FNADAPI
 * preferences and with the Build fields. Locations are compared with last-known fixes set on the
 * shadow LocationManager after fine location is granted.
 */
package com.torvolio.ad

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import com.torvolio.ad.util.CommonUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class DeviceAndLocationApiTest : AppTestBase() {
    /**
     * Only the first value sent back is read, and this throws if the page got nothing. When the
     * inner "data" is JSON null, opt returns JSONObject.NULL rather than null.
     */
    private fun dataOf(method: String) = JSONObject(call(method).data()[0]).opt("data")

    @Test
    fun deviceIdsFallBackToTheStoredUuidWhereTheDeviceHasNone() {
        startMain()
        val uuid = dataOf("fnDevices.getOaid") as String
        // The fallback id is checked as 32 lowercase hex digits, the shape of a UUID with its
        // dashes removed, and it is the same value stored under uuId.
        assertTrue(uuid.matches(Regex("[0-9a-f]{32}")))
        assertEquals(uuid, main.getSharedPreferences("FNADAPI", Context.MODE_PRIVATE).getString("uuId", null))
        assertEquals(uuid, dataOf("fnDevices.getFnId"))
        // Without the phone-state permission the IMEI comes back as an empty string, not as the
        // stored uuid.
        assertEquals("", dataOf("fnDevices.getIMei"))
        assertEquals(Build.BRAND, dataOf("fnDevices.getBrand"))
        assertEquals(Build.MODEL, dataOf("fnDevices.getModel"))
        assertEquals(Build.VERSION.RELEASE, dataOf("fnDevices.getSystemVersion"))
        assertTrue(dataOf("fnDevices.getAndroidId") is String)
        // An id the page stored under "umeng_id" comes first.
        CommonUtil.SaveInfo(main, "umeng_id", "u-1")
        assertEquals("u-1", dataOf("fnDevices.getFnId"))
    }

    @Test
    fun imeiNeedsThePhoneStatePermission() {
        startMain()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val phone = shadowOf(main.getSystemService(Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager)
        phone.setDeviceId("860000000000001")
        assertEquals("860000000000001", dataOf("fnDevices.getIMei"))
    }

    @Test
    fun locationsComeFromTheLastFixGpsFirst() {
        startMain()
        // Before any permission is granted or any fix is set, both location methods answer with a
        // null data field.
        assertTrue(call("location.getLoc")[0].isNull("data"))
        assertTrue(call("location.getBaiDuLoc")[0].isNull("data"))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 30.5; longitude = 114.3; time = 1000
        })
        // Only a network fix exists at this point, so both getBaiDuLoc and getLoc report it.
        val network = JSONObject(call("location.getBaiDuLoc").data()[0])
        assertEquals(114.3, network.getDouble("longitude"), 0.0)
        assertEquals(30.5, JSONObject(call("location.getLoc").data()[0]).getDouble("latitude"), 0.0)

        // A GPS fix with a later time is added. getBaiDuLoc now returns it instead of the network
        // fix, and its altitude is carried through.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2; longitude = 121.4; altitude = 12.0; time = 2000
        })
        val gps = JSONObject(call("location.getBaiDuLoc").data()[0])
        assertEquals(121.4, gps.getDouble("longitude"), 0.0)
        assertEquals(12.0, gps.getDouble("altitude"), 0.0)
    }
}
