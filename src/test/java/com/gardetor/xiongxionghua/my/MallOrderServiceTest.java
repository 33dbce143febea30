/*
 * Runs the mall order service against the local server: a fetch answers with an empty orders
 * array, two submitted orders are posted to the funid=4 endpoint with the app's product id in
 * phead, and a second fetch returns both, in the order given. The callback's response is shared
 * through the fetched field, which await polls.
 */
package com.gardetor.xiongxionghua.my;

import static org.junit.Assert.assertEquals;

import com.quavafen.testing.LocalServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MallOrderService against the local server: submitted orders (funid 4) come back from fetchOrders (funid 8). */
@RunWith(RobolectricTestRunner.class)
public class MallOrderServiceTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Written by the fetch callback and polled by await; it is reset to null before the second
     * fetch so the wait cannot be met by the earlier response.
     */
    private JSONObject fetched;

    @Test
    public void submittedOrdersComeBackFromFetch() throws Exception {
        MallOrderService service = MallOrderService.getInstance();
        service.fetchOrders(response -> fetched = response);
        LocalServerRule.await(() -> fetched != null);
        assertEquals(0, fetched.getJSONArray("orders").length());

        service.submitOrders("[{\"id\":\"A1\",\"amount\":100},{\"id\":\"A2\",\"amount\":50}]");
        // Submission is asynchronous, so the check waits until the server has recorded the funid=4
        // post.
        LocalServerRule.await(() -> !local.server.recorded("loan_mall_service/common?funid=4").isEmpty());
        JSONObject data = local.server.recorded("loan_mall_service/common?funid=4").get(0).getJSONObject("data");
        assertEquals("16007", data.getJSONObject("phead").getString("prdid"));

        fetched = null;
        service.fetchOrders(response -> fetched = response);
        LocalServerRule.await(() -> fetched != null);
        JSONArray orders = fetched.getJSONArray("orders");
        assertEquals(2, orders.length());
        assertEquals("A1", orders.getJSONObject(0).getString("id"));
        assertEquals(50, orders.getJSONObject(1).getInt("amount"));
    }
}
