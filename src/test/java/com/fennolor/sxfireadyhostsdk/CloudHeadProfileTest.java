/*
 * Checks SXFIAccountMgr's head-profile calls against a gateway account seeded with two personal
 * profiles and an active cluster. setUp builds the account before any login, so the sync each test
 * triggers with loginAndSync reads it. The cluster's id names the active profile, its recent array
 * lists hp-1 then hp-2, and headProfileData holds raw bytes for each id. Tests check the lists and
 * the active profile the sync leaves, then how setting and removing profiles change the cluster
 * held on the gateway.
 */
package com.fennolor.sxfireadyhostsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloud.CloudGateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Head profiles through SXFIAccountMgr: the synced lists, the active one, set active, remove, and the rr download. */
@RunWith(RobolectricTestRunner.class)
public class CloudHeadProfileTest {
    private CloudGateway gateway;
    private CloudGateway.User account;

    @Before
    public void setUp() throws Exception {
        gateway = CloudHost.start();
        account = gateway.addUser("listener@example.com", "secret1");
        // Two personal profiles; the sync turns them into the measured list of size 2 that is
        // asserted below.
        account.personalHeadProfiles.add(profile("hp-1", "Mine", 1));
        account.personalHeadProfiles.add(profile("hp-2", "Second", 2));
        // The cluster reuses hp-1's id, which makes hp-1 the active profile; the null desc leaves
        // the desc property out entirely.
        account.headProfileCluster = profile("hp-1", null, 5);
        JsonArray recent = new JsonArray();
        recent.add(profile("hp-1", "Mine", 5));
        recent.add(profile("hp-2", "Second", 6));
        // The order hp-1 then hp-2 is what the later tests rely on when they take mapped.get(0)
        // and get(1).
        account.headProfileCluster.add("recent", recent);
        gateway.headProfileData.put("hp-1", new byte[] {1, 2, 3});
        gateway.headProfileData.put("hp-2", new byte[] {4, 5, 6});
    }

    @After
    public void tearDown() {
        CloudHost.stop(gateway);
    }

    /**
     * Builds the minimal profile JSON the account holds: desc only when given, date and createdAt
     * set to the same value, and mrrVer fixed at 1.
     */
    private static JsonObject profile(String id, String desc, long date) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        if (desc != null) p.addProperty("desc", desc);
        p.addProperty("date", date);
        p.addProperty("createdAt", date);
        p.addProperty("mrrVer", 1);
        return p;
    }

    @Test
    public void listsAndActiveProfileFromSync() throws Exception {
        CloudHost.loginAndSync("listener@example.com", "secret1");
        AtomicReference<List<SXFIHeadProfileInfo>> measured = new AtomicReference<>();
        AtomicReference<List<SXFIHeadProfileInfo>> mapped = new AtomicReference<>();
        AtomicReference<SXFIHeadProfileInfo> active = new AtomicReference<>();
        // The test asserts right after these three calls without awaiting, so it relies on their
        // callbacks having run from the synced data before each call returns.
        SXFIAccountMgr.getInstance().getUserMeasuredHeadProfilesList((code, list, error) -> measured.set(list));
        SXFIAccountMgr.getInstance().getUserMappedHeadProfilesList((code, list, error) -> mapped.set(list));
        SXFIAccountMgr.getInstance().getUserActiveHeadProfile((code, profile, error) -> active.set(profile));
        assertEquals(2, measured.get().size());
        assertEquals(2, mapped.get().size());
        assertEquals("hp-1", active.get().getID());
        // the active profile's data is fetched once the user's data is ready
        assertTrue(gateway.requests.toString(), CloudHost.awaitRequest(gateway, "GET /v1/headprofileclusters/rr/hp-1"));
    }

    @Test
    public void activeProfileWithoutRecentList() throws Exception {
        // the account's active head profile comes without a recent list
        account.headProfileCluster.remove("recent");
        // The login comes after the removal, so the sync sees a cluster with only an id; the
        // active profile must still resolve from that id.
        CloudHost.loginAndSync("listener@example.com", "secret1");
        AtomicReference<SXFIHeadProfileInfo> active = new AtomicReference<>();
        SXFIAccountMgr.getInstance().getUserActiveHeadProfile((code, profile, error) -> active.set(profile));
        assertEquals("hp-1", active.get().getID());
    }

    @Test
    public void setActiveThenRemoveProfile() throws Exception {
        CloudHost.loginAndSync("listener@example.com", "secret1");
        // Reads the mapped list straight from the SDK's userInfo, which the sync filled; index 1
        // is hp-2, given the order of recent.
        List<SXFIHeadProfileInfo> mapped = BaseAccountMgr.getInstance().userInfo.getMappedProfileList();
        SXFIHeadProfileInfo second = mapped.get(1);
        AtomicInteger set = new AtomicInteger(-100);
        // As HeadProfileAdapter calls it when a profile is picked.
        SXFIAccountMgr.getInstance().setUserActiveHeadProfile(second, (code, error) -> set.set(code));
        assertEquals(100, CloudHost.await(set));
        // The gateway's cluster id now names hp-2, which shows the change reached the server and
        // not just the SDK.
        assertEquals("hp-2", account.headProfileCluster.get("id").getAsString());

        AtomicInteger removed = new AtomicInteger(-100);
        // mapped.get(0) is hp-1; removing it leaves one of the two recent entries.
        SXFIAccountMgr.getInstance().removeMappedProfile(mapped.get(0), (code, profile, error) -> removed.set(code));
        assertEquals(100, CloudHost.await(removed));
        assertEquals(1, account.headProfileCluster.getAsJsonArray("recent").size());
    }

    /** Removing the active profile, the first of two mapped ones, makes the other one active. */
    @Test
    public void removingTheActiveProfileMakesTheOtherActive() throws Exception {
        CloudHost.loginAndSync("listener@example.com", "secret1");
        // Index 0 is hp-1, the profile the cluster made active in setUp.
        SXFIHeadProfileInfo active = BaseAccountMgr.getInstance().userInfo.getMappedProfileList().get(0);
        AtomicInteger removed = new AtomicInteger(-100);
        SXFIAccountMgr.getInstance().removeMappedProfile(active, (code, profile, error) -> removed.set(code));
        assertEquals(100, CloudHost.await(removed));
        // With hp-1 gone, the gateway's cluster id moves to hp-2, the only mapped profile left.
        assertEquals("hp-2", account.headProfileCluster.get("id").getAsString());
    }
}
