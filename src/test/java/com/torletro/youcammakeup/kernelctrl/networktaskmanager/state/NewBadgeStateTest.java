/*
 * Uses the NewBadgeState held by NetworkManager2, setting a server modified time for the Extra
 * data type and reading the badge for the ExtrasItem item. The steps depend on each other. After
 * the badge is cleared, setting the same time again keeps it off, and only a later time, 2000
 * after 1000, shows it again.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import network.NetworkManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Badges: newer server content shows the badge until the user has seen it, and only newer content brings it back. */
@RunWith(RobolectricTestRunner.class)
public class NewBadgeStateTest {

    @Test
    public void badgeFollowsServerTimeAndViewing() {
        NewBadgeState state = NetworkManager2.getInstance().getNewBadgeState();
        state.setLastModified(NewBadgeState.BadgeDataType.Extra, 1000L);
        assertTrue(state.isNew(NewBadgeState.BadgeItemType.ExtrasItem));

        state.clearBadge(NewBadgeState.BadgeItemType.ExtrasItem);
        assertFalse(state.isNew(NewBadgeState.BadgeItemType.ExtrasItem));

        state.setLastModified(NewBadgeState.BadgeDataType.Extra, 1000L);
        assertFalse(state.isNew(NewBadgeState.BadgeItemType.ExtrasItem));
        state.setLastModified(NewBadgeState.BadgeDataType.Extra, 2000L);
        assertTrue(state.isNew(NewBadgeState.BadgeItemType.ExtrasItem));
    }
}
