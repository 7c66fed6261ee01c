/*
 * Checks that JsonUtils.JsonObject2HashMap copies a JSON object into the given map recursively:
 * nested objects become maps and arrays become lists, including arrays nested inside arrays.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void copiesNestedJson() throws Exception {
        JSONObject json = new JSONObject("{\"id\":7,\"role\":{\"name\":\"剑客\"},\"items\":[1,{\"vip\":true},[2,3]]}");
        HashMap<String, Object> map = new HashMap<String, Object>();
        JsonUtils.JsonObject2HashMap(json, map);
        // The value is compared as a boxed Integer, so it passes only when the number is copied as
        // an Integer rather than a Long or a Double.
        assertEquals(7, map.get("id"));
        assertEquals("剑客", ((Map<?, ?>) map.get("role")).get("name"));
        List<?> items = (List<?>) map.get("items");
        assertEquals(1, items.get(0));
        assertEquals(true, ((Map<?, ?>) items.get(1)).get("vip"));
        // List equality lets an ArrayList match the converted inner array [2,3].
        assertEquals(new ArrayList<Object>(Arrays.asList(2, 3)), items.get(2));
    }
}
