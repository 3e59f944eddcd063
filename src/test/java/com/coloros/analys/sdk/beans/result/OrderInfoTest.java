/*
 * Checks OrderInfo's duplicate rule for passengers: a repeated name is dropped, and an entry with
 * an empty or null name is dropped when its order is already listed, so three of five remain;
 * toJson writes no passenger field for a nameless entry.
 */
package com.coloros.analys.sdk.beans.result;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {
    @Test
    public void passengersDeduplicateByPassengerElseByOrder() {
        OrderInfo info = new OrderInfo();
        info.mInfo.add(new OrderInfo.OrderPassenger("Li", "A1"));
        info.mInfo.add(new OrderInfo.OrderPassenger("Li", "B2"));
        info.mInfo.add(new OrderInfo.OrderPassenger("", "C3"));
        info.mInfo.add(new OrderInfo.OrderPassenger(null, "C3"));
        info.mInfo.add(new OrderInfo.OrderPassenger(null, "D4"));
        assertEquals(3, info.mInfo.size());
        assertEquals("{\"info\":[{\"passenger\":\"Li\",\"order\":\"A1\"},{\"order\":\"C3\"},{\"order\":\"D4\"}]}",
                info.toJson());
    }
}
